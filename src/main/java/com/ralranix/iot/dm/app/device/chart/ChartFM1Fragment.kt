/*
 * Shows four charts for one FM1 device, in the fixed order temperature, humidity, pressure and
 * light, plus two summary tiles for yesterday's sunshine and this month's accumulated temperature.
 * The base class passes raw data points to loadDaysData or loadHoursData. These parse the points,
 * build chart entries and max/min/average statistics, and store both in caches keyed first by
 * range and then by chart index 0 to 3. refreshChart later reads those caches for one range and
 * one chart. The summary tiles are filled by coroutines started from setupViews, which needs the
 * "deviceId" argument that newInstance sets.
 */
package com.ralranix.iot.dm.app.device.chart

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.TimeUtils
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.FM1BeanS
import com.ralranix.iot.dm.app.data.net.response.FM1BeanW
import com.ralranix.iot.dm.app.device.chart.temperature.FragmentTemperature
import com.github.mikephil.charting.data.Entry
import kotlinx.android.synthetic.main.layout_chart_device_fm1.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import java.util.Date

/**
 * The first type argument is one range's chart data (chart index to entries); the second is that
 * range's statistics (chart index to a max/min/average array).
 */
class ChartFM1Fragment : ChartBaseFragment<SparseArray<List<Entry>>, SparseArray<DoubleArray>>() {
    /**
     * 重载日数据
     */
    override fun loadDaysData(range: Int, dataPoints: List<DataPointBean>) {
        // The Ch point lists hold averages for the chart lines, while the matching DoubleArray
        // lists keep each point's raw max, min and average, so the overall statistics are computed
        // from the unrounded triples.
        val temps = ArrayList<ChartPoint>()
        val hums = ArrayList<ChartPoint>()
        val pres = ArrayList<ChartPoint>()
        val lights = ArrayList<ChartPoint>()
        val tempLis = ArrayList<DoubleArray>()
        val humLis = ArrayList<DoubleArray>()
        val preLis = ArrayList<DoubleArray>()
        val lightLis = ArrayList<DoubleArray>()
        // Points that fail to parse or carry no data are skipped, so a series can be shorter than
        // dataPoints or even empty.
        dataPoints.forEach { dataPoint ->
            val abstractData = DeviceHelper.toAbstractData(
                    dataPoint,
                    FM1BeanS::class.java
            ) ?: return@forEach
            val d = abstractData.data ?: return@forEach
            val createdAt = abstractData.created_at
            d.temperature?.let {
                // A sensor counts only when all three values are present; for example, max 25.3,
                // min 18.1 and average 21.67 add a chart point from the rounded average and the
                // triple (25.3, 18.1, 21.67).
                if (it.max != null && it.min != null && it.average != null) {
                    temps.add(ChartPoint(createdAt, NumberFormatUtil.roundToOneDecimal(it.average as Double)))
                    tempLis.add(doubleArrayOf(it.max as Double, it.min as Double, it.average as Double))
                }
            }
            d.humidity?.let {
                if (it.max != null && it.min != null && it.average != null) {

                    hums.add(ChartPoint(createdAt, NumberFormatUtil.roundToOneDecimal(it.average as Double)))
                    humLis.add(doubleArrayOf(it.max as Double, it.min as Double, it.average as Double))
                }
            }
            d.pressure?.let {
                if (it.max != null && it.min != null && it.average != null) {
                    pres.add(ChartPoint(createdAt, NumberFormatUtil.roundToOneDecimal(it.average as Double)))
                    preLis.add(doubleArrayOf(it.max as Double, it.min as Double, it.average as Double))
                }
            }
            d.illumination?.let {
                if (it.max != null && it.min != null && it.average != null) {
                    lights.add(ChartPoint(createdAt, NumberFormatUtil.roundToOneDecimal(it.average as Double)))
                    lightLis.add(doubleArrayOf(it.max as Double, it.min as Double, it.average as Double))
                }
            }
        }
        // Keys 0 to 3 must follow the order of getTitles, getColors and units, because
        // refreshChart looks a chart up by this index.
        val lists = SparseArray<List<Entry>>().apply {
            put(0, convertToDayEntries(temps))
            put(1, convertToDayEntries(hums))
            put(2, convertToDayEntries(pres))
            put(3, convertToDayEntries(lights))
        }
        // Both caches are written under the same range, so refreshChart finds matching chart and
        // statistics; a reload replaces the earlier entry for that range.
        cacheChartData.put(range, lists)
        cacheMaxMinAvgData.put(range, SparseArray<DoubleArray>().apply {
            put(0, computeMaxMinAvgFromArrays(tempLis))
            put(1, computeMaxMinAvgFromArrays(humLis))
            put(2, computeMaxMinAvgFromArrays(preLis))
            put(3, computeMaxMinAvgFromArrays(lightLis))
        })
    }

    /**
     * 重载小时数据
     */
    override fun loadHoursData(range: Int, dataPoints: List<DataPointBean>) {
        val temps = ArrayList<ChartPoint>()
        val hums = ArrayList<ChartPoint>()
        val pres = ArrayList<ChartPoint>()
        val lights = ArrayList<ChartPoint>()
        // Each hourly point carries a single value per sensor, so every non-null value becomes a
        // chart point and the statistics are computed from those points.
        dataPoints.forEach { dataPoint ->
            val abstractData = DeviceHelper.toAbstractData(
                    dataPoint,
                    FM1BeanW::class.java
            ) ?: return@forEach
            val d = abstractData.data ?: return@forEach
            val createdAt = abstractData.created_at
            d.temperature?.let { temps.add(ChartPoint(createdAt, it)) }
            d.humidity?.let { hums.add(ChartPoint(createdAt, it)) }
            d.pressure?.let { pres.add(ChartPoint(createdAt, it as Double)) }
            d.illumination?.let { lights.add(ChartPoint(createdAt, it)) }
        }
        val lists = SparseArray<List<Entry>>().apply {
            put(0, convertToHourlyEntries(temps))
            put(1, convertToHourlyEntries(hums))
            put(2, convertToHourlyEntries(pres))
            put(3, convertToHourlyEntries(lights))
        }
        cacheChartData.put(range, lists)
        cacheMaxMinAvgData.put(range, SparseArray<DoubleArray>().apply {
            put(0, computeMaxMinAvg(temps))
            put(1, computeMaxMinAvg(hums))
            put(2, computeMaxMinAvg(pres))
            put(3, computeMaxMinAvg(lights))
        })
    }

    /**
     * 重载刷新图表
     */
    override fun refreshChart(range: Int, chartIndex: Int) {
        // A missing range, a missing chart index and an empty list all take the same path:
        // setNoDataVisible(false) is called and nothing is drawn.
        val chartData = cacheChartData[range]
        chartData?.let { lists ->
            lists[chartIndex]?.takeIf { it.isNotEmpty() }
                    ?.let {
                        // True is passed only when there are entries to draw; the statistics can
                        // still be null if the statistics cache has no entry for this range.
                        setNoDataVisible(true)
                        drawChart(it)
                        showStatistics(cacheMaxMinAvgData[range]?.get(chartIndex))
                    } ?: run {
                setNoDataVisible(false)
            }
        } ?: run {
            setNoDataVisible(false)
        }
    }

    /**
     * Units in chart order: temperature, humidity, pressure, light.
     */
    private val units = arrayOf("℃", "%", "hPa", "Lux")

    override fun getUnit(): String =
        units[selectedRange]

    override fun getTitles(): List<String> =
        listOf(
                getString(R.string.temperature),
                getString(R.string.humidity),
                getString(R.string.air_Pressure),
                getString(R.string.light_Intensity)
        )

    /**
     * Colors are #AARRGGBB strings with one per chart in title order; the 40 alpha prefix makes
     * the fills translucent.
     */
    override fun getFillColors(): List<String> =
        listOf("#40cee6fe", "#40ffefea", "#40e5e1fd", "#40facfd6")
    override fun getColors(): List<String> =
        listOf("#569aff", "#ff9976", "#9d8df6", "#ff5872")

    override fun getLayoutId(): Int =
        R.layout.layout_chart_device_fm1

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The synthetic layout views exist only after super.onViewCreated, so setupViews must run
        // after it.
        setupViews()
    }

    private fun setupViews() {
        val now = Date()
        // The first label shows yesterday's date, which is the day loadSunlightTime fetches; the
        // second shows the current year and month, matching the month-to-date accumulated
        // temperature.
        val yesterday = TimeUtils.daysAgo(1)
        val rangeDateText = TimeUtils.formatDate(yesterday, getString(R.string.format_Year_to_day))
        val nowYearText =
                TimeUtils.formatDate(now, getString(R.string.format_Year_to_month2))
        tv_date1.text = rangeDateText
        tv_date2.text = nowYearText
        // Throws if the fragment was not built through newInstance or the argument is missing.
        val deviceId = arguments!!.getString("deviceId")!!
        loadSunlightTime(deviceId)
        loadAccumulatedTemperature(deviceId)
        // The parentFragment must be a SupportFragment, because the detail screens are pushed onto
        // its stack.
        fl_sunlight_time
            .setOnClickListener {
                (parentFragment as SupportFragment).start(
                    FragmentMonthIlluminationTime.newInstance(deviceId)
                )
            }
        fl_accumulated_temperature
            .setOnClickListener {
                (parentFragment as SupportFragment).start(FragmentTemperature().apply { this.deviceId = deviceId })
            }
    }

    /**
     * 加载昨天日照时间
     */
    private fun loadSunlightTime(deviceId: String) {
        val yesterday = TimeUtils.daysAgo(1)
        // The start and end seconds span all of yesterday.
        val startSeconds = TimeUtils.getDayStartSeconds(yesterday)
        val endSeconds = TimeUtils.getDayEndSeconds(yesterday)
        // The request runs on IO and its result is applied on Main. Any failure, including a null
        // body hitting !!, is caught and only printed, leaving the tile unchanged.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    CloudApiClient.api.getPublicDataPoints(
                            deviceId,
                            startSeconds,
                            endSeconds,
                            0,
                            200,
                            "desc"
                    ).execute().body()!!
                }
                // The request asks for up to 200 points in "desc" order, but only the first point
                // returned is read.
                response.datapoints?.let { dataPoints ->
                    if (dataPoints.isNotEmpty()) {
                        val abstractData = DeviceHelper.toAbstractData(
                                dataPoints[0],
                                FM1BeanS::class.java
                        )
                        val value = (abstractData.data as FM1BeanS).sunshine
                        if (value != null) {
                            // The sunshine value is divided by 3600, so 9000 becomes 2.5 before
                            // formatting; the unit label appears only once a value is shown.
                            val hours = NumberFormatUtil.formatSmart(value / 3600.0)
                            tv_sunlight_unit.visibility = View.VISIBLE
                            tv_sunlight.text = hours
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 加载积温
     */
    private fun loadAccumulatedTemperature(deviceId: String) {
        // The placeholder text and the hidden unit remain if the request fails or returns no
        // entries.
        tv_temperature.text = "- -"
        tv_temperature_unit.visibility = View.GONE
        val now = Date()
        // The range runs from the start of the current month to the end of today.
        val startSeconds = TimeUtils.getMonthStartSeconds(now)
        val endSeconds = TimeUtils.getDayEndSeconds(now)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    CloudApiClient.api.getAccumulateStatistics(
                        deviceId,
                        startSeconds,
                        endSeconds
                    ).execute().body()!!
                }
                val data = response.datas
                if (!data.isNullOrEmpty()) {
                    var sum = 0.0
                    // The entries are summed; for example, 3.5, 4.0 and 2.5 give 10.0.
                    data.forEach { sum += it.data }
                    tv_temperature.text = NumberFormatUtil.formatSmart(sum)
                    tv_temperature_unit.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    companion object {

        /**
         * Stores deviceId under the key setupViews reads; creating the fragment any other way
         * makes setupViews throw.
         */
        fun newInstance(deviceId: String): ChartFM1Fragment {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            val fragment = ChartFM1Fragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * Empty caches for the base class, keyed by range, each holding a map from chart index to
     * data.
     */
    override fun createChartCache() = SparseArray<SparseArray<List<Entry>>>()

    override fun createMaxMinAvgCache() = SparseArray<SparseArray<DoubleArray>>()
}
