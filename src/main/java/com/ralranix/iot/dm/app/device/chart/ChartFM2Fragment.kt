/*
 * Charts four sensor metrics of one device: rainfall, wind speed, soil moisture and soil
 * temperature, keyed 0 to 3 in that order. loadHoursData parses raw readings and loadDaysData
 * parses daily aggregates. Each stores its chart entries and max/min/avg triples in the two
 * base-class caches under the same timestamp key. refreshChart later reads both caches by that
 * timestamp and a metric key. The fragment also shows a month-to-date rainfall figure fetched in
 * the background, and opens a rainfall statistics screen on tap.
 */
package com.ralranix.iot.dm.app.device.chart

import android.os.Bundle
import android.util.SparseArray
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.FM2BeanS
import com.ralranix.iot.dm.app.data.net.response.FM2BeanW
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import app.util.TimeUtils
import com.github.mikephil.charting.data.Entry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import java.util.Date

/**
 * The first type argument is the per-metric entry lists and the second is the per-metric
 * statistics arrays, both indexed by metric key 0 to 3.
 */
class ChartFM2Fragment : ChartBaseFragment<SparseArray<List<out Entry>>, SparseArray<DoubleArray>>() {
    /**
     * Positions line up with the metric keys, so index 0 styles rainfall and index 3 styles soil
     * temperature.
     */
    override fun getColors(): List<String> {
        return listOf(
            "#569aff",
            "#ff9976",
            "#9d8df6",
            "#ff5872"
        )
    }

    /**
     * Each eight-digit value carries an alpha byte before the RGB part, so the fills are
     * translucent versions of the line colours.
     */
    override fun getFillColors(): List<String> {
        return listOf(
            "#40cee6fe",
            "#40ffefea",
            "#40e5e1fd",
            "#40facfd6"
        )
    }

    override fun getTitles(): List<String> {
        return listOf(
            getString(R.string.rainfall),
            getString(R.string.wind_Speed),
            getString(R.string.soil_Moisture),
            getString(R.string.soil_Temperature)
        )
    }

    /**
     * The unit is picked by selectedRange. At 0 the result also depends on chartPosition, giving
     * "mm" when chartPosition is 2 and "mm/h" otherwise. Values outside 0 to 3 give an empty
     * string.
     */
    override fun getUnit(): String {
        return when (selectedRange) {
            0 -> if (chartPosition == 2) "mm" else "mm/h"
            1 -> "m/s"
            2 -> "%"
            3 -> "℃"
            else -> ""
        }
    }


    companion object {
        /**
         * setupViews reads the "deviceId" argument with non-null assertions, so a fragment created
         * without this factory fails when its view is set up.
         */
        fun newInstance(deviceId: String): ChartFM2Fragment {
            val bundle = Bundle()
            bundle.putString("deviceId", deviceId)

            val subFrag = ChartFM2Fragment()
            subFrag.arguments = bundle
            return subFrag
        }
    }

    /**
     * setupViews relies on requireView, so it must run here, after the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

   // Map<type(0--3), List<Entry>>
    override fun createChartCache(): SparseArray<SparseArray<List<out Entry>>> {
        return SparseArray()
    }

    // Map<type(0--3), [Max, Min, Avg]
    override fun createMaxMinAvgCache(): SparseArray<SparseArray<DoubleArray>> {
        return SparseArray()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_chart_device_fm2
    }

    /**
     * A reading whose conversion or data is null is skipped entirely. A single missing metric only
     * drops that metric's point, so the four lists can differ in length.
     */
    override fun loadHoursData(hourTimestamp: Int, dataPoints: List<DataPointBean>) {
        val rainfallList = mutableListOf<ChartPoint>()
        val windSpeedList = mutableListOf<ChartPoint>()
        val soilMoistureList = mutableListOf<ChartPoint>()
        val soilTemperatureList = mutableListOf<ChartPoint>()

        for (item in dataPoints) {
            val abstractData = DeviceHelper.toAbstractData(item, FM2BeanW::class.java) ?: continue
            val fm2BeanW = abstractData.data ?: continue
            val createdAtTimestamp = abstractData.created_at

            fm2BeanW.rainfall?.let {
                val value = it as Double
                val point = ChartPoint(createdAtTimestamp, value)
                rainfallList.add(point)
            }

            fm2BeanW.wind_speed?.let {
                val value = it as Double
                val point = ChartPoint(createdAtTimestamp, value)
                windSpeedList.add(point)
            }

            fm2BeanW.soil_moisture?.let {
                val value = it as Double
                val point = ChartPoint(createdAtTimestamp, value)
                soilMoistureList.add(point)
            }

            fm2BeanW.soil_temperature?.let {
                val value = it as Double
                val point = ChartPoint(createdAtTimestamp, value)
                soilTemperatureList.add(point)
            }
        }

        // 更新缓存数据
        val chartPointsSparseArray = SparseArray<List<out Entry>>()
        // Keys 0 to 3 here must match the order used by getTitles and getColors, because
        // refreshChart looks entries up by the same key.
        chartPointsSparseArray.put(0, convertToHourlyEntries(rainfallList))
        chartPointsSparseArray.put(1, convertToHourlyEntries(windSpeedList))
        chartPointsSparseArray.put(2, convertToHourlyEntries(soilMoistureList))
        chartPointsSparseArray.put(3, convertToHourlyEntries(soilTemperatureList))
        // SparseArray.put replaces any earlier value for this hour, so reloading an hour
        // overwrites its entries instead of appending.
        cacheChartData.put(hourTimestamp, chartPointsSparseArray)

        val maxMinAvgSparseArray = SparseArray<DoubleArray>()
        maxMinAvgSparseArray.put(0, computeMaxMinAvg(rainfallList))
        maxMinAvgSparseArray.put(1, computeMaxMinAvg(windSpeedList))
        maxMinAvgSparseArray.put(2, computeMaxMinAvg(soilMoistureList))
        maxMinAvgSparseArray.put(3, computeMaxMinAvg(soilTemperatureList))
        // This is stored under the same key as the entries, so refreshChart can pair a chart with
        // its statistics.
        cacheMaxMinAvgData.put(hourTimestamp, maxMinAvgSparseArray)
    }

    /**
     * Process S-type data
     * Each entry contains max, min, avg values
     */
    override fun loadDaysData(daysTimestamp: Int, dataPoints: List<DataPointBean>) {
        val rainfallList = mutableListOf<ChartPoint>()
        val windSpeedList = mutableListOf<ChartPoint>()
        val soilMoistureList = mutableListOf<ChartPoint>()
        val soilTemperatureList = mutableListOf<ChartPoint>()

        // 用于存储每个指标的max, min, avg原始数据
        val rainfallMaxMinAvgList = mutableListOf<DoubleArray>()
        val windSpeedMaxMinAvgList = mutableListOf<DoubleArray>()
        val soilMoistureMaxMinAvgList = mutableListOf<DoubleArray>()
        val soilTemperatureMaxMinAvgList = mutableListOf<DoubleArray>()

        // 解析原始数据
        for (item in dataPoints) {
            val abstractData = DeviceHelper.toAbstractData(item, FM2BeanS::class.java) ?: continue
            val fm2BeanS = abstractData.data ?: continue
            val createdAtTimestamp = abstractData.created_at

            // 处理降雨量数据
            fm2BeanS.rainfall?.takeIf { it.max != null && it.min != null }?.let {
                val maxValue = it.max as Double
                val minValue = it.min as Double
                val rainfallValue = maxValue - minValue
                val point = ChartPoint(createdAtTimestamp, rainfallValue)
                rainfallList.add(point)
                // The difference is repeated three times, so each day counts as its own max, min
                // and average when the arrays are combined.
                rainfallMaxMinAvgList.add(doubleArrayOf(rainfallValue, rainfallValue, rainfallValue))
            }

            // 处理风速数据
            fm2BeanS.wind_speed?.takeIf { it.max != null && it.min != null && it.average != null }?.let {
                // The chart point uses the rounded average, while the statistics array below keeps
                // the unrounded max, min and average.
                val point = ChartPoint(createdAtTimestamp, NumberFormatUtil.roundToOneDecimal(it.average as Double))
                windSpeedList.add(point)
                windSpeedMaxMinAvgList.add(doubleArrayOf(it.max as Double, it.min as Double, it.average as Double))
            }

            // 处理土壤湿度数据
            fm2BeanS.soil_moisture?.takeIf { it.max != null && it.min != null && it.average != null }?.let {
                val point = ChartPoint(createdAtTimestamp, NumberFormatUtil.roundToOneDecimal(it.average as Double))
                soilMoistureList.add(point)
                soilMoistureMaxMinAvgList.add(doubleArrayOf(it.max as Double, it.min as Double, it.average as Double))
            }

            // 处理土壤温度数据
            fm2BeanS.soil_temperature?.takeIf { it.max != null && it.min != null && it.average != null }?.let {
                val point = ChartPoint(createdAtTimestamp, NumberFormatUtil.roundToOneDecimal(it.average as Double))
                soilTemperatureList.add(point)
                soilTemperatureMaxMinAvgList.add(doubleArrayOf(it.max as Double, it.min as Double, it.average as Double))
            }
        }

        // 更新缓存数据
        val chartEntriesSparseArray = SparseArray<List<out Entry>>()
        chartEntriesSparseArray.put(0, convertToDayEntries(rainfallList))
        chartEntriesSparseArray.put(1, convertToDayEntries(windSpeedList))
        chartEntriesSparseArray.put(2, convertToDayEntries(soilMoistureList))
        chartEntriesSparseArray.put(3, convertToDayEntries(soilTemperatureList))
        cacheChartData.put(daysTimestamp, chartEntriesSparseArray)

        val maxMinAvgSparseArray = SparseArray<DoubleArray>()
        maxMinAvgSparseArray.put(0, computeMaxMinAvgFromArrays(rainfallMaxMinAvgList))
        maxMinAvgSparseArray.put(1, computeMaxMinAvgFromArrays(windSpeedMaxMinAvgList))
        maxMinAvgSparseArray.put(2, computeMaxMinAvgFromArrays(soilMoistureMaxMinAvgList))
        maxMinAvgSparseArray.put(3, computeMaxMinAvgFromArrays(soilTemperatureMaxMinAvgList))
        cacheMaxMinAvgData.put(daysTimestamp, maxMinAvgSparseArray)
    }

    /**
     * The chart is drawn only when the timestamp is cached and the metric's list is non-empty.
     * setNoDataVisible gets true in that case and false in both fallback cases.
     */
    override fun refreshChart(timestamp: Int, type: Int) {
        val allDataListSize = cacheChartData[timestamp]
        if (allDataListSize != null) {
            val dataList: List<out Entry>? = allDataListSize[type]
            if (dataList != null && dataList.isNotEmpty()) {
                setNoDataVisible(true)
                drawChart(dataList)
                // The statistics lookup is null-safe, so a missing triple is passed on as null.
                showStatistics(cacheMaxMinAvgData[timestamp]?.get(type))
            } else {
                setNoDataVisible(false)
            }
        } else {
            setNoDataVisible(false)
        }
    }

    /**
     * The rainfall text shows "- -" with its unit hidden until a non-empty response replaces it.
     */
    private fun getRainfall(deviceId: String) {
        requireView().findViewById<TextView>(R.id.tv_rainfall).text = "- -"
        requireView().findViewById<TextView>(R.id.tv_rainfall_unit).visibility = View.GONE
        val now = Date()
        // The query runs in seconds, from the start of the current month until now.
        val start = TimeUtils.getMonthStartSeconds(now)
        val end = System.currentTimeMillis() / 1000

        // The coroutine runs on the main dispatcher so the views can be updated directly, while
        // the blocking request runs on IO.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val resp = withContext(Dispatchers.IO) {
                    // A null body makes the non-null assertion throw. The catch below handles
                    // that, leaving the placeholder shown.
                    CloudApiClient.api.getRainfallStatistics(deviceId, start, end).execute().body()!!
                }
                val list = resp.datas
                if (list?.isNotEmpty() == true) {
                    // Only the first element of the returned list is displayed.
                    val bean = list[0]
                    requireView().findViewById<TextView>(R.id.tv_rainfall).text =
                        NumberFormatUtil.formatSmart(bean.data)
                    requireView().findViewById<TextView>(R.id.tv_rainfall_unit).visibility =
                        View.VISIBLE
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    private fun setupViews() {
        val now = Date()
        val yearAndMonth = TimeUtils.formatDate(now, getString(R.string.format_Year_to_month2))
        requireView().findViewById<TextView>(R.id.tv_date3).text = yearAndMonth

        // Both assertions throw if the fragment has no arguments or no deviceId.
        val deviceId = arguments!!.getString("deviceId")!!
        getRainfall(deviceId)

        // Tapping the rainfall panel pushes the rainfall statistics fragment through the parent
        // fragment. The cast requires that parent to be a SupportFragment.
        requireView().findViewById<FrameLayout>(R.id.layout_rainfall).setOnClickListener {
            (this@ChartFM2Fragment.parentFragment as SupportFragment).start(
                FragmentStatisticsRainfall.newInstance(
                    deviceId
                )
            )
        }
    }
}
