/*
 * Lets the user set an alarm interval for each of four FM2 readings, using a range seek bar behind
 * an on/off switch, and saves the choices through configSetting. The per-topic arrays are all
 * indexed 0 to 3 in the same order, and each row's views are found by a name plus that index.
 * onViewCreated labels each row and wires its bar so every move records integer bounds in ranges.
 * It then loads the stored MinMaxBean and sets the switch. saveSettings later writes ranges back
 * under warnKeys.
 */
package com.ralranix.iot.dm.app.device.setting

import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.util.NumberFormatUtil
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.MinMaxBean
import com.ralranix.iot.dm.app.widget.XRangeSeekBar
import com.ralranix.rangeseekbar.OnRangeChangedListener
import com.ralranix.rangeseekbar.RangeSeekBar

/**
 * FM2 reminders on the four-topic layout of FM1: rainfall, wind speed, soil moisture and soil
 * temperature, under the keys and scales the FM2 alarm items use. A topic switched off saves null.
 */
class RemindFM2Fragment : RemindBaseFragment() {

    private val names = intArrayOf(R.string.rainfall, R.string.wind_Speed, R.string.soil_Moisture, R.string.soil_Temperature)
    private val warnKeys = arrayOf("rain_warn", "ws_warn", "soil_mois_warn", "soil_temp_warn")
    private val scales = arrayOf(floatArrayOf(0f, 15f), floatArrayOf(0f, 14f), floatArrayOf(0f, 100f), floatArrayOf(-30f, 85f))
    private val units = arrayOf("mm/h", "m/s", "%", "℃")
    /**
     * Last integer bounds per topic, filled from the stored value or by the bar's listener. Null
     * means nothing has been chosen yet, and saveSettings then stores null even if the switch is
     * on.
     */
    private val ranges = arrayOfNulls<IntArray>(4)

    override val layoutId: Int
        get() = R.layout.layout_remind_fm

    private val ids = mapOf(
        "tv_topic" to intArrayOf(R.id.tv_topic1, R.id.tv_topic2, R.id.tv_topic3, R.id.tv_topic4),
        "tv_min" to intArrayOf(R.id.tv_min1, R.id.tv_min2, R.id.tv_min3, R.id.tv_min4),
        "tv_max" to intArrayOf(R.id.tv_max1, R.id.tv_max2, R.id.tv_max3, R.id.tv_max4),
        "tv_desc" to intArrayOf(R.id.tv_range1_desc, R.id.tv_range2_desc, R.id.tv_range3_desc, R.id.tv_range4_desc),
        "rsb_value" to intArrayOf(R.id.rsb_value1, R.id.rsb_value2, R.id.rsb_value3, R.id.rsb_value4),
        "layout_range" to intArrayOf(R.id.layout_range1, R.id.layout_range2, R.id.layout_range3, R.id.layout_range4),
        "sw_topic" to intArrayOf(R.id.sw_topic1, R.id.sw_topic2, R.id.sw_topic3, R.id.sw_topic4)
    )

    /**
     * Looks up the view of the given name for topic i. It needs the fragment's view, so it only
     * works from onViewCreated on, and an unknown name makes getValue throw.
     */
    private fun <T : View> find(name: String, i: Int): T = view!!.findViewById(ids.getValue(name)[i])

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        for (i in 0..3) {
            val bar = find<XRangeSeekBar>("rsb_value", i)
            val desc = find<TextView>("tv_desc", i)
            find<TextView>("tv_topic", i).text = getString(names[i])
            // The scale ends come from scales and are printed at the row's two ends. For example,
            // soil temperature shows -30 and 85.
            find<TextView>("tv_min", i).text = NumberFormatUtil.formatInteger(scales[i][0].toDouble())
            find<TextView>("tv_max", i).text = NumberFormatUtil.formatInteger(scales[i][1].toDouble())
            bar.setRange(scales[i][0], scales[i][1], 1f)
            bar.setOnRangeChangedListener(object : OnRangeChangedListener {
                override fun onRangeChanged(view: RangeSeekBar, min: Float, max: Float, isFromUser: Boolean) {
                    val values = bar.indexToValues(min, max)
                    // Both values are truncated toward zero to Int before they are stored and
                    // shown. For soil moisture with values 12 and 30, the description argument
                    // reads "12% - 30%".
                    ranges[i] = intArrayOf(values[0].toInt(), values[1].toInt())
                    desc.text = getString(R.string.setting_Interval, "${values[0].toInt()}${units[i]} - ${values[1].toInt()}${units[i]}")
                }

                override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}

                override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {}
            })
            val saved = configSetting.fetch(warnKeys[i], MinMaxBean::class.java)
            val switch = find<SwitchCompat>("sw_topic", i)
            // Set before isChecked is assigned below, so that loading a stored range runs it. A
            // switch listener only runs when the checked state actually changes.
            switch.setOnCheckedChangeListener { _, isChecked ->
                find<LinearLayout>("layout_range", i).visibility = if (isChecked) View.VISIBLE else View.GONE
                if (isChecked) {
                    // With nothing chosen, the bar opens on the whole scale, for example -30 to 85
                    // for soil temperature.
                    val range = ranges[i] ?: intArrayOf(scales[i][0].toInt(), scales[i][1].toInt())
                    bar.setValue(range[0].toFloat(), range[1].toFloat())
                }
            }
            // Must come before the switch assignment, because the checked listener reads ranges[i]
            // to place the bar at the stored bounds.
            if (saved != null) ranges[i] = intArrayOf(saved.min, saved.max)
            switch.isChecked = saved != null
        }
    }

    override fun saveSettings() {
        for (i in 0..3) {
            val range = ranges[i]
            // A topic is saved only when its switch is on and it has bounds. Rainfall on with 2 to
            // 10 stores {min=2, max=10} under rain_warn; any other case stores null.
            if (find<SwitchCompat>("sw_topic", i).isChecked && range != null) {
                configSetting.store(warnKeys[i], mapOf("min" to range[0], "max" to range[1]))
            } else {
                configSetting.store(warnKeys[i], null)
            }
        }
    }
}
