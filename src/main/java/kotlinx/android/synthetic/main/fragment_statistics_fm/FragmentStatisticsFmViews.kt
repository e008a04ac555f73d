// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_statistics_fm,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_statistics_fm

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.ralranix.iot.dm.app.R

/**
 * Declared ImageView. A layout that changes its class makes reads throw ClassCastException.
 */
val Fragment.btn_fullScreen: ImageView
    get() = view!!.findViewById(R.id.btn_fullScreen)

/**
 * fl_top and tv_noData exist in other layout packages too. Import only this one where they are
 * used.
 */
val Fragment.fl_top: View
    get() = view!!.findViewById(R.id.fl_top)

val Fragment.fl_Chart: View
    get() = view!!.findViewById(R.id.fl_Chart)

val Fragment.tv_noData: TextView
    get() = view!!.findViewById(R.id.tv_noData)

val Fragment.barChart: BarChart
    get() = view!!.findViewById(R.id.barChart)
