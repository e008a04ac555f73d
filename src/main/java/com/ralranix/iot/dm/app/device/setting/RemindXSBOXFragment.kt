/*
 * Builds an editable list of warning ranges for external sensor variables. loadData reads the
 * "ext_sensor" and "sensor_warn" entries from configSetting, keeps variables whose type is 1 to
 * 99, and pairs each one by key with any saved range. The adapter binds each item to a switch and
 * a range bar and writes the chosen range back into the item. saveSettings stores the items that
 * have both bounds set, or null if there are none. onViewCreated attaches the adapter before
 * loading, so the items arrive in a list that is already set up.
 */
package com.ralranix.iot.dm.app.device.setting

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.gson.reflect.TypeToken
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.SensorWarnBean
import com.ralranix.iot.dm.app.data.SensorWarnItem
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBeanV2
import com.ralranix.iot.dm.app.widget.XRangeSeekBar
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration
import com.ralranix.rangeseekbar.RangeSeekBar
import app.device.DeviceHelper
import app.util.AppUtils
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import com.ralranix.rangeseekbar.OnRangeChangedListener

class RemindXSBOXFragment : RemindBaseFragment() {


    private lateinit var externalData: ArrayList<ExternalSensorBeanV2>

    override val layoutId: Int
        get() = R.layout.layout_remind_xsbox

    private val sensorAdapter = SensorWarnAdapter()

    fun loadData() {

        // Missing entries fall back to empty lists, so the screen shows no rows instead of
        // failing.
        externalData = configSetting.fetchAs("ext_sensor", ExternalSensorTypeToken()) ?: arrayListOf()
        val warnData = configSetting.fetchAs("sensor_warn", SensorWarnTypeToken()) ?: arrayListOf()

        val warnItems = arrayListOf<SensorWarnItem>()

        externalData.forEach {

            // A variable's "type" may be a number or a numeric string. A missing key or a
            // non-numeric string throws, and any other kind maps to Int.MIN_VALUE, which the range
            // check below drops.
            it.variable.forEach { item ->

                val type = when (val temp = item["type"]!!) {
                    is Number -> temp.toInt()
                    is String -> temp.toIntOrNull()!!

                    else -> Int.MIN_VALUE
                }

                // Only variables with a type code from 1 to 99 get a warning range
                if (1 <= type && 99 >= type) {

                    val key = item["key"].toString()
                    val name = item["name"].toString()


                    // These casts throw if max or min is absent or not a Double, and that aborts
                    // the whole load.
                    val max = item["max"] as Double
                    val min = item["min"] as Double

                    // A saved range is matched by key. Without one, the item's warning bounds stay
                    // null and its switch starts off.
                    val warnItem: SensorWarnBean? = warnData.find { it.key == key }

                    val warnRes = SensorWarnItem(name, key, type, max, min, warnItem?.max, warnItem?.min)
                    warnItems.add(warnRes)
                }
            }
        }

        sensorAdapter.replaceItems(warnItems)

    }

    fun setupList() {

        val recyclerView: RecyclerView = view!!.findViewById(R.id.rv_sensors)

        recyclerView.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)


        val marginHorizontal = AppUtils.instance.dp2px(0)
        val verticalSpace = AppUtils.instance.dp2px(10)

        recyclerView.addItemDecoration(MarginItemDecoration(marginHorizontal, verticalSpace))

        recyclerView.itemAnimator = null


        recyclerView.adapter = sensorAdapter
    }


    /**
     * These TypeToken subclasses keep the full generic list type at runtime, so it can be used for
     * deserialization.
     */
    class ExternalSensorTypeToken : TypeToken<ArrayList<ExternalSensorBeanV2>>()

    class SensorWarnTypeToken : TypeToken<ArrayList<SensorWarnBean>>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupList()

        loadData()
    }

    class SensorWarnAdapter : XAdapter<SensorWarnItem, RVHolder>(R.layout.layout_remind_xsbox_item) {

        // Looks the view up in the holder's cache first and caches it after a miss
        private inline fun <reified T : View> RVHolder.findView(id: Int): T {
            var view: View? = getViewCache().get(id)
            // A cached view of another type is replaced by a fresh lookup.
            if (view == null || view !is T) {
                view = containerView.findViewById(id)
                getViewCache().put(id, view)
            }
            return view as T
        }

        override fun onBindItem(rvHolder: RVHolder, position: Int, item: SensorWarnItem?) {

            val topic = rvHolder.findView<TextView>(R.id.tv_topic1)
            val switcher = rvHolder.findView<SwitchCompat>(R.id.sw_topic1)
            val layout = rvHolder.findView<LinearLayout>(R.id.layout_range1)
            val remark = rvHolder.findView<TextView>(R.id.tv_range1_desc)

            val rangeBar = rvHolder.findView<XRangeSeekBar>(R.id.rsb_value1)

            val min1 = rvHolder.findView<TextView>(R.id.tv_min1)
            val max1 = rvHolder.findView<TextView>(R.id.tv_max1)

            // Any exception while binding is printed, and the row is left partly bound.
            try {

                item?.let {

                    val type: Int = item.type
                    val unit = DeviceHelper.getUnitSymbol(type)

                    val name = item.name
                    val min = item.min
                    val max = item.max
                    var min_warn: Number? = item.min_warn
                    var max_warn: Number? = item.max_warn

                    // Until a saved range is found, these hold the variable's full min and max.
                    // Those values become the bar's range and the default selection when the
                    // switch is turned on.
                    var warn_min = min.toFloat()
                    var warn_max = max.toFloat()

                    rangeBar.setOnRangeChangedListener(object : OnRangeChangedListener {
                        override fun onStartTrackingTouch(view1: RangeSeekBar, fromUser: Boolean) {

                        }

                        // Bar positions are converted to values, formatted, shown as the interval
                        // text and written back into the item. saveSettings reads the item, not
                        // the bar.
                        override fun onRangeChanged(view1: RangeSeekBar, leftValue: Float, rightValue: Float, isFromUser: Boolean) {

                            val values = rangeBar.indexToValues(leftValue, rightValue)


                            val minStr = NumberFormatUtil.formatSmart(values[0].toDouble())
                            val maxStr = NumberFormatUtil.formatSmart(values[1].toDouble())
                            remark.text = ResourceFormatter.instance.getFormattedString(R.string.setting_Interval, "$minStr$unit - $maxStr$unit")

                            // The bounds are parsed back from the formatted text, so the item
                            // keeps the value the text shows.
                            item.min_warn = minStr.toDouble()
                            item.max_warn = maxStr.toDouble()
                        }

                        override fun onStopTrackingTouch(view1: RangeSeekBar, fromUser: Boolean) {

                        }
                    })

                    // Turning the switch off clears both bounds, so saveSettings skips this item.
                    // Turning it on restores the range last held in warn_min and warn_max.
                    switcher.setOnCheckedChangeListener { buttonView, isChecked ->

                        layout.visibility = if (isChecked) View.VISIBLE else View.GONE

                        if (isChecked) {
                            rangeBar.setValue(warn_min, warn_max)
                        } else {
                            item.min_warn = null
                            item.max_warn = null
                        }
                    }

                    topic.text = name
                    min1.text = NumberFormatUtil.formatSmart(min)
                    max1.text = NumberFormatUtil.formatSmart(max)

                    // Type 15 uses a finer step
                    rangeBar.setRange(warn_min, warn_max, if (type == 15) 0.1f else 1f)

                    // The listeners are attached before the switch state is set, so a change of
                    // isChecked here runs the switch listener above. With both saved bounds, for
                    // example min 0, max 50 and warnings 10 to 40, the bar's range stays 0 to 50
                    // and its selection becomes 10 to 40.
                    if (max_warn != null && min_warn != null) {

                        warn_min = min_warn!!.toFloat()
                        warn_max = max_warn!!.toFloat()

                        switcher.isChecked = true
                        rangeBar.setValue(warn_min, warn_max)
                    } else {
                        switcher.isChecked = false
                    }

                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    }

    /**
     * An item counts as enabled only when both bounds are non-null. An empty result stores null
     * for "sensor_warn" rather than an empty list.
     */
    override fun saveSettings() {

        val checkedItems = sensorAdapter.getItems().filter { it.min_warn != null && it.max_warn != null }

        val sensorWarnBeans = arrayListOf<SensorWarnBean>()

        for (item in checkedItems) {
            sensorWarnBeans.add(SensorWarnBean(item.key, item.min_warn!!, item.max_warn!!))
        }

        if (sensorWarnBeans.isEmpty()) {
            configSetting.store("sensor_warn", null)
        } else {
            configSetting.store("sensor_warn", sensorWarnBeans)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }

}
