/*
 * Caches chart series for a single variable for each time range and shows the cached list for the
 * current range. showHistory, showPoints and showLatest fill range keys 0, 1 and 2. Each value is
 * one flat list of Entry arrays with no per-sensor level, so selectedMax() plays no part. variable
 * must be assigned before any builder runs.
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

class WeatherV2ChartPresenter(val deviceId: String, view: ChartDataView) :
    BaseChartPresenter(view) {
    lateinit var variable: Map<String, Any>
    /**
     * Empty input stores an empty list, so onRangeChanged shows nothing instead of calling
     * loadData again.
     */
    val seriesByRange = SparseArray<List<Array<Entry>>>()

    override fun showPoints(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) seriesByRange.put(1, emptyList())
        else seriesByRange.put(1, buildStatSeries(dataPoints, 30))
    }

    override fun showLatest(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) seriesByRange.put(2, emptyList())
        else seriesByRange.put(2, buildStatSeries(dataPoints, 365))
    }

    override fun showHistory(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            seriesByRange.put(0, emptyList())
        } else {
            val groups = splitIntoPastAndToday(dataPoints)
            seriesByRange.put(0, buildRawSeries(groups))
        }
    }

    override fun onRangeChanged() {
        val rangeList = seriesByRange[selectedMin()]
        if (rangeList != null) callback.showSeries(rangeList)
        else loadData(deviceId, "weather2")
    }

    fun buildStatSeries(
        points: List<DataPointBean>,
        boundary: Int
    ): List<Array<Entry>> {
        // The key is the raw toString of the "index" value, so a Double 3.0 gives "3.0", not the
        // "3" that SensorChartPresenter derives.
        val key = variable["index"].toString()
        val data = mutableListOf<ChartMMAvgData>()
        points.forEach { raw ->
            val bean = raw.data?.run {
                // A point with no value under key is skipped, and so is one whose conversion gives
                // null; the labeled return leaves only this point's lambda.
                val fromKey = get(key) ?: return@forEach
                DeviceHelper.convertValue(
                    fromKey, Day30Bean::class.java
                )
            } ?: return@forEach
            val max = bean.max
            val min = bean.min
            val average = bean.average
            // Points missing max, min or average are also dropped, so data can be shorter than
            // points.
            if (max != null && min != null && average != null) {
                data.add(
                    ChartMMAvgData(
                        raw.created_at,
                        NumberFormatUtil.roundToOneDecimal(max),
                        NumberFormatUtil.roundToOneDecimal(min),
                        NumberFormatUtil.roundToOneDecimal(average)
                    )
                )
            }
        }
        val result = mutableListOf<Array<Entry>>()
        result.addAll(buildMinMaxAvgEntries(data, boundary))
        return result
    }

    fun buildRawSeries(rawGroups: List<List<DataPointBean>>):
            List<Array<Entry>> {
        val lists = mutableListOf<Array<Entry>>()
        // Adds one buildHourlyAverages array per group from splitIntoPastAndToday, in group order,
        // even when a group has no readings under key.
        rawGroups.forEach { groups ->
            val key = variable["index"].toString()
            val tempList = mutableListOf<ChartPoint>()
            groups.forEach { dataPoint ->
                dataPoint.data?.let { data ->
                    val date = dataPoint.created_at
                    // Each raw value must be a Double at runtime, or the cast throws.
                    data[key]?.let { tempList += ChartPoint(date, it as Double) }
                }
            }
            lists += buildHourlyAverages(tempList)
        }
        return lists
    }
}
