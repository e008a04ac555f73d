/*
 * Builds the chart screen for one device with six sensor tabs and three summary cards: yesterday's
 * sunshine hours, this month's accumulated temperature and this month's rainfall. The base
 * fragment receives the tab titles and units, and a presenter is attached for the chart data. Once
 * the view exists, each card is filled by its own coroutine that fetches on the IO dispatcher and
 * writes the text on the Main dispatcher. If a request fails or returns nothing, the card keeps
 * its initial text. Tapping a card opens a detail screen for the same deviceId.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.device.DeviceHelper
import app.chart.presenter.SensorChartPresenter2
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.TimeUtils
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.net.response.XSWSTABeanS
import com.ralranix.iot.dm.app.device.chart.FragmentMonthIlluminationTime
import com.ralranix.iot.dm.app.device.chart.FragmentStatisticsRainfall
import com.ralranix.iot.dm.app.device.chart.temperature.FragmentTemperature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class ChartFragmentXSWSTAv3 : ChartBaseFragmentV3()  {


    override fun getTabTitles(): List<String> =
        listOf(getString(R.string.temperature),getString(R.string.humidity), getString(R.string.rainfall),
            getString(R.string.wind_Speed), getString(R.string.air_Pressure),
            getString(R.string.light_Intensity))


    /**
     * Each index matches the title at the same position in getTabTitles. On the rainfall tab, a
     * dateIndex of 0 gives "mm/h" and any larger index gives "mm".
     */
    override fun getUnit(): String = when (tabPosition) {
        0 -> "℃"
        1 -> "%"
        2 -> if (dateIndex > 0) "mm" else "mm/h"
        3 -> "m/s"
        4 -> "hPa"//百帕"
        5 -> "Lux"
        else -> ""
    }


    /**
     * Passes this fragment to the presenter as its view, together with the current deviceId.
     */
    override fun initViews() {
        setPresenter(SensorChartPresenter2(deviceId, this))
    }

    /**
     * The range runs from the start of the current month to the end of today. Every returned value
     * is added up, so values 3.5, 4.0 and 2.5 show as 10.0 after formatSmart. The card shows "- -"
     * with its unit hidden until a non-empty result arrives.
     */
    fun getAccumulatedTemperature(deviceId: String) {
        // 设置初始值
        requireView().findViewById<TextView>(R.id.tv_temperature).text = "- -"
        requireView().findViewById<TextView>(R.id.tv_temperature_unit)
            .visibility = View.GONE

        val now = Date()
        val monthStartSeconds = TimeUtils.getMonthStartSeconds(now)
        val todayEndSeconds = TimeUtils.getDayEndSeconds(now)

        // The network call runs inside withContext(IO), so the requireView lookups after it run on
        // the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val body = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getAccumulateStatistics(
                        deviceId, monthStartSeconds, todayEndSeconds
                    ).execute().body()!!
                }
                if (body.datas.isNullOrEmpty()) return@launch

                var sum = 0.0
                for (data in body.datas) sum += data.data

                requireView().findViewById<TextView>(R.id.tv_temperature).text = NumberFormatUtil.formatSmart(sum)
                requireView().findViewById<TextView>(R.id.tv_temperature_unit)
                    .visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Unlike the temperature card, only the first returned element is shown and nothing is summed.
     */
    fun getRainfall(deviceId: String) {

        // 设置初始值
        requireView().findViewById<TextView>(R.id.tv_rainfall).text = "- -"
        requireView().findViewById<TextView>(R.id.tv_rainfall_unit)
            .visibility = View.GONE

        val now = Date()
        val monthStartSeconds = TimeUtils.getMonthStartSeconds(now)
        // The range ends at the current moment, not at the end of the day. Dividing milliseconds
        // by 1000 gives epoch seconds, so 1700000000123 becomes 1700000000.
        val monthEndSeconds = System.currentTimeMillis() / 1000

        GlobalScope.launch(Dispatchers.Main) {
            try {
                val body = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getRainfallStatistics(
                        deviceId, monthStartSeconds, monthEndSeconds
                    ).execute().body()!!
                }
                if (body.datas.isNullOrEmpty()) return@launch

                val data = body.datas[0].data
                requireView().findViewById<TextView>(R.id.tv_rainfall).text = NumberFormatUtil.formatSmart(data)
                requireView().findViewById<TextView>(R.id.tv_rainfall_unit)
                    .visibility = View.VISIBLE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


    }

    /**
     * The three cards are made visible before their fetches start. Click listeners are attached
     * after the fetches are launched, so they do not wait for any data.
     */
    fun setupViews() {


        requireView().findViewById<FrameLayout>(R.id.fl_sunlight).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.fl_temperature).visibility= View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.fl_rainfall).visibility = View.VISIBLE


        val today = Date()
        val yesterday = TimeUtils.daysAgo(1)
        // The first card is labelled with yesterday's date, and the other two share the current
        // month's label.
        val dateStrY = TimeUtils.formatDate(yesterday, getString(R.string.format_Year_to_day))
        val dateStrM = TimeUtils.formatDate(today, getString(R.string.format_Year_to_month2))

        requireView().findViewById<TextView>(R.id.tv_date1).text = dateStrY
        requireView().findViewById<TextView>(R.id.tv_date2).text = dateStrM
        requireView().findViewById<TextView>(R.id.tv_date3).text = dateStrM

        sunlightTime(deviceId)
        getAccumulatedTemperature(deviceId)
        getRainfall(deviceId)
        requireView().findViewById<FrameLayout>(R.id.fl_sunlight).apply{
            setOnClickListener {
                start(FragmentMonthIlluminationTime.newInstance(deviceId))
            }
        }
        requireView().findViewById<FrameLayout>(R.id.fl_temperature).apply{
            setOnClickListener {
                // The temperature detail fragment gets deviceId by property assignment, while the
                // other two detail screens use newInstance.
                val fragment= FragmentTemperature().apply {
                    this.deviceId=this@ChartFragmentXSWSTAv3.deviceId
                }
                start(fragment)
            }
        }
        requireView().findViewById<FrameLayout>(R.id.fl_rainfall).apply {
            setOnClickListener {
                start(FragmentStatisticsRainfall.newInstance(deviceId))
            }
        }
    }

    /**
     * Asks for up to 200 of yesterday's data points from offset 0 with "desc" ordering, and reads
     * only the first one returned. Unlike the other cards, no placeholder is set, so the layout's
     * own text stays unless sunshine is present.
     */
    fun sunlightTime(deviceId: String) {
        val now = TimeUtils.daysAgo(1)
        val startOfDay = TimeUtils.getDayStartSeconds(now)
        val endOfDay = TimeUtils.getDayEndSeconds(now)

        GlobalScope.launch(Dispatchers.Main) {
            try {

                val body = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getPublicDataPoints(
                        deviceId,
                        startOfDay,
                        endOfDay,
                        0, 200, "desc"
                    ).execute().body()!!
                }
                if (body.datapoints.isNullOrEmpty()) return@launch

                // 获取日照数据
                val point = body.datapoints[0]
                // !! throws when the converted data is null, and the catch only prints the error.
                val sunLight = (DeviceHelper.toAbstractData(point, XSWSTABeanS::class.java).data)!!

                sunLight.sunshine?.let {
                    // The value is cast to Double and read as seconds, so 27000 becomes 7.5 hours.
                    // A value of any other type makes the cast throw, which is caught below.
                    val hours = (it as Double) / 3600.0
                    val formattedHours = NumberFormatUtil.formatSmart(hours)

                    requireView().findViewById<TextView>(R.id.tv_sunlight_unit).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_sunlight).text = formattedHours
                }
            }
            catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * setupViews runs after super.onViewCreated, so requireView returns the created view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }


}
