/*
 * Fills an FM2 device detail screen from the device's "weather" datapoint: current rainfall with
 * its level text and icon, wind speed with a direction-based level, soil moisture, soil
 * temperature, and the visit and page-view counts. initDevice runs the base setup first and then
 * fills the views. When weather data exists, it also starts loadRainfallToday. That call fetches
 * today's datapoints off the main thread and writes today's rainfall into its own field later. Any
 * missing value is shown as "- -", and initView connects the header and reload buttons to the
 * shared listener.
 */
package com.ralranix.iot.dm.app.device.detail

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageButton
import android.view.View
import android.widget.TextView
import app.device.DeviceHelper
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import app.net.api.CloudApiClient
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.FM2BeanS
import com.ralranix.iot.dm.app.data.net.response.FM2BeanW
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class FragmentDetailDeviceFM2 : FragmentDetailChildBase() {

    override fun initDevice(deviceBean: DeviceBean) {
        super.initDevice(deviceBean)
        // This returns right after the base setup when the fragment is not attached, because every
        // later step reads views through requireView.
        if (!isAdded) {
            return
        }

        updateVisitStats(deviceBean)

        val dp = DeviceHelper.findAbstractData(
            deviceBean.datapoints,
            "weather",
            FM2BeanW::class.java
        )

        if (dp?.data != null) {
            val fm2BeanW = dp.data
            // Today's rainfall is only requested when weather data exists, and it arrives later.
            // In the else branch, detail_fm2_rainfall_today keeps whatever it showed before.
            loadRainfallToday(deviceBean.id)

            requireView().findViewById<TextView>(R.id.detail_fm2_rainfall)
                .setText(ResourceFormatter.formatValue(fm2BeanW.rainfall_now))
            requireView().findViewById<TextView>(R.id.detail_fm2_rainfall_desc)
                .setText(ResourceFormatter.getRainfallLevel(fm2BeanW.rainfall_now))
            requireView().findViewById<TextView>(R.id.detail_fm2_rainfall_desc)
                .setBackgroundResource(ResourceFormatter.getRainfallIcon(fm2BeanW.rainfall_now))
            // The reading is cast to Double. For a speed of 3.2 the text is the formatSmart
            // result, then " m/s ", then the level derived from wind_direction and that speed. A
            // null speed shows "- -".
            val wind = fm2BeanW.wind_speed?.let {
                val speed = it as Double
                "${NumberFormatUtil.formatSmart(speed)} m/s ${ResourceFormatter.getWindLevel(fm2BeanW.wind_direction, speed)}"
            } ?: "- -"
            requireView().findViewById<TextView>(R.id.detail_fm2_wind_speed).setText(wind)

            // The text is the formatted moisture, "%", and its level. For example, a value of 35
            // becomes the formatted 35 followed by "% " and the level for 35.
            val waterText = if (fm2BeanW.soil_moisture == null) {
                "- -"
            } else {
                "${ResourceFormatter.formatValue(fm2BeanW.soil_moisture)}% ${ResourceFormatter.getWaterContentLevel(fm2BeanW.soil_moisture)}"
            }
            requireView().findViewById<TextView>(R.id.detail_fm2_water_content).setText(waterText)

            val soilTempText =
                (fm2BeanW.soil_temperature?.let { ResourceFormatter.formatValue(it) + "℃" } ?: "- -")

            requireView().findViewById<TextView>(R.id.detail_fm2_soil_temp).setText(soilTempText)

        } else {
            // Only these four fields get a placeholder. The rainfall description keeps its
            // previous text and background.
            requireView().findViewById<TextView>(R.id.detail_fm2_rainfall).setText("- -")
            requireView().findViewById<TextView>(R.id.detail_fm2_water_content).setText("- -")
            requireView().findViewById<TextView>(R.id.detail_fm2_soil_temp).setText("- -")
            requireView().findViewById<TextView>(R.id.detail_fm2_wind_speed).setText("- -")
        }
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<AppCompatImageButton>(R.id.btn_show_header)
            .setOnClickListener {
                listener?.showHeader(requireView().findViewById<ConstraintLayout>(R.id.cl_content))
            }
        requireView().findViewById<ConstraintLayout>(R.id.cl_reload)
            .setOnClickListener {
                listener?.reload()
            }
    }

    override val layoutId: Int
        get() = R.layout.layout_detail_fm2_v3


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * This computes the current day's start and end in seconds and requests that range for
     * deviceId. It passes 0, 200 and "desc" as the remaining arguments.
     */
    fun loadRainfallToday(deviceId: String) {

        val date = Date()
        val start = TimeUtils.getDayStartSeconds(date)
        val end = TimeUtils.getDayEndSeconds(date)

        // The coroutine runs on Main so the view update happens on the UI thread, while
        // withContext moves the blocking execute() onto IO.
        GlobalScope.launch(Dispatchers.Main) {

            try {
                val datapoints = withContext(Dispatchers.IO) {
                    CloudApiClient.api.getPublicDataPoints(
                        deviceId,
                        start,
                        end,
                        0,
                        200,
                        "desc"
                    ).execute().body()!!
                }

                val list = datapoints.datapoints
                if (!list.isNullOrEmpty()) {
                    // Only the first entry of the returned list is parsed as FM2BeanS.
                    val dp = DeviceHelper.toAbstractData(list[0], FM2BeanS::class.java)
                    val s = dp?.data
                    if (s != null) {
                        val rainfall = s.rainfall
                        // Both bounds are required, and each is cast to Double. For example, max
                        // 12.5 and min 3.0 give 9.5, which is shown as formatSmart(9.5) followed
                        // by "mm".
                        if (rainfall?.max != null && rainfall.min != null) {
                            // today's rainfall is the spread between the day's max and min readings
                            val r = (rainfall.max as Double) - (rainfall.min as Double)
                            requireView().findViewById<TextView>(R.id.detail_fm2_rainfall_today)
                                .setText("${NumberFormatUtil.formatSmart(r)}mm")
                        }
                    }
                }
            } catch (e: Exception) {
                // Failures are printed and swallowed, so the today field stays unchanged. These
                // include a network error, a null body, a failed cast, or requireView when the
                // view is already gone.
                e.printStackTrace()
            }
        }
    }

    /**
     * Both counts are written with string templates, so a null count shows as "null".
     */
    fun updateVisitStats(deviceBean: DeviceBean) {
        requireView().findViewById<TextView>(R.id.tv_visityolume).text = "${deviceBean.visitvolume}"
        requireView().findViewById<TextView>(R.id.tv_pageviews).text = "${deviceBean.pageviews}"
    }
}
