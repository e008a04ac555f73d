// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_chart_device_fm1,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.layout_chart_device_fm1

import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * These search the fragment's view, so they find ids of this layout only when it is part of that
 * view. Otherwise the read fails.
 */
val Fragment.tv_date1: TextView
    get() = view!!.findViewById(R.id.tv_date1)

val Fragment.tv_date2: TextView
    get() = view!!.findViewById(R.id.tv_date2)

val Fragment.tv_sunlight: TextView
    get() = view!!.findViewById(R.id.tv_sunlight)

val Fragment.tv_sunlight_unit: TextView
    get() = view!!.findViewById(R.id.tv_sunlight_unit)

val Fragment.tv_temperature: TextView
    get() = view!!.findViewById(R.id.tv_temperature)

val Fragment.tv_temperature_unit: TextView
    get() = view!!.findViewById(R.id.tv_temperature_unit)

val Fragment.fl_sunlight: View
    get() = view!!.findViewById(R.id.fl_sunlight)

val Fragment.fl_sunlight_time: View
    get() = view!!.findViewById(R.id.fl_sunlight_time)

val Fragment.fl_accumulated_temperature: View
    get() = view!!.findViewById(R.id.fl_accumulated_temperature)

val Fragment.layout_accumulate: View
    get() = view!!.findViewById(R.id.layout_accumulate)
