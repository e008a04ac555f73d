/*
 * Charts a weather-station device with six fixed series (temperature, humidity, rainfall, wind
 * speed, pressure, illumination) plus one series per external sensor from config, and shows three
 * summary tiles. onCreate sets the device and sensor list; the title, color, unit and loading
 * methods all read them, so none of these may run before it. loadDaysData and loadHoursData split
 * data points by series index and store chart entries and statistics in caches keyed by range,
 * which refreshChart later reads. setupViews runs once the view exists. It fills the date labels
 * and starts three background requests, and each request updates its own tile.
 */
package com.ralranix.iot.dm.app.device.chart

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.TimeUtils
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.Day30Bean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.ExternalSensorBean
import com.ralranix.iot.dm.app.data.net.response.XSWSTABeanS
import com.ralranix.iot.dm.app.device.chart.temperature.FragmentTemperature
import com.github.mikephil.charting.data.Entry
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import java.util.Date

/**
 * For each range, the first type argument maps series index to chart entries and the second maps
 * series index to a statistics array.
 */
class ChartXSWSTAFragment : ChartBaseFragment<SparseArray<List<Entry>>, SparseArray<DoubleArray>>() {

    /**
     * Set in onCreate from the fragment arguments; its id is passed to all three tile loaders and
     * to the detail screens.
     */
    lateinit var mDevice: DeviceBean
    /**
     * External sensor at position j becomes series j + 6, and its data is read under the key j as
     * a string.
     */
    lateinit var mSensorList: ArrayList<ExternalSensorBean>

    /**
     * The list order fixes series indices 0 to 5 for every other method. The list is rebuilt on
     * each call, so its size is 6 plus the sensor count: two sensors give 8 series.
     */
    override fun getTitles() = arrayListOf(
        getString(R.string.temperature),
        getString(R.string.humidity),
        getString(R.string.rainfall),
        getString(R.string.wind_Speed),
        getString(R.string.air_Pressure),
        getString(R.string.light_Intensity)
    ).apply {
        mSensorList.forEach { add(it.name) }
    }

    /**
     * selectedRange acts as a series index here. With two sensors, a value of 7 reads the unit of
     * mSensorList[1].
     */
    override fun getUnit() = when (selectedRange) {
        0 -> "\u2103"
        1 -> "%"
        // Rainfall shows "mm" only when chartPosition is 2, otherwise "mm/h".
        2 -> if (chartPosition == 2) "mm" else "mm/h"
        3 -> "m/s"
        4 -> "hPa"
        5 -> "Lux"
        // external sensors follow the six built-in series
        else -> DeviceHelper.getUnitSymbol(mSensorList[selectedRange - 6].type)
    }

    /**
     * Must stay index-aligned with getTitles; every external sensor gets the same blue line and
     * fill.
     */
    override fun getColors() = arrayListOf("#569aff", "#ff9976", "#569aff", "#ff9976", "#9d8df6", "#ff5872")
        .apply { mSensorList.forEach { add("#569aff") } }

    override fun getFillColors() = arrayListOf("#40cee6fe", "#40ffefea", "#40cee6fe", "#40ffefea", "#40e5e1fd", "#40facfd6")
        .apply { mSensorList.forEach { add("#40cee6fe") } }

    /**
     * Outer key is the range and inner key is the series index; both loaders write here and
     * refreshChart reads.
     */
    override fun createChartCache() = SparseArray<SparseArray<List<Entry>>>()

    override fun createMaxMinAvgCache() = SparseArray<SparseArray<DoubleArray>>()


    /**
     * Daily path: each value is converted to Day30Bean, and a series gets a point only when its
     * required fields are non-null. A partial entry is skipped for that series alone. The chart
     * shows the average rounded to one decimal, while max, min and average go to the statistics
     * list.
     */
    override fun loadDaysData(range: Int, dataPoints: List<DataPointBean>) {
        val chartAll = SparseArray<ArrayList<ChartPoint>>()
        val mmaAll = SparseArray<ArrayList<DoubleArray>>()
        // Pre-filling one list per series keeps chartAll[i] and mmaAll[i] non-null below, even for
        // series with no data.
        val size = getTitles().size
        for (i in 0 until size) {
            chartAll.put(i, arrayListOf())
            mmaAll.put(i, arrayListOf())
        }
        for (item in dataPoints) {
            item.data?.let {
                val time = item.created_at
                it["temperature"]?.let { value ->
                    val bean = DeviceHelper.convertValue(value, Day30Bean::class.java)
                    if (bean?.max != null && bean.min != null && bean.average != null) {
                        chartAll[0].add(ChartPoint(time, NumberFormatUtil.roundToOneDecimal(bean.average)))
                        mmaAll[0].add(doubleArrayOf(bean.max, bean.min, bean.average))
                    }
                }
                it["humidity"]?.let { value ->
                    val bean = DeviceHelper.convertValue(value, Day30Bean::class.java)
                    if (bean?.max != null && bean.min != null && bean.average != null) {
                        chartAll[1].add(ChartPoint(time, NumberFormatUtil.roundToOneDecimal(bean.average)))
                        mmaAll[1].add(doubleArrayOf(bean.max, bean.min, bean.average))
                    }
                }
                it["rainfall"]?.let { value ->
                    val bean = DeviceHelper.convertValue(value, Day30Bean::class.java)
                    // Rainfall needs only max and min and charts their difference unrounded,
                    // storing it as max, min and average alike: max 12.4 and min 10.0 give 2.4
                    // three times.
                    if (bean?.max != null && bean.min != null) {
                        val diff = bean.max - bean.min
                        chartAll[2].add(ChartPoint(time, diff))
                        mmaAll[2].add(doubleArrayOf(diff, diff, diff))
                    }
                }
                it["wind_speed"]?.let { value ->
                    val bean = DeviceHelper.convertValue(value, Day30Bean::class.java)
                    if (bean!!.max != null && bean.min != null && bean.average != null) {
                        chartAll[3].add(ChartPoint(time, NumberFormatUtil.roundToOneDecimal(bean.average)))
                        mmaAll[3].add(doubleArrayOf(bean.max as Double, bean.min, bean.average))
                    }
                }
                it["pressure"]?.let { value ->
                    val bean = DeviceHelper.convertValue(value, Day30Bean::class.java)
                    if (bean?.max != null && bean.min != null && bean.average != null) {
                        chartAll[4].add(ChartPoint(time, NumberFormatUtil.roundToOneDecimal(bean.average)))
                        mmaAll[4].add(doubleArrayOf(bean.max, bean.min, bean.average))
                    }
                }
                it["illumination"]?.let { value ->
                    val bean = DeviceHelper.convertValue(value, Day30Bean::class.java)
                    if (bean?.max != null && bean.min != null && bean.average != null) {
                        chartAll[5].add(ChartPoint(time, NumberFormatUtil.roundToOneDecimal(bean.average)))
                        mmaAll[5].add(doubleArrayOf(bean.max, bean.min, bean.average))
                    }
                }
                // Sensor j is read from key "j", so key "1" feeds series 7.
                for (j in mSensorList.indices) {
                    it[j.toString()]?.let { value ->
                        val bean = DeviceHelper.convertValue(value, Day30Bean::class.java)
                        if (bean?.max != null && bean.min != null && bean.average != null) {
                            chartAll[j + 6].add(ChartPoint(time, NumberFormatUtil.roundToOneDecimal(bean.average)))
                            mmaAll[j + 6].add(doubleArrayOf(bean.max, bean.min, bean.average))
                        }
                    }
                }
            }
        }
        val result = SparseArray<List<Entry>>()
        val resultMaxMin = SparseArray<DoubleArray>()
        // Every series index gets an entry even when empty, which lets refreshChart tell an empty
        // series from an uncached range.
        for (i in 0 until size) {
            val points = chartAll[i]
            val entries = convertToDayEntries(points)
            val stats = mmaAll[i]
            val maxMinAvg = computeMaxMinAvgFromArrays(stats)
            result.put(i, entries)
            resultMaxMin.put(i, maxMinAvg)
        }
        // Replaces any earlier data cached for this range.
        cacheChartData.put(range, result)
        cacheMaxMinAvgData.put(range, resultMaxMin)
    }

    /**
     * Hourly path charts raw values without rounding. Every present value must already be a
     * Double, or the cast throws, and nothing here catches it. Statistics come from the points
     * themselves, not from stored max/min/avg arrays.
     */
    override fun loadHoursData(range: Int, dataPoints: List<DataPointBean>) {
        val map = SparseArray<ArrayList<ChartPoint>>()
        val size = getTitles().size
        for (i in 0 until size) {
            map.put(i, ArrayList())
        }
        for (p in dataPoints) {
            val now = p.created_at
            p.data?.let {
                it["temperature"]?.let {
                    map[0].add(ChartPoint(now, it as Double))
                }
                it["humidity"]?.let {
                    map[1].add(ChartPoint(now, it as Double))
                }
                it["rainfall"]?.let {
                    map[2].add(ChartPoint(now, it as Double))
                }
                it["wind_speed"]?.let {
                    map[3].add(ChartPoint(now, it as Double))
                }
                it["pressure"]?.let {
                    map[4].add(ChartPoint(now, it as Double))
                }
                it["illumination"]?.let {
                    map[5].add(ChartPoint(now, it as Double))
                }
                for (i in mSensorList.indices) {
                    it[i.toString()]?.let { value ->
                        map[i + 6].add(ChartPoint(now, value as Double))
                    }
                }
            }
        }

        // Stores results the same way as the daily path, replacing the earlier cache for this
        // range.
        SparseArray<List<Entry>>().also {
            val resultMaxMin = SparseArray<DoubleArray>()
            for (i in 0 until size) {
                val item = map[i]
                val entries = convertToHourlyEntries(item)
                val maxMinAvg = computeMaxMinAvg(item)
                it.put(i, entries)
                resultMaxMin.put(i, maxMinAvg)
            }
            cacheChartData.put(range, it)
            cacheMaxMinAvgData.put(range, resultMaxMin)
        }
    }

    /**
     * With no cache for the range, or an empty series, it calls setNoDataVisible(false) and draws
     * nothing. Otherwise it passes true, draws, and shows statistics, which may be null if none
     * were cached for that series.
     */
    override fun refreshChart(range: Int, chartPosition: Int) {
        val chartMap = cacheChartData.get(range)
        if (chartMap == null) {
            setNoDataVisible(false)
        } else {
            val chartData = chartMap.get(chartPosition)
            if (chartData == null || chartData.isEmpty()) {
                setNoDataVisible(false)
                return
            }
            setNoDataVisible(true)
            drawChart(chartData)
            showStatistics(cacheMaxMinAvgData.get(range)?.get(chartPosition))
        }
    }

    /**
     * Needs both the view and mDevice, so it runs from onViewCreated. The sunlight tile is
     * labelled with yesterday, and the other two tiles with the current month.
     */
    private fun setupViews() {
        val today = Date()
        val yesterday = TimeUtils.instance.daysAgo(1)
        val yesterdayStr = TimeUtils.instance.formatDate(yesterday, getString(R.string.format_Year_to_day))
        val monthStr = TimeUtils.instance.formatDate(today, getString(R.string.format_Year_to_month2))
        view!!.findViewById<TextView>(R.id.tv_date1).text = yesterdayStr
        view!!.findViewById<TextView>(R.id.tv_date2).text = monthStr
        view!!.findViewById<TextView>(R.id.tv_date3).text = monthStr

        val deviceId = mDevice.id

        // The three requests run concurrently and finish in any order.
        loadSunlightTime(deviceId)
        loadAccumulatedTemperature(deviceId)
        loadRainfall(deviceId)

        // Each tile opens its detail screen through the parent fragment, which must be a
        // SupportFragment.
        view!!.findViewById<FrameLayout>(R.id.fl_sunlight).setOnClickListener {
            (parentFragment as SupportFragment).start(
                FragmentMonthIlluminationTime.newInstance(deviceId)
            )
        }
        view!!.findViewById<FrameLayout>(R.id.fl_temperature).setOnClickListener {
            (parentFragment as SupportFragment).start(FragmentTemperature().apply {
                this.deviceId = deviceId
            })
        }
        view!!.findViewById<FrameLayout>(R.id.fl_rainfall).setOnClickListener {
            (parentFragment as SupportFragment).start(
                FragmentStatisticsRainfall.newInstance(deviceId)
            )
        }
    }

    /**
     * Requests yesterday's points between that day's start and end seconds, at most 200 in "desc"
     * order, and reads only the first point returned. The unit label stays hidden unless that
     * point carries a sunshine value.
     */
    private fun loadSunlightTime(deviceId: String) {
        val yesterday = TimeUtils.instance.daysAgo(1)
        val start = TimeUtils.instance.getDayStartSeconds(yesterday)
        val end = TimeUtils.instance.getDayEndSeconds(yesterday)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val resp = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getPublicDataPoints(
                        deviceId, start, end, 0, 200, "desc"
                    ).execute().body()!!
                }
                val data = resp.datapoints
                if (!data.isNullOrEmpty()) {
                    val adpd = DeviceHelper.toAbstractData(data[0], XSWSTABeanS::class.java)
                    val pd = adpd.data as XSWSTABeanS
                    if (pd.sunshine != null) {
                        val sunshine = pd.sunshine as Double
                        // Divides by 3600, so 27000 becomes 7.5.
                        val hours = sunshine / 3600.0
                        val display = NumberFormatUtil.formatSmart(hours)
                        view!!.findViewById<TextView>(R.id.tv_sunlight_unit).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tv_sunlight).text = display
                    }
                }
            } catch (e: Exception) {
                // Any failure, including a null response body hitting the non-null assertion, is
                // printed and leaves the tile as it was.
                e.printStackTrace()
            }
        }
    }

    private fun loadAccumulatedTemperature(deviceId: String) {
        // Resets the tile to the placeholder first, so an empty or failed response leaves "- -"
        // with the unit hidden.
        view!!.findViewById<TextView>(R.id.tv_temperature).text = "- -"
        view!!.findViewById<TextView>(R.id.tv_temperature_unit).visibility = View.GONE
        val today = Date()
        val monthStart = TimeUtils.instance.getMonthStartSeconds(today)
        val monthEnd = TimeUtils.instance.getDayEndSeconds(today)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val resp = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getAccumulateStatistics(
                        deviceId, monthStart, monthEnd
                    ).execute().body()!!
                }
                val data = resp.datas
                if (data.isNullOrEmpty()) {
                    return@launch
                }
                // Sums every returned entry: 12.5 and 13.0 give 25.5.
                var total = 0.0
                data.forEach {
                    total += it.data
                }
                view!!.findViewById<TextView>(R.id.tv_temperature).text = NumberFormatUtil.formatSmart(total)
                view!!.findViewById<TextView>(R.id.tv_temperature_unit).visibility = View.VISIBLE
            } catch (e: Exception) {
                // Failures are printed and leave the placeholder in place.
                e.printStackTrace()
            }
        }
    }

    private fun loadRainfall(deviceId: String) {
        // The same placeholder reset as the temperature tile, for the same reason.
        view!!.findViewById<TextView>(R.id.tv_rainfall).text = "- -"
        view!!.findViewById<TextView>(R.id.tv_rainfall_unit).visibility = View.GONE
        val today = Date()
        val monthStart = TimeUtils.instance.getMonthStartSeconds(today)
        // The range ends at the current time in seconds, not at the end of today as in the
        // temperature request.
        val monthEnd = System.currentTimeMillis() / 1000
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val resp = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getRainfallStatistics(
                        deviceId, monthStart, monthEnd
                    ).execute().body()!!
                }
                val data = resp.datas
                if (data.isNullOrEmpty()) {
                    return@launch
                }
                // Only the first entry is shown; any further entries are ignored.
                val rainfall = data[0].data
                view!!.findViewById<TextView>(R.id.tv_rainfall).text = NumberFormatUtil.formatSmart(rainfall)
                view!!.findViewById<TextView>(R.id.tv_rainfall_unit).visibility = View.VISIBLE
            } catch (e: Exception) {
                // Failures are printed and leave the placeholder in place.
                e.printStackTrace()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The "device" key must match the one onCreate reads.
         */
        fun newInstance(device: DeviceBean) = ChartXSWSTAFragment().apply {
            arguments = Bundle().apply {
                putSerializable("device", device)
            }
        }
    }

    override fun getLayoutId() = R.layout.layout_chart_device_xswsta

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Throws if the arguments lack a device. This runs before onViewCreated, so setupViews
        // always finds mDevice set.
        mDevice = arguments!!.getSerializable("device")!! as DeviceBean
        // A missing config entry gives an empty list, leaving only the six built-in series.
        mSensorList = configSetting.fetchAs("ext_sensor", object : TypeToken<ArrayList<ExternalSensorBean>>() {}) ?: arrayListOf()
    }
}
