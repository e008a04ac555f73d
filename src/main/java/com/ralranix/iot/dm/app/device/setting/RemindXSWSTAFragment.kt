/*
 * Shows six alarm ranges (temperature, humidity, rainfall, wind speed, air pressure, light) for a
 * device, each with an on/off switch, a range seek bar and a text describing the chosen interval.
 * The parallel arrays share one index per sensor, from 0 to 5. On view creation, saved ranges are
 * read from configSetting into rangeValues as "min,max" strings; turning a switch on pushes that
 * string into its seek bar, and every seek bar change writes the formatted interval back into
 * rangeValues. saveSettings turns each entry into a min/max map or null under its warn key, and a
 * link opens the external-sensor screen when stored sensors allow it.
 */
package com.ralranix.iot.dm.app.device.setting

import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.MinMaxBean
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2
import app.device.SensorNames
import app.util.NumberFormatUtil
import com.ralranix.iot.dm.app.widget.XRangeSeekBar
import com.ralranix.rangeseekbar.OnRangeChangedListener
import com.ralranix.rangeseekbar.RangeSeekBar
import kotlinx.android.synthetic.main.layout_remind_xswsta.*
import me.yokeyword.fragmentation.SupportFragment

class RemindXSWSTAFragment : RemindBaseFragment() {

    /**
     * Subclassed so the full generic type ArrayList<ExternalSensorBeanV2> is kept at runtime for
     * configSetting.fetchAs.
     */
    class ExternalSensorListToken : TypeToken<ArrayList<ExternalSensorBeanV2>>()

    /**
     * Views for one sensor share an index in each of these arrays, matching defaultRanges,
     * rangeUnits and warnKeys.
     */
    private lateinit var mLayoutRanges: Array<LinearLayout>
    private lateinit var mRangeSeekBars: Array<XRangeSeekBar>
    private lateinit var mTvRangeDesc: Array<TextView>
    private lateinit var mSwitchCompats: Array<SwitchCompat>

    /**
     * Used only when a switch is turned on while its rangeValues entry is empty, for example
     * humidity becoming "0,100".
     */
    private val defaultRanges = arrayOf("-10,40", "0,100", "0,15", "0,14", "300,1100", "0,188000")
    /**
     * An empty string means no alarm for that sensor; otherwise the entry holds "min,max" as whole
     * numbers.
     */
    private val rangeValues = arrayOf("", "", "", "", "", "")
    private val rangeUnits = arrayOf("℃", "%", "mm/h", "m/s", "hPa", "Lux")
    private val warnKeys = arrayOf("temp_warn", "humi_warn", "rain_warn", "ws_warn", "pres_warn", "illum_warn")

    override val layoutId: Int get() {
        return R.layout.layout_remind_xswsta
    }

    /**
     * Also assigns mTvRangeDesc, which notifyRangeChanged needs, so this must run before any seek
     * bar value is set.
     */
    private fun initRangeLabels() {
        val rangeLabels = arrayOf(
                tv_topic1,
                tv_topic2,
                tv_topic3,
                tv_topic4,
                tv_topic5,
                tv_topic6
        )

        rangeLabels[0].text = getString(R.string.temperature)
        rangeLabels[1].text = getString(R.string.humidity)
        rangeLabels[2].text = getString(R.string.rainfall)
        rangeLabels[3].text = getString(R.string.wind_Speed)
        rangeLabels[4].text = getString(R.string.air_Pressure)
        rangeLabels[5].text = getString(R.string.light_Intensity)

        tv_min1.text = "-30"
        tv_max1.text = "80"

        tv_min2.text = "0"
        tv_max2.text = "100"

        tv_min3.text = "0"
        tv_max3.text = "20"

        tv_min4.text = "0"
        tv_max4.text = "30"

        tv_min5.text = "300"
        tv_max5.text = "1100"

        tv_min6.text = "1"
        tv_max6.text = "188000"

        mTvRangeDesc = arrayOf(
                tv_range1_desc,
                tv_range2_desc,
                tv_range3_desc,
                tv_range4_desc,
                tv_range5_desc,
                tv_range6_desc
        )
    }

    private fun initRangeSeekBars() {
        mRangeSeekBars = arrayOf(
                rsb_value1,
                rsb_value2,
                rsb_value3,
                rsb_value4,
                rsb_value5,
                rsb_value6
        )

        // The third argument sets the step, so pressure moves in steps of 10 and light in steps of
        // 1000.
        rsb_value1.setRange(-30f, 80f, 1f)
        rsb_value2.setRange(0f, 100f, 1f)
        rsb_value3.setRange(0f, 20f, 1f)
        rsb_value4.setRange(0f, 30f, 1f)
        rsb_value5.setRange(300f, 1100f, 10f)
        rsb_value6.setRange(0f, 188000f, 1000f)

        for (i in mRangeSeekBars.indices) {
            mRangeSeekBars[i].setOnRangeChangedListener(object : OnRangeChangedListener {

                override fun onRangeChanged(view: RangeSeekBar, min: Float, max: Float, isFromUser: Boolean) {
                    // Updating the description and rangeValues on every change means a
                    // programmatic setValue also refreshes them, not only a drag by the
                    // user.
                    notifyRangeChanged(mRangeSeekBars[i], min, max, i)
                }

                override fun onStartTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

                }

                override fun onStopTrackingTouch(view: RangeSeekBar, isLeft: Boolean) {

                }
            })
        }
    }


    /**
     * viewId is the sensor index, not an Android view id; it selects the unit, the description
     * view and the rangeValues slot.
     */
    private fun notifyRangeChanged(rangeSeekBar: XRangeSeekBar, min: Float, max: Float, viewId: Int) {
        val range = rangeSeekBar.indexToValues(min, max)
        val minText = NumberFormatUtil.formatInteger(range[0].toDouble())
        val maxText = NumberFormatUtil.formatInteger(range[1].toDouble())
        // With temperature at -10 and 40 this shows the interval as "-10℃ - 40℃" and stores
        // "-10,40".
        mTvRangeDesc[viewId].text = getString(R.string.setting_Interval, minText + rangeUnits[viewId] + " - " + maxText + rangeUnits[viewId])
        rangeValues[viewId] = "$minText,$maxText"
    }

    private fun initRangeSwitches() {
        mLayoutRanges = arrayOf(
                layout_range1,
                layout_range2,
                layout_range3,
                layout_range4,
                layout_range5,
                layout_range6
        )


        mSwitchCompats = arrayOf(
                sw_topic1,
                sw_topic2,

                sw_topic3,
                sw_topic4,

                sw_topic5,
                sw_topic6
        )

        // Listeners are attached before isChecked is set below, so restoring a saved state runs
        // toggleRangeEnabled and fills the seek bar.
        mSwitchCompats.indices.forEach { index ->
            mSwitchCompats[index].setOnCheckedChangeListener { _, isChecked ->
                toggleRangeEnabled(isChecked, index)
            }
        }

        for (i in 0..5) {
            // A missing key yields an empty entry, which leaves that switch off.
            val value = configSetting.fetch(warnKeys[i], MinMaxBean::class.java)
            rangeValues[i] = if (value == null) "" else "${value.min},${value.max}"
            mSwitchCompats[i].isChecked = !TextUtils.isEmpty(rangeValues[i])
        }
    }

    /**
     * Requires rangeValues[index] to hold two comma-separated numbers once the default is applied;
     * split without a comma would fail on values[1].
     */
    private fun toggleRangeEnabled(isChecked: Boolean, index: Int) {
        if (isChecked) {
            mLayoutRanges[index].visibility = View.VISIBLE
            if (TextUtils.isEmpty(rangeValues[index])) {
                rangeValues[index] = defaultRanges[index]
            }
            val values = rangeValues[index].split(",")
            val min = values[0].toFloat()
            val max = values[1].toFloat()
            mRangeSeekBars[index].setValue(min, max)
        } else {
            // Hiding keeps rangeValues[index], so switching back on restores the last chosen range
            // until saveSettings clears it.
            mLayoutRanges[index].visibility = View.GONE
        }
    }

    /**
     * Unchecked sensors are blanked first, so their keys are stored as null and a hidden range is
     * never saved.
     */
    override fun saveSettings() {
        if (!sw_topic1.isChecked)
            rangeValues[0] = ""
        if (!sw_topic2.isChecked)
            rangeValues[1] = ""
        if (!sw_topic3.isChecked)
            rangeValues[2] = ""
        if (!sw_topic4.isChecked)
            rangeValues[3] = ""
        if (!sw_topic5.isChecked)
            rangeValues[4] = ""
        if (!sw_topic6.isChecked)
            rangeValues[5] = ""

        for (i in 0..5) {
            if (rangeValues[i].isNotEmpty()) {
                val minMap = HashMap<String, Int>()
                val range = rangeValues[i].split(",")
                // Unparseable values fall back to Int.MIN_VALUE
                val min: Any = range[0]
                val max: Any = range[1]
                // For "-10,40" the entry becomes min -10 and max 40; both parts arrive as Strings
                // from split.
                minMap["min"] = if (min is Number) min.toInt() else if (min is String) min.toIntOrNull()!! else Int.MIN_VALUE
                minMap["max"] = if (max is Number) max.toInt() else if (max is String) max.toIntOrNull()!! else Int.MIN_VALUE

                configSetting.store(warnKeys[i], minMap)
            } else {
                // Storing null for a key marks that sensor's alarm as off.
                configSetting.store(warnKeys[i], null)
            }
        }

    }

    /**
     * A missing "ext_sensor" entry is treated as an empty list before the check.
     */
    private fun hasExternalSensor(): Boolean {
        val list = configSetting.fetchAs("ext_sensor", ExternalSensorListToken())
                ?: arrayListOf<ExternalSensorBeanV2>()

        return SensorNames.Companion().hasValidVariable(list)
    }

    private fun initExternalModule() {
        tv_external_module.visibility = if (hasExternalSensor()) View.VISIBLE else View.GONE
        // The new fragment gets the same configSetting, and the parent fragment must be a
        // SupportFragment for the cast to succeed.
        tv_external_module.setOnClickListener {
            val fragment = RemindXSWSTAExternalFragment()
            fragment.setConfigSetting(configSetting)
            (parentFragment as SupportFragment).start(fragment)
        }
    }

    /**
     * Order matters: labels set mTvRangeDesc, seek bars set mRangeSeekBars, and only then can
     * initRangeSwitches restore checked states.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initRangeLabels()
        initRangeSeekBars()
        initRangeSwitches()
        initExternalModule()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
