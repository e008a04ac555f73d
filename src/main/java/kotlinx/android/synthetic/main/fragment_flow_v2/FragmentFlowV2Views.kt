// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_flow_v2,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_flow_v2

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * Each getter throws through view!! outside the fragment's view lifetime, and looks its id up
 * again on every read.
 */
val Fragment.btn_buy: View
    get() = view!!.findViewById(R.id.btn_buy)

val Fragment.fl_bottom: View
    get() = view!!.findViewById(R.id.fl_bottom)

val Fragment.rl_container: SmartRefreshLayout
    get() = view!!.findViewById(R.id.rl_container)

val Fragment.rv_device: RecyclerView
    get() = view!!.findViewById(R.id.rv_device)

val Fragment.tv_desc: TextView
    get() = view!!.findViewById(R.id.tv_desc)

/**
 * tv_noData is also declared for fragment_statistics_fm and fragment_storage_space_used_detail.
 * Star-importing two of these packages makes the name ambiguous.
 */
val Fragment.tv_noData: TextView
    get() = view!!.findViewById(R.id.tv_noData)

val Fragment.tv_warning_txt: TextView
    get() = view!!.findViewById(R.id.tv_warning_txt)
