/*
 * Shows an FM1 device's charts under four tabs (temperature, humidity, air pressure, light
 * intensity). Once the view exists, it also fills two tappable panels: yesterday's sunshine
 * duration and the accumulated temperature for the month so far. onViewCreated calls initViews2,
 * which sets the date labels, starts both loads and links each panel to a detail fragment. Each
 * load makes its network call on the IO dispatcher inside a GlobalScope coroutine, then writes to
 * the views on Main. Any exception is printed and leaves the panel as it was.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.net.response.FM1BeanS
import com.ralranix.iot.dm.app.device.chart.FragmentMonthIlluminationTime
import com.ralranix.iot.dm.app.device.chart.temperature.FragmentTemperature
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.device.DeviceHelper
import app.chart.presenter.DeviceChartPresenter
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.TimeUtils

class ChartFragmentFM1v3 : ChartBaseFragmentV3() {


    override fun getTabTitles(): List<String> =
        listOf(
            getString(R.string.temperature),
            getString(R.string.humidity),
            getString(R.string.air_Pressure),
            getString(R.string.light_Intensity)
        )

    /**
     * Indexes follow the order of getTabTitles: 0 temperature, 1 humidity, 2 pressure. Any other
     * index, including 3, gets Lux, so both lists must change together.
     */
    override fun getUnit() = when (tabPosition) {
        0 -> "℃"
        1 -> "%"
        2 -> "hPa"
        else -> "Lux"
    }


    override fun initViews() {
        // The presenter receives this fragment along with deviceId.
        setPresenter(DeviceChartPresenter(deviceId, this))
    }

    /**
     * Adds up every returned value from the start of the current month to the end of today. For
     * example, 3.5, 4.0 and 2.5 give a sum of 10.0, which is passed to formatSmart.
     */
    fun loadAccumulatedTemperature(deviceId: String) {
        val currentTemperatureTv: TextView = requireView().findViewById(R.id.tv_temperature)
        // The placeholder and the hidden unit stay in place unless a non-empty result arrives.
        currentTemperatureTv.text = "- -"

        val unitTv: TextView = requireView().findViewById(R.id.tv_temperature_unit)
        unitTv.visibility = View.GONE

        val curDate = Date()

        TimeUtils.getFirstDayOfYear()
        val start = TimeUtils.getMonthStartSeconds(curDate)
        val end = TimeUtils.getDayEndSeconds(curDate)

        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    // A null body makes !! throw, and the catch block below handles it, so the
                    // placeholder remains.
                    CloudApiClient.api.getAccumulateStatistics(deviceId, start, end).execute().body()!!
                }
                response.datas?.let {
                    if (it.isNotEmpty()) {
                        var sum = 0.toDouble()
                        it.forEach { bean ->
                            sum += bean.data
                        }
                        // If the view is gone by the time the response returns, requireView
                        // throws, and the same catch block handles it.
                        requireView().findViewById<TextView>(R.id.tv_temperature).text = NumberFormatUtil.formatSmart((sum))
                        requireView().findViewById<TextView>(R.id.tv_temperature_unit).visibility = View.VISIBLE
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initViews2() {
        val lightIntensityLl: FrameLayout = requireView().findViewById(R.id.fl_sunlight)
        lightIntensityLl.visibility = View.VISIBLE

        val temperatureLl: FrameLayout = requireView().findViewById(R.id.fl_temperature)
        temperatureLl.visibility = View.VISIBLE

        val curDate = Date()
        val lastDay = TimeUtils.daysAgo(1)
        val lastDayText = TimeUtils.formatDate(lastDay, getString(R.string.format_Year_to_day))
        val curDateText = TimeUtils.formatDate(curDate, getString(R.string.format_Year_to_month2))
        // tv_date1 shows yesterday and tv_date2 shows today, each in its own format string.
        val dateTv1: TextView = requireView().findViewById(R.id.tv_date1)
        dateTv1.text = lastDayText

        val dateTv2: TextView = requireView().findViewById(R.id.tv_date2)
        dateTv2.text = curDateText

        // The two loads run as independent coroutines, so either may finish first.
        loadSunlightTime(deviceId)
        loadAccumulatedTemperature(deviceId)



        lightIntensityLl.setOnClickListener {
            start(
                FragmentMonthIlluminationTime.newInstance(deviceId)
            )
        }

        temperatureLl.setOnClickListener {
            val fragment = FragmentTemperature()
            // FragmentTemperature gets its deviceId through a property set before start, not
            // through arguments.
            fragment.deviceId = deviceId
            start(fragment)
        }
    }

    fun loadSunlightTime(deviceId: String) {
        val lastDay = TimeUtils.daysAgo(1)

        // The query window runs from the start to the end of yesterday.
        val lightBegin = TimeUtils.getDayStartSeconds(lastDay)
        val lightEnd = TimeUtils.getDayEndSeconds(lastDay)


        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    CloudApiClient.api.getPublicDataPoints(deviceId, lightBegin, lightEnd, 0, 200, "desc").execute().body()!!
                }

                response.datapoints?.let { dataPoints ->
                    if (dataPoints.isNotEmpty()) {
                        // Only the first returned point is read. A null data field throws on !!
                        // and ends in the catch block.
                        val published = (DeviceHelper.toAbstractData(dataPoints[0], FM1BeanS::class.java)).data!!
                        published.sunshine?.let { value ->
                            // seconds to hours
                            val sunshineStr = NumberFormatUtil.formatSmart(value / 3600.0)
                            requireView().findViewById<TextView>(R.id.tv_sunlight_unit).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_sunlight).text = sunshineStr
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initViews2 calls requireView, so it must run only after super.onViewCreated, once the
        // view exists.
        initViews2()
    }


}
