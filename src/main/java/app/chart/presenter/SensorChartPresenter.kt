/*
 * Builds and caches chart series for a list of sensors for each time range, then hands the cached
 * series for the current selection to the view. showHistory fills range key 0 through
 * splitIntoPastAndToday and buildRawSeries. showPoints and showLatest fill keys 1 and 2 through
 * buildStatSeries with boundaries 30 and 365. sensorList must be assigned before any of these
 * callbacks run. onRangeChanged reads the cache by selectedMin() and then selectedMax(), and calls
 * loadData only when the outer key has never been stored.
 */
package app.chart.presenter

import android.util.SparseArray

import com.ralranix.iot.dm.app.data.ChartMMAvgData
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.Day30Bean

import com.github.mikephil.charting.data.Entry
import app.device.DeviceHelper
import app.util.NumberFormatUtil

import ui.chart.option.callback.ChartDataView

class SensorChartPresenter(val deviceId: String, view: ChartDataView) :
    BaseChartPresenter(view) {
    lateinit var sensorList: List<Map<String, Any>>
    /**
     * Outer key 0, 1 or 2 is filled by showHistory, showPoints or showLatest; the inner key is a
     * position in sensorList.
     */
    val seriesByRange = SparseArray<SparseArray<List<Array<Entry>>>>()

    override fun showPoints(dataPoints: List<DataPointBean>) {
        // Empty input still stores an empty map, so onRangeChanged finds the key and shows an
        // empty series instead of calling loadData again.
        if (dataPoints.isEmpty()) seriesByRange.put(1, SparseArray())
        else seriesByRange.put(1, buildStatSeries(dataPoints, 30))
    }

    override fun showLatest(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) seriesByRange.put(2, SparseArray())
        else seriesByRange.put(2, buildStatSeries(dataPoints, 365))
    }

    override fun showHistory(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            seriesByRange.put(0, SparseArray())
        } else {
            val groups = splitIntoPastAndToday(dataPoints)
            seriesByRange.put(0, buildRawSeries(groups))
        }
    }

    override fun onRangeChanged() {
        val rangeMap = seriesByRange[selectedMin()]
        if (rangeMap != null) {
            val series = rangeMap[selectedMax()]
            if (series.isNullOrEmpty()) callback.showSeries(emptyList())
            else {
                // The view gets showThreeSeries only in ranges 1 and 2, and only for the sensor at
                // position 2.
                if (selectedMin() > 0 && selectedMax() == 2) callback.showThreeSeries(series)
                else callback.showSeries(series)
            }
        } else loadData(deviceId, "weather2")
    }

    /**
     * Gathers rounded max, min and average per sensor from each point, then converts each sensor's
     * list with boundary: position 2 goes through buildAvgEntries and every other position through
     * buildMinMaxAvgEntries.
     */
    fun buildStatSeries(
        points: List<DataPointBean>,
        boundary: Int
    ): SparseArray<List<Array<Entry>>> {
        val resultArray = SparseArray<MutableList<Array<Entry>>>()
        val sensorSize = sensorList.size
        // Keys 0 until boundary are created, but only the first sensorList.size of them are copied
        // out, so the sensor count must not exceed boundary; with boundary 30 and 4 sensors, keys
        // 0 to 3 are returned.
        for (i in 0 until boundary) resultArray.put(i, mutableListOf())
        val dataList = SparseArray<MutableList<ChartMMAvgData>>()
        for (i in 0 until sensorSize) {
            dataList.put(i, mutableListOf())
        }
        points.forEach { raw ->
            raw.data?.let { data ->
                val date = raw.created_at
                // A missing "index" or a non-integer string throws; a Double 3.0 gives key "3",
                // and any other type gives the string of Int.MIN_VALUE.
                sensorList.forEachIndexed { index, item ->
                    val name = item["index"]!!
                    // the sensor index comes as a number or as a numeric string
                    val indexKey = when (name) {
                        is Number -> name.toInt()
                        is String -> name.toIntOrNull()!!
                        else -> Int.MIN_VALUE
                    }
                    val key = indexKey.toString()
                    data[key]?.let {
                        val bean = DeviceHelper.convertValue(
                            it, Day30Bean::class.java
                        )
                        val max = bean?.max
                        val min = bean?.min
                        val average = bean?.average
                        // A value that fails conversion or lacks any statistic adds nothing, so a
                        // sensor's list can be shorter than points.
                        if (max != null && min != null && average != null) {
                            dataList[index].add(
                                ChartMMAvgData(
                                    date,
                                    NumberFormatUtil.roundToOneDecimal(max),
                                    NumberFormatUtil.roundToOneDecimal(min),
                                    NumberFormatUtil.roundToOneDecimal(average)
                                )
                            )
                        }
                    }
                }
            }
        }
        for (i in 0 until sensorSize) {
            val chartPointyArray = dataList[i]
            if (i == 2) resultArray[i].addAll(buildAvgEntries(chartPointyArray, boundary))
            else resultArray[i].addAll(buildMinMaxAvgEntries(chartPointyArray, boundary))
        }
        val map = SparseArray<List<Array<Entry>>>()
        for (i in 0 until sensorSize) {
            map.put(i, resultArray[i])
        }
        return map
    }

    /**
     * For each sensor, appends one buildHourlyAverages array per group in group order, even when
     * the group has no readings, so every list ends with rawGroups.size arrays.
     */
    fun buildRawSeries(rawGroups: List<List<DataPointBean>>):
            SparseArray<List<Array<Entry>>> {
        val resultArray = SparseArray<MutableList<Array<Entry>>>()
        val sensorSize = sensorList.size
        for (i in 0 until sensorSize) {
            resultArray.put(i, mutableListOf())
        }
        rawGroups.forEach { groups ->
            val dataPoints = SparseArray<MutableList<ChartPoint>>()
            for (i in 0 until sensorSize) {
                dataPoints.put(i, mutableListOf())
            }
            groups.forEach { raw ->
                raw.data?.let { data ->
                    val date = raw.created_at
                    for (index in 0 until sensorSize) {
                        val name = sensorList[index]["index"]
                            ?: throw IllegalStateException("")
                        val indexKey = when (name) {
                            is Number -> name.toInt()
                            is String -> name.toIntOrNull()!!
                            else -> Int.MIN_VALUE
                        }
                        val key = indexKey.toString()
                        // Raw values must be Double at runtime, or the cast throws
                        // ClassCastException.
                        data[key]?.let { dataPoints[index].add(ChartPoint(date, it as Double)) }
                    }
                }
            }
            for (dataIndex in 0 until sensorSize) {
                val chartPointyArray = dataPoints[dataIndex]
                resultArray[dataIndex].add(buildHourlyAverages(chartPointyArray))
            }
        }
        val map = SparseArray<List<Array<Entry>>>()
        for (i in 0 until sensorSize) {
            map.put(i, resultArray[i])
        }
        return map
    }
}
