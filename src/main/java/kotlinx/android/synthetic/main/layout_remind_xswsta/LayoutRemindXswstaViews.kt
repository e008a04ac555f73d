// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_remind_xswsta,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.layout_remind_xswsta

import android.support.v4.app.Fragment
import android.support.v7.widget.SwitchCompat
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.widget.XRangeSeekBar

/**
 * The getters form six groups numbered 1 to 6, with seven getters in each: topic, min and max
 * texts, range description, XRangeSeekBar, LinearLayout and SwitchCompat. Code that handles one
 * group by its number needs all seven of that number. A seventh group would need seven more
 * getters here and the matching ids in R. Each read searches the fragment's view again and throws
 * through view!! when the view is gone.
 */
val Fragment.tv_topic1: TextView
    get() = view!!.findViewById(R.id.tv_topic1)

val Fragment.tv_min1: TextView
    get() = view!!.findViewById(R.id.tv_min1)

val Fragment.tv_max1: TextView
    get() = view!!.findViewById(R.id.tv_max1)

val Fragment.tv_range1_desc: TextView
    get() = view!!.findViewById(R.id.tv_range1_desc)

/**
 * rsb_value1 is typed as the app's XRangeSeekBar, so the view under this id must be that class or
 * a subclass of it. Otherwise the read throws ClassCastException.
 */
val Fragment.rsb_value1: XRangeSeekBar
    get() = view!!.findViewById(R.id.rsb_value1)

/**
 * layout_range1 is LinearLayout rather than View, so members such as orientation need no cast. If
 * the layout gives this id another ViewGroup, the read throws.
 */
val Fragment.layout_range1: LinearLayout
    get() = view!!.findViewById(R.id.layout_range1)

/**
 * sw_topic1 is a SwitchCompat, whose isChecked and setOnCheckedChangeListener come from
 * CompoundButton.
 */
val Fragment.sw_topic1: SwitchCompat
    get() = view!!.findViewById(R.id.sw_topic1)

/**
 * Group 2 repeats group 1 id for id with the digit 2, and groups 3 to 6 do the same with their own
 * digits.
 */
val Fragment.tv_topic2: TextView
    get() = view!!.findViewById(R.id.tv_topic2)

val Fragment.tv_min2: TextView
    get() = view!!.findViewById(R.id.tv_min2)

val Fragment.tv_max2: TextView
    get() = view!!.findViewById(R.id.tv_max2)

val Fragment.tv_range2_desc: TextView
    get() = view!!.findViewById(R.id.tv_range2_desc)

val Fragment.rsb_value2: XRangeSeekBar
    get() = view!!.findViewById(R.id.rsb_value2)

val Fragment.layout_range2: LinearLayout
    get() = view!!.findViewById(R.id.layout_range2)

val Fragment.sw_topic2: SwitchCompat
    get() = view!!.findViewById(R.id.sw_topic2)

val Fragment.tv_topic3: TextView
    get() = view!!.findViewById(R.id.tv_topic3)

val Fragment.tv_min3: TextView
    get() = view!!.findViewById(R.id.tv_min3)

val Fragment.tv_max3: TextView
    get() = view!!.findViewById(R.id.tv_max3)

val Fragment.tv_range3_desc: TextView
    get() = view!!.findViewById(R.id.tv_range3_desc)

val Fragment.rsb_value3: XRangeSeekBar
    get() = view!!.findViewById(R.id.rsb_value3)

val Fragment.layout_range3: LinearLayout
    get() = view!!.findViewById(R.id.layout_range3)

val Fragment.sw_topic3: SwitchCompat
    get() = view!!.findViewById(R.id.sw_topic3)

val Fragment.tv_topic4: TextView
    get() = view!!.findViewById(R.id.tv_topic4)

val Fragment.tv_min4: TextView
    get() = view!!.findViewById(R.id.tv_min4)

val Fragment.tv_max4: TextView
    get() = view!!.findViewById(R.id.tv_max4)

val Fragment.tv_range4_desc: TextView
    get() = view!!.findViewById(R.id.tv_range4_desc)

val Fragment.rsb_value4: XRangeSeekBar
    get() = view!!.findViewById(R.id.rsb_value4)

val Fragment.layout_range4: LinearLayout
    get() = view!!.findViewById(R.id.layout_range4)

val Fragment.sw_topic4: SwitchCompat
    get() = view!!.findViewById(R.id.sw_topic4)

val Fragment.tv_topic5: TextView
    get() = view!!.findViewById(R.id.tv_topic5)

val Fragment.tv_min5: TextView
    get() = view!!.findViewById(R.id.tv_min5)

val Fragment.tv_max5: TextView
    get() = view!!.findViewById(R.id.tv_max5)

val Fragment.tv_range5_desc: TextView
    get() = view!!.findViewById(R.id.tv_range5_desc)

val Fragment.rsb_value5: XRangeSeekBar
    get() = view!!.findViewById(R.id.rsb_value5)

val Fragment.layout_range5: LinearLayout
    get() = view!!.findViewById(R.id.layout_range5)

val Fragment.sw_topic5: SwitchCompat
    get() = view!!.findViewById(R.id.sw_topic5)

/**
 * Group 6 is the last group declared: there is no tv_topic7 or sw_topic7.
 */
val Fragment.tv_topic6: TextView
    get() = view!!.findViewById(R.id.tv_topic6)

val Fragment.tv_min6: TextView
    get() = view!!.findViewById(R.id.tv_min6)

val Fragment.tv_max6: TextView
    get() = view!!.findViewById(R.id.tv_max6)

val Fragment.tv_range6_desc: TextView
    get() = view!!.findViewById(R.id.tv_range6_desc)

val Fragment.rsb_value6: XRangeSeekBar
    get() = view!!.findViewById(R.id.rsb_value6)

val Fragment.layout_range6: LinearLayout
    get() = view!!.findViewById(R.id.layout_range6)

val Fragment.sw_topic6: SwitchCompat
    get() = view!!.findViewById(R.id.sw_topic6)

/**
 * tv_external_module stands outside the numbered groups and has no switch, seek bar or range
 * layout of its own here.
 */
val Fragment.tv_external_module: TextView
    get() = view!!.findViewById(R.id.tv_external_module)
