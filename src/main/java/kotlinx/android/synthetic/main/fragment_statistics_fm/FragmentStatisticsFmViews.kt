// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_statistics_fm,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_statistics_fm

import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatImageButton
import android.widget.FrameLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.BarChart
import com.ralranix.iot.dm.app.R

val Fragment.barChart: BarChart
    get() = view!!.findViewById(R.id.barChart)

val Fragment.tv_noData: TextView
    get() = view!!.findViewById(R.id.tv_noData)

val Fragment.btn_fullScreen: AppCompatImageButton
    get() = view!!.findViewById(R.id.btn_fullScreen)

val Fragment.fl_Chart: FrameLayout
    get() = view!!.findViewById(R.id.fl_Chart)

val Fragment.fl_top: FrameLayout
    get() = view!!.findViewById(R.id.fl_top)
