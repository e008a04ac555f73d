// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_chart,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.layout_chart

import android.support.v4.app.Fragment
import com.github.mikephil.charting.charts.LineChart
import com.ralranix.iot.dm.app.R

/**
 * Throws through view!! when the fragment has no view.
 */
val Fragment.lineChart: LineChart
    get() = view!!.findViewById(R.id.lineChart)
