// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_chart,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_chart

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * Read only between onCreateView and onDestroyView, or view!! throws. Each read walks the view
 * tree again, because nothing is cached.
 */
val Fragment.tabs: TabLayout
    get() = view!!.findViewById(R.id.tabs)

val Fragment.ib_more: ImageView
    get() = view!!.findViewById(R.id.ib_more)

val Fragment.cl_tab: View
    get() = view!!.findViewById(R.id.cl_tab)

val Fragment.tv_option_date: TextView
    get() = view!!.findViewById(R.id.tv_option_date)

val Fragment.tv_depth: TextView
    get() = view!!.findViewById(R.id.tv_depth)

val Fragment.tv_more_txt: TextView
    get() = view!!.findViewById(R.id.tv_more_txt)
