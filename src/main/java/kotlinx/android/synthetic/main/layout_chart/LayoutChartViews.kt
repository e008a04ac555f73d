// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_chart,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.layout_chart


// Also needed then:
// import android.support.v4.app.Fragment
// import com.ralranix.iot.dm.app.R

// Left out until LineChart is available to the build: MPAndroidChart is not in the build.
// import com.github.mikephil.charting.charts.LineChart
// val Fragment.lineChart: LineChart
//     get() = view!!.findViewById(R.id.lineChart)
