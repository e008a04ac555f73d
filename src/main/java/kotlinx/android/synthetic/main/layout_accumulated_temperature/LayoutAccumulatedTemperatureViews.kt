// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_accumulated_temperature,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.layout_accumulated_temperature

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View
import com.ralranix.iot.dm.app.R

/**
 * All three throw through view!! without a view. fl_top shares its name with other layout
 * packages, so import only one of them.
 */
val Fragment.tab_titles: TabLayout
    get() = view!!.findViewById(R.id.tab_titles)

val Fragment.fl_top: View
    get() = view!!.findViewById(R.id.fl_top)

val Fragment.fl_content: View
    get() = view!!.findViewById(R.id.fl_content)
