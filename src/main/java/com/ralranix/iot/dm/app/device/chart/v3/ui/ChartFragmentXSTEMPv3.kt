/*
 * Shows a three-tab chart for temperature, humidity and light intensity, plus two summary tiles:
 * yesterday's sunshine duration and this month's accumulated temperature. After the view is
 * created, initViews3 reveals both tiles and fills in their date labels. It then starts two
 * coroutines that fetch cloud data on the IO dispatcher and write the results back on the main
 * thread. Tapping a tile opens a detail fragment. The chart data comes from
 * WeatherChartPresenter3, which is bound to the device id in initViews.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.chart.presenter.WeatherChartPresenter3
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.TimeUtils
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.net.response.XSWSTABeanS
import com.ralranix.iot.dm.app.device.chart.FragmentMonthIlluminationTime
import com.ralranix.iot.dm.app.device.chart.temperature.FragmentTemperature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Date

class ChartFragmentXSTEMPv3 : ChartBaseFragmentV3() {

    /**
     * The tab index maps to the same order as getTabTitles, and any other index gives an empty
     * unit.
     */
    override fun getUnit(): String = when (tabPosition) {
            0 -> "℃"
            1 -> "%"
            2 -> "Lux"
            else -> ""
        }

    override fun getTabTitles(): List<String> = listOf(getString(R.string.temperature), getString(R.string.humidity), getString(R.string.light_Intensity))

    override fun initViews() {
        setPresenter(WeatherChartPresenter3(deviceId, this))
    }

    //获取累积温度(气温统计)
    fun loadAccumulatedTemperature(deviceId: String) {
        //根据设备id查询累积温度接口
        requireView().findViewById<TextView>(R.id.tv_temperature).text = "- -"
        // The placeholder stays and the unit stays hidden unless a non-empty result arrives, so a
        // failure or an empty list leaves the tile showing "- -".
        requireView().findViewById<TextView>(R.id.tv_temperature_unit).visibility = View.GONE
        val now = Date()
        // The range runs from the start of the current month to the end of today, both in seconds.
        val start = TimeUtils.getMonthStartSeconds(now)
        val end = TimeUtils.getDayEndSeconds(now)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val bean = withContext(Dispatchers.IO) {
                    // An empty body makes the !! throw, which the catch below absorbs.
                    CloudApiClient.instance.api.getAccumulateStatistics(deviceId, start, end).execute().body()!!
                }
                bean.datas?.let {
                    if (it.isNotEmpty()) {
                        var count = 0.0
                        it.iterator().forEach {
                            // Sums every entry's value, so entries 12.5 and 13.0 show as 25.5.
                            count += it.data
                        }
                        requireView().findViewById<TextView>(R.id.tv_temperature).text = NumberFormatUtil.formatSmart(count)
                        requireView().findViewById<TextView>(R.id.tv_temperature_unit).visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun initViews3() {

        //日照
        val flSunlight = requireView().findViewById<FrameLayout>(R.id.fl_sunlight)
        flSunlight.visibility = View.VISIBLE
        //温度
        val flTemperature = requireView().findViewById<FrameLayout>(R.id.fl_temperature)
        flTemperature.visibility = View.VISIBLE

        val now = Date()
        val oneDayAgo = TimeUtils.daysAgo(1) //一天前
        val tvDate1 = TimeUtils.formatDate(oneDayAgo, getString(R.string.format_Year_to_day))
        // tv_date1 shows yesterday's date and tv_date2 shows only the current year and month.
        val tvDate2 = TimeUtils.formatDate(now, getString(R.string.format_Year_to_month2))
        //光照时间 结束日期
        requireView().findViewById<TextView>(R.id.tv_date1).text = tvDate1
        //统计气温 开始日期
        requireView().findViewById<TextView>(R.id.tv_date2).text = tvDate2

        //查询昨日日照时长
        loadSunlightTime(deviceId)

        //查询累积温度(气温统计)
        loadAccumulatedTemperature(deviceId)

        flSunlight.setOnClickListener {
            start(FragmentMonthIlluminationTime.newInstance(deviceId))
        }

        flTemperature.setOnClickListener {
            // The device id is set as a property here, while the sunshine detail receives it
            // through newInstance.
            start(FragmentTemperature().also {
                it.deviceId = deviceId
            })
        }
    }

    //查询昨日日照时长
    fun loadSunlightTime(deviceId:String){
        val oneDayAgo = TimeUtils.daysAgo(1) //一天前
        val start = TimeUtils.getDayStartSeconds(oneDayAgo)
        val end = TimeUtils.getDayEndSeconds(oneDayAgo)
        GlobalScope.launch(Dispatchers.Main) {
            try{
                val bean = withContext(Dispatchers.IO) {
                    // Asks for up to 200 points of yesterday in "desc" order, and only the first
                    // of them is read.
                    CloudApiClient.instance.api.getPublicDataPoints(deviceId, start, end, 0, 200, "desc").execute().body()!!
                }
                bean.datapoints?.let {
                    if (it.isNotEmpty()) {
                        val abData = DeviceHelper.toAbstractData(it[0], XSWSTABeanS::class.java)//日照时长
                        val data = abData.data!!
                        if (data.sunshine != null) {
                            // The value is divided by 3600 before display, so 7200 shows as 2.
                            val count = data.sunshine as Double
                            //日照
                            val res = NumberFormatUtil.formatSmart(count / 3600)
                            requireView().findViewById<TextView>(R.id.tv_sunlight_unit).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_sunlight).text = res
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after super so that requireView can find the layout's tiles.
        initViews3()
    }
}
