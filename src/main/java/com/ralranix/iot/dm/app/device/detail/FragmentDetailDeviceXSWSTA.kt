/*
 * Fills an XSWSTA weather station detail screen from its "weather" datapoint, showing temperature
 * with level and icon, humidity, pressure, illumination, current rainfall and wind. It also shows
 * the visit counts and passes the device and live data to an ExtModulePanel placed in fl_ext.
 * initView must run before initDevice or onLiveData, because those use the lateinit panel that
 * initView creates. The weather fields change only in initDevice, while live data goes only to the
 * panel.
 */
package com.ralranix.iot.dm.app.device.detail

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageButton
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.device.DeviceHelper
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.LiveDataBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.XSWSTABeanW

class FragmentDetailDeviceXSWSTA : FragmentDetailChildBase() {
    /**
     * This is assigned only in initView. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mExtModulePanel: ExtModulePanel

    override fun initDevice(deviceBean: DeviceBean) {
        super.initDevice(deviceBean)
        // This returns after the base setup when the fragment is not attached, before any
        // requireView lookups or panel binding.
        if (!isAdded) {
            return
        }
        updateWeather(deviceBean)
        updateVisitStats(deviceBean)
        // The panel is bound after the weather and visit fields, using the same DeviceBean.
        mExtModulePanel.bindDevice(deviceBean)
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The panel receives the fl_ext container, this fragment and the listener value as it is
        // at this moment.
        mExtModulePanel = ExtModulePanel(
            requireView().findViewById<FrameLayout>(R.id.fl_ext),
            this,
            listener
        )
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
        get() = R.layout.layout_detail_xswsta_v3

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onLiveData(liveData: LiveDataBean) {
        // Live updates are forwarded to the panel only. The weather views keep the values from the
        // last initDevice.
        mExtModulePanel.updateLiveData(liveData)
    }

    fun updateWeather(deviceBean: DeviceBean) {
        val dp = DeviceHelper.findAbstractData(
            deviceBean.datapoints,
            "weather",
            XSWSTABeanW::class.java
        )

        if (dp?.data != null) {
            val weatherBean = dp.data
            requireView().findViewById<TextView>(R.id.detail_xswsta_temp)
                .setText(ResourceFormatter.formatValue(weatherBean.temperature))
            requireView().findViewById<TextView>(R.id.detail_xswsta_temp_unit).apply {
                // The unit label is hidden when temperature is null and shown otherwise.
                visibility = if (weatherBean.temperature == null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            requireView().findViewById<TextView>(R.id.detail_xswsta_temp_desc).run {
                setText(ResourceFormatter.getTemperatureLevel(weatherBean.temperature))
                setBackgroundResource(ResourceFormatter.getTemperatureIcon(weatherBean.temperature))
            }

            val humidityText = if (weatherBean.humidity == null) {
                "- -"
            } else {
                "${ResourceFormatter.formatValue(weatherBean.humidity)}% ${ResourceFormatter.getHumidityLevel(weatherBean.humidity)}"
            }

            requireView().findViewById<TextView>(R.id.detail_xswsta_humidity).text = humidityText

            val pre =
                weatherBean.pressure?.let { ResourceFormatter.formatValue(it) + "hPa" } ?: "- -"

            requireView().findViewById<TextView>(R.id.detail_xswsta_pressure).text = pre

            val illuValue = if (weatherBean.illumination == null) {
                "- -"
            } else {
                "${ResourceFormatter.formatValue(weatherBean.illumination)}Lux ${ResourceFormatter.getIlluminationLevel(weatherBean.illumination)}"
            }
            requireView().findViewById<TextView>(R.id.detail_xswsta_Illumination).text = illuValue

            // pm2_5 holds the current rainfall text, for example the formatted value, "mm", and
            // its rainfall level, or "- -" when it is null.
            val pm2_5 = if (weatherBean.rainfall_now == null) {
                "- -"
            } else {
                "${ResourceFormatter.formatValue(weatherBean.rainfall_now)}mm ${ResourceFormatter.getRainfallLevel(weatherBean.rainfall_now)}"
            }
            requireView().findViewById<TextView>(R.id.detail_xswsta_rainfall).text = pm2_5

            // A non-null speed is cast to Double and shown with " m/s " and the level from
            // wind_direction and speed. A null speed gives "- -".
            val wind = weatherBean.wind_speed?.let {
                val speed = it as Double
                "${NumberFormatUtil.formatSmart(speed)} m/s ${ResourceFormatter.getWindLevel(weatherBean.wind_direction, speed)}"
            } ?: "- -"
            requireView().findViewById<TextView>(R.id.detail_xswsta_Speed).text = wind
        } else {
            // With no weather data, the fields show "--" without a space, the description text is
            // cleared and the unit is hidden. The description's background resource stays as it
            // was.
            requireView().findViewById<TextView>(R.id.detail_xswsta_temp).text = "--"
            requireView().findViewById<TextView>(R.id.detail_xswsta_temp_desc).text = ""
            requireView().findViewById<TextView>(R.id.detail_xswsta_temp_unit).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.detail_xswsta_humidity).text = "--"
            requireView().findViewById<TextView>(R.id.detail_xswsta_rainfall).text = "--"
            requireView().findViewById<TextView>(R.id.detail_xswsta_Speed).text = "--"
            requireView().findViewById<TextView>(R.id.detail_xswsta_pressure).text = "--"
            requireView().findViewById<TextView>(R.id.detail_xswsta_Illumination).text = "--"
        }
    }

    fun updateVisitStats(deviceBean: DeviceBean) {
        // Both counts go through string templates, so a null value shows as "null".
        requireView().findViewById<TextView>(R.id.tv_visityolume).text = "${deviceBean.visitvolume}"
        requireView().findViewById<TextView>(R.id.tv_pageviews).text = "${deviceBean.pageviews}"
    }
}
