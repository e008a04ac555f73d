/*
 * Shows a weather chart with four tabs: rainfall, wind speed, soil moisture and soil temperature.
 * The chart is driven by WeatherChartPresenter, and a rainfall card shows the total for the
 * current month so far. After the base setup in onViewCreated, setupRainfallView shows the card,
 * writes the month label and calls loadRainfall. loadRainfall fetches the total on the IO
 * dispatcher and writes it back on the main thread. Tapping the card opens the rainfall statistics
 * screen.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.device.chart.FragmentStatisticsRainfall
import app.chart.presenter.WeatherChartPresenter
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.TimeUtils
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChartFragmentFM2v3 : ChartBaseFragmentV3() {

    override fun getTabTitles(): List<String> {
        return arrayListOf(
            getString(R.string.rainfall)
            , getString(R.string.wind_Speed)
            , getString(R.string.soil_Moisture)
            , getString(R.string.soil_Temperature)
        )
    }

    override fun getUnit(): String {
        return when (tabPosition) {
            0 -> {
                // On the rainfall tab, a dateIndex of 0 gives "mm/h", and any higher dateIndex
                // gives "mm".
                if (dateIndex > 0) {
                    "mm"
                } else {
                    "mm/h"
                }
            }
            1 -> "m/s"
            2 -> "%"
            3 -> "℃"
            else -> ""
        }
    }

    override fun initViews() {
        setPresenter(WeatherChartPresenter(deviceId, this))
    }

    fun loadRainfall(deviceId: String?) {
        // The placeholder is set and the unit hidden before the request, so an empty or failed
        // response leaves "- -" with no unit.
        view!!.findViewById<TextView>(R.id.tv_rainfall).text = "- -"
        view!!.findViewById<TextView>(R.id.tv_rainfall_unit).visibility = View.GONE
        val today = Date()
        // Both bounds are in epoch seconds, so the query covers the start of the current month up
        // to now.
        val monthStart = TimeUtils.instance.getMonthStartSeconds(today)
        val now = System.currentTimeMillis() / 1000

        // The coroutine starts on Main, so the view updates after withContext are made on the UI
        // thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getRainfallStatistics(deviceId, monthStart, now).execute().body()!!
                }
                val datas = result.datas
                // A null or empty list leaves the placeholder, and only the first entry's value is
                // shown.
                if (!datas.isNullOrEmpty()){
                    val bean = datas[0]
                    view!!.findViewById<TextView>(R.id.tv_rainfall).text = NumberFormatUtil.formatSmart(bean.data)
                    view!!.findViewById<TextView>(R.id.tv_rainfall_unit).visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    fun setupRainfallView() {
        view!!.findViewById<FrameLayout>(R.id.fl_rainfall).visibility = View.VISIBLE

        val today = Date()
        val currentMonth = TimeUtils.instance.formatDate(today, getString(R.string.format_Year_to_month2))
        view!!.findViewById<TextView>(R.id.tv_date3).text = currentMonth

        loadRainfall(deviceId)

        // The statistics screen gets the same deviceId that was used for the monthly total.
        view!!.findViewById<FrameLayout>(R.id.fl_rainfall).setOnClickListener {
            start(
                FragmentStatisticsRainfall.newInstance(deviceId)
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRainfallView()
    }

}
