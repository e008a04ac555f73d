/*
 * The base class calls showHistory, showPoints or showLatest with fetched data points. Each builds
 * series for every sensor and caches them under a period key. onRangeChanged reads the base's min
 * as the period key and max as the sensor position. It shows the cached series, or calls loadData
 * for "custom" when that period isn't cached. setSensorList must come first, since the builders
 * loop over sensors and positions follow the list's order.
 */
package com.ralranix.iot.dm.app.device.chart.v3.presenter

import android.util.SparseArray
import app.chart.presenter.BaseChartPresenter
import app.device.DeviceHelper
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import com.github.mikephil.charting.data.Entry
import com.ralranix.iot.dm.app.data.ChartMMAvgData
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.Day30Bean
import ui.chart.option.callback.ChartDataView

/**
 * Charts the sensors of an extension box, one tab per sensor. A sensor's value sits in the box's
 * "custom" data points under the sensor's "index" (as text), like the detail panel reads it.
 */
open class PresenterXSBOXv3(private val deviceId: String, view: ChartDataView) : BaseChartPresenter(view) {

    /**
     * The list order gives each sensor its position, which is the inner key of the cache. The list
     * stays empty until setSensorList is called, so any series built before that are empty.
     */
    private var sensors: List<Map<String, Any?>> = emptyList()

    // period key (0 = history, 1 = 30 days, 2 = 365 days) -> sensor position -> chart data
    private val chartsByPeriod = SparseArray<SparseArray<List<Array<Entry>>>>()

    fun setSensorList(items: List<Map<String, Any?>>) {
        sensors = items
    }

    /**
     * A sensor with no "index" is read as index 0.
     */
    private fun keyOf(sensor: Map<String, Any?>): String =
        ResourceFormatter.variable(sensor["index"] ?: 0).toString()

    override fun showHistory(points: List<DataPointBean>) {
        // Each group from splitIntoPastAndToday becomes one series of hourly averages, so each
        // sensor gets one entry list per group.
        val groups = splitIntoPastAndToday(points)
        val charts = SparseArray<List<Array<Entry>>>()
        sensors.forEachIndexed { position, sensor ->
            val key = keyOf(sensor)
            // Points whose value under the key is missing or is not a Number are dropped before
            // averaging.
            charts.put(position, groups.map { group ->
                buildHourlyAverages(group.mapNotNull { point ->
                    (point.data?.get(key) as? Number)?.let { ChartPoint(point.created_at, it.toDouble()) }
                })
            })
        }
        // Replaces the whole period-0 cache for all sensors at once.
        chartsByPeriod.put(0, charts)
    }

    override fun showPoints(points: List<DataPointBean>) {
        // 30 is the count passed for the 30-day period; showLatest passes 365 for the yearly one.
        chartsByPeriod.put(1, buildDailyCharts(points, 30))
    }

    override fun showLatest(points: List<DataPointBean>) {
        chartsByPeriod.put(2, buildDailyCharts(points, 365))
    }

    /** Each day's max, min and average of every sensor, in slots of the date labels. */
    private fun buildDailyCharts(points: List<DataPointBean>, count: Int): SparseArray<List<Array<Entry>>> {
        val charts = SparseArray<List<Array<Entry>>>()
        sensors.forEachIndexed { position, sensor ->
            val key = keyOf(sensor)
            val days = points.mapNotNull { point ->
                val day = point.data?.get(key)?.let { DeviceHelper.convertValue(it, Day30Bean::class.java) }
                // A point counts only if max, min and average are all present; any other point is
                // dropped. Each kept value is rounded to one decimal.
                if (day?.max != null && day.min != null && day.average != null) {
                    ChartMMAvgData(
                        point.created_at,
                        NumberFormatUtil.roundToOneDecimal(day.max),
                        NumberFormatUtil.roundToOneDecimal(day.min),
                        NumberFormatUtil.roundToOneDecimal(day.average)
                    )
                } else null
            }
            charts.put(position, buildMinMaxAvgEntries(days, count))
        }
        return charts
    }

    override fun onRangeChanged() {
        // min picks the period (0, 1 or 2) and max picks the sensor position. A period that isn't
        // cached leads to loadData instead.
        val charts = chartsByPeriod[min]
        if (charts != null) {
            // A position with no series shows an empty list, for example max 4 when only three
            // sensors are set.
            callback.showSeries(charts[max] ?: emptyList())
        } else {
            loadData(deviceId, "custom")
        }
    }
}
