// Stands in for the Kotlin Android Extensions synthetic properties of layout message_detail,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.message_detail

import android.support.v4.app.Fragment
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.widget.EmptyRecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout

val Fragment.refresh_layout: SmartRefreshLayout
    get() = view!!.findViewById(R.id.refresh_layout)

val Fragment.tv_noNotify: TextView
    get() = view!!.findViewById(R.id.tv_noNotify)

/**
 * Declared as the app's EmptyRecyclerView, so the layout must use that class or a subclass, or the
 * read throws ClassCastException.
 */
val Fragment.rv_messages: EmptyRecyclerView
    get() = view!!.findViewById(R.id.rv_messages)
