/*
 * Turns a device's data points into chart series for six sensor readings and caches them per
 * period, so range changes can redraw without reloading. The history, 30-day and 365-day results
 * arrive through the three show overrides. Each override stores, under its period key, a map from
 * series index (0 temperature, 1 humidity, 2 rainfall, 3 wind speed, 4 pressure, 5 illumination)
 * to a list of entry arrays. onRangeChanged uses the inherited min as the period key and max as
 * the series index, and calls loadData for the device only while that period has no stored map.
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

class SensorChartPresenter2(private val deviceId: String, view: ChartDataView) : BaseChartPresenter(view) {
    // period key (0 = history, 1 = 30 days, 2 = 365 days) -> series index -> chart data
    private val chartsByPeriod = SparseArray<SparseArray<List<Array<Entry>>>>()

    override fun showPoints(dataPoints: List<DataPointBean>) {
        // An empty list stores an empty map rather than nothing, so the period counts as loaded
        // and onRangeChanged shows an empty chart instead of calling loadData again; the 30 is
        // passed on to the entry builders as the count.
        chartsByPeriod.put(1, if (dataPoints.isEmpty()) SparseArray() else buildAggregateCharts(dataPoints, 30))
    }

    override fun showLatest(dataPoints: List<DataPointBean>) {
        chartsByPeriod.put(2, if (dataPoints.isEmpty()) SparseArray() else buildAggregateCharts(dataPoints, 365))
    }

    override fun showHistory(dataPoints: List<DataPointBean>) {
        // History points are first split into groups by splitIntoPastAndToday, and each group
        // becomes one entry array in every series.
        chartsByPeriod.put(0, if (dataPoints.isEmpty()) SparseArray() else buildSensorCharts(splitIntoPastAndToday(dataPoints)))
    }

    override fun onRangeChanged() {
        // A null map here means none of the show methods has stored this period yet.
        val array = chartsByPeriod[min]
        if (array != null) {
            val data = array[max]
            if (data != null && data.isNotEmpty()) {
                // In the 30- and 365-day periods, series 2 is rainfall, whose entries come from
                // buildAvgEntries, so it goes to showThreeSeries; the history period, key 0,
                // always uses showSeries.
                if (min > 0 && max == 2) {
                    callback.showThreeSeries(data)
                } else {
                    callback.showSeries(data)
                }
            } else {
                // Reached for a stored empty period or for an index with no data, which clears the
                // chart rather than loading.
                callback.showSeries(emptyList())
            }
        } else {
            // Nothing is drawn here; this period stays uncached until a show method stores a map
            // for it.
            loadData(deviceId, "weather2")
        }
    }

    /**
     * 图表
     */
    fun buildSensorCharts(dataPoints: List<List<DataPointBean>>): SparseArray<List<Array<Entry>>> {
        // The result keeps the order of dataPoints: with two groups, each of the six series ends
        // up holding two entry arrays, the first built from the first group.
        val buildField = 6
        val allSeries = SparseArray<ArrayList<Array<Entry>>>().apply {
            repeat(buildField) {
                put(it, arrayListOf())
            }
        }
        dataPoints.forEach { list ->
            val allChartData = SparseArray<MutableList<ChartPoint>>().apply {
                repeat(buildField) {
                    put(it, ArrayList())
                }
            }

            list.forEach {data ->
                data.data?.let {
                    val created_at = data.created_at
                    (it["temperature"])?.let {
                        // Each present reading must be a Double at runtime or the cast throws; a
                        // missing key just leaves that series without a point for this timestamp.
                        allChartData[0].add(ChartPoint(created_at, it as Double))
                    }
                    (it["humidity"])?.let {
                        allChartData[1].add(ChartPoint(created_at, it as Double))
                    }
                    (it["rainfall"])?.let {
                        allChartData[2].add(ChartPoint(created_at, it as Double))
                    }
                    (it["wind_speed"])?.let {
                        allChartData[3].add(ChartPoint(created_at, it as Double))
                    }
                    (it["pressure"])?.let {
                        allChartData[4].add(ChartPoint(created_at, it as Double))
                    }
                    (it["illumination"])?.let {
                        allChartData[5].add(ChartPoint(created_at, it as Double))
                    }
                }
            }
            repeat(buildField) {
                val srcChartData = allChartData[it]
                val buildChartData = allSeries[it]
                // A group with no readings for a field still adds whatever buildHourlyAverages
                // returns for an empty list, so every series keeps one array per group.
                buildChartData.add(buildHourlyAverages(srcChartData))
            }
        }

        return SparseArray<List<Array<Entry>>>().apply {
            repeat(buildField) {
                put(it, allSeries[it])
            }
        }
    }

    fun buildAggregateCharts(dataPoints: List<DataPointBean>, count: Int): SparseArray<List<Array<Entry>>> {
        val allEntries = SparseArray<ArrayList<Array<Entry>>>().apply {
            repeat(count) {
                put(it, arrayListOf())
            }
        }
        val buildField = 6
        val allData = SparseArray<ArrayList<ChartMMAvgData>>().apply {
            repeat(buildField) {
                put(it, ArrayList())
            }
        }
        // DeviceHelper.convertValue turns each field's statistics into a Day30Bean; a point adds
        // to a series only when the needed statistics are present, so the six series may differ in
        // length.
        dataPoints.forEach {
            val created_at = it.created_at
            it.data?.let {
                if (it["temperature"] != null) {
                    val d = DeviceHelper.convertValue(it["temperature"], Day30Bean::class.java)
                    if (d?.max != null && d.min != null && d.average != null) {
                        // Max, min and average are each rounded to one decimal before they are
                        // stored.
                        allData[0].add(ChartMMAvgData(created_at, NumberFormatUtil.roundToOneDecimal(d.max!!), NumberFormatUtil.roundToOneDecimal(d.min!!), NumberFormatUtil.roundToOneDecimal(d.average!!)))
                    }
                }
                if (it["humidity"] != null) {
                    val d = DeviceHelper.convertValue(it["humidity"], Day30Bean::class.java)
                    if (d?.max != null && d.min != null && d.average != null) {
                        allData[1].add(ChartMMAvgData(created_at, NumberFormatUtil.roundToOneDecimal(d.max!!), NumberFormatUtil.roundToOneDecimal(d.min!!), NumberFormatUtil.roundToOneDecimal(d.average!!)))
                    }
                }
                if (it["rainfall"] != null) {
                    val d = DeviceHelper.convertValue(it["rainfall"], Day30Bean::class.java)
                    // Rainfall needs no average: its third value is max minus min, taken from the
                    // raw values and then rounded, so max 12.0 and min 3.0 give 9.0.
                    if (d?.max != null && d.min != null) {
                        allData[2].add(ChartMMAvgData(created_at, NumberFormatUtil.roundToOneDecimal(d.max!!), NumberFormatUtil.roundToOneDecimal(d.min!!), NumberFormatUtil.roundToOneDecimal(d.max!! - d.min!!)))
                    }
                }
                if (it["wind_speed"] != null) {
                    val d = DeviceHelper.convertValue(it["wind_speed"], Day30Bean::class.java)
                    if (d!!.max != null && d.min != null && d.average != null) {
                        allData[3].add(ChartMMAvgData(created_at, NumberFormatUtil.roundToOneDecimal(d.max!!), NumberFormatUtil.roundToOneDecimal(d.min!!), NumberFormatUtil.roundToOneDecimal(d.average!!)))
                    }
                }
                if (it["pressure"] != null) {
                    val d = DeviceHelper.convertValue(it["pressure"], Day30Bean::class.java)
                    if (d?.max != null && d.min != null && d.average != null) {
                        allData[4].add(ChartMMAvgData(created_at, NumberFormatUtil.roundToOneDecimal(d.max!!), NumberFormatUtil.roundToOneDecimal(d.min!!), NumberFormatUtil.roundToOneDecimal(d.average!!)))
                    }
                }
                if (it["illumination"] != null) {
                    val d = DeviceHelper.convertValue(it["illumination"], Day30Bean::class.java)
                    if (d?.max != null && d.min != null && d.average != null) {
                        allData[5].add(ChartMMAvgData(created_at, NumberFormatUtil.roundToOneDecimal(d.max!!), NumberFormatUtil.roundToOneDecimal(d.min!!), NumberFormatUtil.roundToOneDecimal(d.average!!)))
                    }
                }
            }
        }
        // rainfall (index 2) uses its own entry builder
        repeat(buildField) {
            // count, 30 or 365 as passed by showPoints or showLatest, goes on to both entry
            // builders.
            val data = allData[it]
            if (it == 2) {
                allEntries[it].addAll(buildAvgEntries(data, count))
            } else {
                allEntries[it].addAll(buildMinMaxAvgEntries(data, count))
            }
        }
        return SparseArray<List<Array<Entry>>>().apply {
            repeat(buildField) {
                put(it, allEntries[it])
            }
        }
    }
}
