/*
 * Turns device data points into chart Entry arrays for humidity, temperature and conductivity at
 * five depths, and caches them in chartData by period, depth and reading type so the view can
 * switch depth or reading without parsing again. showHistory, showPoints and showLatest each fill
 * one period key. Key 0 comes from grouped per-point readings reduced by buildHourlyAverages. Keys
 * 1 and 2 come from min/max/average readings with a range of 30 or 365. onRangeChanged reads the
 * cache with selectedMin() as the period, the range field as the depth and selectedMax() as the
 * reading type, and calls loadData only when that period has never been stored.
 */
package app.chart.presenter

import android.util.SparseArray

import com.ralranix.iot.dm.app.data.ChartMMAvgData
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.DepthOptionDataPoint2S
import com.ralranix.iot.dm.app.data.net.response.DepthOptionDataPoint2W
import com.ralranix.iot.dm.app.data.net.response.XSSOILBean2S
import com.ralranix.iot.dm.app.data.net.response.XSSOILBean2W

import app.device.DeviceHelper
import app.util.NumberFormatUtil

import com.github.mikephil.charting.data.Entry

import ui.chart.option.callback.ChartDataView

/**
 * One instance serves one device; each show call replaces its period's cache entry through put, so
 * cached series are never merged with older ones.
 */
class WeatherChartPresenter2(deviceId: String, view: ChartDataView) :
    BaseChartPresenter(view) {

    /**
     * Passed to loadData with the "weather" tag whenever onRangeChanged finds no cached entry for
     * the selected period.
     */
    val deviceId = deviceId

    /**
     * Depth key into the second level of chartData, 0..4, where key n holds the _(n+1) sensor
     * fields; the default 2 selects the _3 readings. Only onRangeChanged reads it.
     */
    var range = 2

    // period -> depth (0..4) -> data type (0 humidity, 1 temperature, 2 conductivity) -> series
    val chartData = SparseArray<SparseArray<SparseArray<List<Array<Entry>>>>>()

    /**
     * Fills period key 0; each group produced by splitIntoPastAndToday becomes one Array<Entry>
     * per depth and reading type, so two groups give two arrays in every leaf list.
     */
    override fun showHistory(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            // An empty SparseArray is still stored so the period counts as loaded: onRangeChanged
            // then shows an empty series instead of calling loadData again.
            chartData.put(0, SparseArray())
            return
        }
        val pastTodayData = splitIntoPastAndToday(dataPoints)
        val chartSeries = buildWideDepthSeries(pastTodayData)

        // put replaces any earlier value for key 0, so a repeated call refreshes this period
        // rather than adding to it.
        chartData.put(0, chartSeries)
    }

    /**
     * Fills period key 1 from per-point min/max/average readings, with 30 handed down to
     * buildMinMaxAvgEntries as its range.
     */
    override fun showPoints(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            // Stored empty for the same reason as in showHistory: the period then counts as
            // loaded.
            chartData.put(1, SparseArray())
            return
        }
        val chartSeries = buildSmallDepthSeries(dataPoints, 30)
        chartData.put(1, chartSeries)
    }

    /**
     * Same as showPoints but for period key 2, with 365 as the range.
     */
    override fun showLatest(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            chartData.put(2, SparseArray())
            return
        }
        val chartSeries = buildSmallDepthSeries(dataPoints, 365)
        chartData.put(2, chartSeries)
    }

    /**
     * Walks chartData three levels deep. A missing depth, a missing reading type or an empty list
     * all end in showSeries(emptyList()); a missing period is the only case that calls loadData.
     * For example selectedMin() 1, range 2 and selectedMax() 0 show the humidity arrays built from
     * the _3 fields of the showPoints data.
     */
    override fun onRangeChanged() {
        val result = chartData.get(selectedMin())
        if (result != null) {
            // Both builders put depth keys 0..4, so a null here comes from a period stored from
            // empty input or a range outside 0..4.
            val rangeChartSeries = result.get(range)
            if (rangeChartSeries != null) {
                val chartSeries = rangeChartSeries.get(selectedMax())
                // Covers a reading-type key that was never put as well as one whose list holds no
                // arrays.
                if (chartSeries.isNullOrEmpty()) {
                    callback.showSeries(emptyList())
                } else {
                    callback.showSeries(chartSeries)
                }
            } else {
                callback.showSeries(emptyList())
            }
        } else {
            // No series goes to the callback on this path.
            loadData(deviceId, "weather")
        }
    }

    /**
     * Without refresh only the field changes, and the new depth shows on the next onRangeChanged
     * call.
     */
    fun setRange(range: Int, refresh: Boolean) {
        this.range = range
        if (refresh) {
            onRangeChanged()
        }
    }

    /**
     * Returns depth (0..4) -> data type (0 humidity, 1 temperature, 2 conductivity) -> one
     * Array<Entry> per input group. Depth key n is filled from the sensor fields ending in _(n+1).
     */
    fun buildWideDepthSeries(pastTodayData: List<List<DataPointBean>>): SparseArray<SparseArray<List<Array<Entry>>>> {
        // Each outer list collects one inner list per input group for one reading at one depth, in
        // the order of pastTodayData.
        val conductivityDepth1Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val conductivityDepth2Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val conductivityDepth3Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val conductivityDepth3Depth4Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val conductivityDepth5Past = mutableListOf<List<DepthOptionDataPoint2W>>()

        val humidityDepth1Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val humidityDepth2Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val humidityDepth3Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val humidityDepth4Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val humidityDepth5Past = mutableListOf<List<DepthOptionDataPoint2W>>()

        val temperatureDepth1Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val temperatureDepth2Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val temperatureDepth3Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val temperatureDepth4Past = mutableListOf<List<DepthOptionDataPoint2W>>()
        val temperatureDepth5Past = mutableListOf<List<DepthOptionDataPoint2W>>()

        // Every group appends a list to all fifteen outer lists below, even when it had no value
        // for a field, so each outer list ends with one entry per group.
        pastTodayData.forEach { pastData ->
            val conductivityDepth1 = mutableListOf<DepthOptionDataPoint2W>()
            val conductivityDepth2 = mutableListOf<DepthOptionDataPoint2W>()
            val conductivityDepth3 = mutableListOf<DepthOptionDataPoint2W>()
            val conductivityDepth3Depth4 = mutableListOf<DepthOptionDataPoint2W>()
            val conductivityDepth5 = mutableListOf<DepthOptionDataPoint2W>()

            val humidityDepth1 = mutableListOf<DepthOptionDataPoint2W>()
            val humidityDepth2 = mutableListOf<DepthOptionDataPoint2W>()
            val humidityDepth3 = mutableListOf<DepthOptionDataPoint2W>()
            val humidityDepth4 = mutableListOf<DepthOptionDataPoint2W>()
            val humidityDepth5 = mutableListOf<DepthOptionDataPoint2W>()

            val temperatureDepth1 = mutableListOf<DepthOptionDataPoint2W>()
            val temperatureDepth2 = mutableListOf<DepthOptionDataPoint2W>()
            val temperatureDepth3 = mutableListOf<DepthOptionDataPoint2W>()
            val temperatureDepth4 = mutableListOf<DepthOptionDataPoint2W>()
            val temperatureDepth5 = mutableListOf<DepthOptionDataPoint2W>()

            pastData.forEach { dataPoint ->
                val device2Point = DeviceHelper.toAbstractData(dataPoint, XSSOILBean2W::class.java)
                // Points that toAbstractData does not turn into an XSSOILBean2W, or whose data is
                // null, add nothing to any series.
                if (device2Point != null && device2Point.data != null) {
                    // All readings taken from one point share that point's created_at time.
                    val timeStamp = device2Point.created_at
                    device2Point.data.let { weatherData ->
                        weatherData.conductivity_1?.let {
                            // A null field skips only that reading at that depth; the other fields
                            // of the same point are still added.
                            conductivityDepth1.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.conductivity_2?.let {
                            conductivityDepth2.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.conductivity_3?.let {
                            conductivityDepth3.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.conductivity_4?.let {
                            // conductivity_4 goes into conductivityDepth3Depth4, which is paired
                            // with humidity_4 and temperature_4 to build depth key 3.
                            conductivityDepth3Depth4.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.conductivity_5?.let {
                            conductivityDepth5.add(DepthOptionDataPoint2W(timeStamp, it))
                        }

                        weatherData.humidity_1?.let {
                            humidityDepth1.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.humidity_2?.let {
                            humidityDepth2.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.humidity_3?.let {
                            humidityDepth3.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.humidity_4?.let {
                            humidityDepth4.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.humidity_5?.let {
                            humidityDepth5.add(DepthOptionDataPoint2W(timeStamp, it))
                        }

                        weatherData.temperature_1?.let {
                            temperatureDepth1.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.temperature_2?.let {
                            temperatureDepth2.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.temperature_3?.let {
                            temperatureDepth3.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.temperature_4?.let {
                            temperatureDepth4.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                        weatherData.temperature_5?.let {
                            temperatureDepth5.add(DepthOptionDataPoint2W(timeStamp, it))
                        }
                    }
                }
            }
            // Added after the inner loop, once per group, which keeps group positions the same
            // across every reading and depth.
            conductivityDepth1Past.add(conductivityDepth1)
            conductivityDepth2Past.add(conductivityDepth2)
            conductivityDepth3Past.add(conductivityDepth3)
            conductivityDepth3Depth4Past.add(conductivityDepth3Depth4)
            conductivityDepth5Past.add(conductivityDepth5)

            humidityDepth1Past.add(humidityDepth1)
            humidityDepth2Past.add(humidityDepth2)
            humidityDepth3Past.add(humidityDepth3)
            humidityDepth4Past.add(humidityDepth4)
            humidityDepth5Past.add(humidityDepth5)

            temperatureDepth1Past.add(temperatureDepth1)
            temperatureDepth2Past.add(temperatureDepth2)
            temperatureDepth3Past.add(temperatureDepth3)
            temperatureDepth4Past.add(temperatureDepth4)
            temperatureDepth5Past.add(temperatureDepth5)
        }

        // All three parameters share one type, so the order conductivity, humidity, temperature
        // must match toChartSeries. A swap would still compile but would store the series under
        // the wrong keys.
        val chartSeriesDepth1 = toChartSeries(
            conductivityDepth1Past,
            humidityDepth1Past,
            temperatureDepth1Past,
        )
        val chartSeriesDepth2 = toChartSeries(
            conductivityDepth2Past,
            humidityDepth2Past,
            temperatureDepth2Past,
        )
        val chartSeriesDepth3 = toChartSeries(
            conductivityDepth3Past,
            humidityDepth3Past,
            temperatureDepth3Past,
        )
        // The fourth depth uses conductivityDepth3Depth4, which holds the conductivity_4 values.
        val chartSeriesDepth4 = toChartSeries(
            conductivityDepth3Depth4Past,
            humidityDepth4Past,
            temperatureDepth4Past,
        )
        val chartSeriesDepth5 = toChartSeries(
            conductivityDepth5Past,
            humidityDepth5Past,
            temperatureDepth5Past,
        )

        // Depth keys 0..4 are always present in the result, even when every list under them is
        // empty.
        val chartSeries = SparseArray<SparseArray<List<Array<Entry>>>>().apply {
            put(0, chartSeriesDepth1)
            put(1, chartSeriesDepth2)
            put(2, chartSeriesDepth3)
            put(3, chartSeriesDepth4)
            put(4, chartSeriesDepth5)
        }
        return chartSeries
    }

    /**
     * Maps each inner list to ChartPoint values and reduces it with buildHourlyAverages to one
     * Array<Entry>. Each output list therefore has as many arrays as its input has groups, and
     * empty groups are included.
     */
    fun toChartSeries(
        pastAverageConductivity: List<List<DepthOptionDataPoint2W>>,
        pastAverageHumidity: List<List<DepthOptionDataPoint2W>>,
        pastAverageTemperature: List<List<DepthOptionDataPoint2W>>,
    ): SparseArray<List<Array<Entry>>> {
        val seriesEntriesPastConductivity = mutableListOf<Array<Entry>>()
        val seriesEntriesPastHumidity = mutableListOf<Array<Entry>>()
        val seriesEntriesPastTemperature = mutableListOf<Array<Entry>>()
        pastAverageConductivity.forEach { pastData ->
            val pastChartData = pastData.map { dataPoint ->
                ChartPoint(dataPoint.timeStamp, dataPoint.data as Double)
            }
            // An empty group is still converted and added, so array positions stay aligned with
            // the group order.
            val pastEntries = buildHourlyAverages(pastChartData)
            seriesEntriesPastConductivity.add(pastEntries)
        }
        pastAverageHumidity.forEach { pastData ->
            val pastChartData = pastData.map { dataPoint ->
                ChartPoint(dataPoint.timeStamp, dataPoint.data as Double)
            }
            val pastEntries = buildHourlyAverages(pastChartData)
            seriesEntriesPastHumidity.add(pastEntries)
        }
        pastAverageTemperature.forEach { pastData ->
            val pastChartData = pastData.map { dataPoint ->
                ChartPoint(dataPoint.timeStamp, dataPoint.data as Double)
            }
            val pastEntries = buildHourlyAverages(pastChartData)
            seriesEntriesPastTemperature.add(pastEntries)
        }

        // keys: 0 humidity, 1 temperature, 2 conductivity
        return SparseArray<List<Array<Entry>>>().apply {
            // SparseArray keeps its keys sorted, so the put order here does not matter; lookups go
            // by the key numbers in the comment above.
            put(2, seriesEntriesPastConductivity)
            put(0, seriesEntriesPastHumidity)
            put(1, seriesEntriesPastTemperature)
        }
    }

    /**
     * Builds the same depth to reading-type layout as buildWideDepthSeries, but from one flat list
     * of points parsed as XSSOILBean2S, whose values are read as min, max and average. The range
     * parameter shadows the field: it is the 30 or 365 from showPoints or showLatest, not the
     * selected depth.
     */
    fun buildSmallDepthSeries(
        dataPoints: List<DataPointBean>,
        range: Int,
    ): SparseArray<SparseArray<List<Array<Entry>>>> {
        val conductivityDepth1 = mutableListOf<DepthOptionDataPoint2S>()
        val conductivityDepth2 = mutableListOf<DepthOptionDataPoint2S>()
        val conductivityDepth3 = mutableListOf<DepthOptionDataPoint2S>()
        val conductivityDepth3Depth4 = mutableListOf<DepthOptionDataPoint2S>()
        val conductivityDepth5 = mutableListOf<DepthOptionDataPoint2S>()

        val humidityDepth1 = mutableListOf<DepthOptionDataPoint2S>()
        val humidityDepth2 = mutableListOf<DepthOptionDataPoint2S>()
        val humidityDepth3 = mutableListOf<DepthOptionDataPoint2S>()
        val humidityDepth4 = mutableListOf<DepthOptionDataPoint2S>()
        val humidityDepth5 = mutableListOf<DepthOptionDataPoint2S>()

        val temperatureDepth1 = mutableListOf<DepthOptionDataPoint2S>()
        val temperatureDepth2 = mutableListOf<DepthOptionDataPoint2S>()
        val temperatureDepth3 = mutableListOf<DepthOptionDataPoint2S>()
        val temperatureDepth4 = mutableListOf<DepthOptionDataPoint2S>()
        val temperatureDepth5 = mutableListOf<DepthOptionDataPoint2S>()

        // Unlike buildWideDepthSeries there is no grouping: each point feeds one list per reading
        // and depth, and points whose parse result or data is null are dropped.
        dataPoints.forEach { dataPoint ->
            val device2Point = DeviceHelper.toAbstractData(dataPoint, XSSOILBean2S::class.java)
            if (device2Point != null && device2Point.data != null) {
                val timeStamp = device2Point.created_at
                device2Point.data.let { weatherData ->
                    weatherData.conductivity_1?.let {
                        // A null field skips only this reading at this depth.
                        conductivityDepth1.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.conductivity_2?.let {
                        conductivityDepth2.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.conductivity_3?.let {
                        conductivityDepth3.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.conductivity_4?.let {
                        // conductivity_4 is collected in conductivityDepth3Depth4, which becomes
                        // depth key 3.
                        conductivityDepth3Depth4.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.conductivity_5?.let {
                        conductivityDepth5.add(DepthOptionDataPoint2S(timeStamp, it))
                    }

                    weatherData.humidity_1?.let {
                        humidityDepth1.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.humidity_2?.let {
                        humidityDepth2.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.humidity_3?.let {
                        humidityDepth3.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.humidity_4?.let {
                        humidityDepth4.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.humidity_5?.let {
                        humidityDepth5.add(DepthOptionDataPoint2S(timeStamp, it))
                    }

                    weatherData.temperature_1?.let {
                        temperatureDepth1.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.temperature_2?.let {
                        temperatureDepth2.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.temperature_3?.let {
                        temperatureDepth3.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.temperature_4?.let {
                        temperatureDepth4.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                    weatherData.temperature_5?.let {
                        temperatureDepth5.add(DepthOptionDataPoint2S(timeStamp, it))
                    }
                }
            }
        }

        // Each depth gets its own min/max/average series with the same range value. The
        // conductivity, humidity, temperature order must match the parameters of
        // buildMinMaxAvgSeries.
        val chartSeriesDepth1 = buildMinMaxAvgSeries(
            conductivityDepth1,
            humidityDepth1,
            temperatureDepth1,
            range,
        )
        val chartSeriesDepth2 = buildMinMaxAvgSeries(
            conductivityDepth2,
            humidityDepth2,
            temperatureDepth2,
            range,
        )
        val chartSeriesDepth3 = buildMinMaxAvgSeries(
            conductivityDepth3,
            humidityDepth3,
            temperatureDepth3,
            range,
        )
        val chartSeriesDepth4 = buildMinMaxAvgSeries(
            conductivityDepth3Depth4,
            humidityDepth4,
            temperatureDepth4,
            range,
        )
        val chartSeriesDepth5 = buildMinMaxAvgSeries(
            conductivityDepth5,
            humidityDepth5,
            temperatureDepth5,
            range,
        )

        // Depth keys 0..4 are always put, so onRangeChanged finds a depth entry for any range from
        // 0 to 4.
        val chartSeries = SparseArray<SparseArray<List<Array<Entry>>>>().apply {
            put(0, chartSeriesDepth1)
            put(1, chartSeriesDepth2)
            put(2, chartSeriesDepth3)
            put(3, chartSeriesDepth4)
            put(4, chartSeriesDepth5)
        }
        return chartSeries
    }

    /**
     * Keeps only points whose value has max, min and average all set, rounds each one with
     * NumberFormatUtil.roundToOneDecimal, and passes the list in input order to
     * buildMinMaxAvgEntries. For example a point with max 24.0, min 18.0 and a null average adds
     * nothing, while a point with all three set adds one ChartMMAvgData.
     */
    fun buildMinMaxAvgSeries(
        weatherConductivityData: List<DepthOptionDataPoint2S>,
        weatherHumidityData: List<DepthOptionDataPoint2S>,
        weatherTemperatureData: List<DepthOptionDataPoint2S>,
        range: Int
    ): SparseArray<List<Array<Entry>>> {
        val conductivityMinMaxAvgList = mutableListOf<ChartMMAvgData>()
        val humidityMinMaxAvgList = mutableListOf<ChartMMAvgData>()
        val temperatureMinMaxAvgList = mutableListOf<ChartMMAvgData>()

        weatherConductivityData.forEach { data ->
            val ts = data.timeStamp
            // A null value and a partly filled one are both skipped, so each list can be shorter
            // than its input.
            data.data?.let { depthBean ->
                if (depthBean.max != null && depthBean.min != null && depthBean.average != null) {
                    val max = NumberFormatUtil.roundToOneDecimal(depthBean.max as Double)
                    val min = NumberFormatUtil.roundToOneDecimal(depthBean.min as Double)
                    val avg = NumberFormatUtil.roundToOneDecimal(depthBean.average as Double)
                    // The ChartMMAvgData arguments go in the order timestamp, max, min, average.
                    conductivityMinMaxAvgList.add(ChartMMAvgData(ts, max, min, avg))
                }
            }
        }
        weatherHumidityData.forEach { data ->
            val ts = data.timeStamp
            data.data?.let { depthBean ->
                if (depthBean.max != null && depthBean.min != null && depthBean.average != null) {
                    val max = NumberFormatUtil.roundToOneDecimal(depthBean.max as Double)
                    val min = NumberFormatUtil.roundToOneDecimal(depthBean.min as Double)
                    val avg = NumberFormatUtil.roundToOneDecimal(depthBean.average as Double)
                    humidityMinMaxAvgList.add(ChartMMAvgData(ts, max, min, avg))
                }
            }
        }
        weatherTemperatureData.forEach { data ->
            val ts = data.timeStamp
            data.data?.let { depthBean ->
                if (depthBean.max != null && depthBean.min != null && depthBean.average != null) {
                    val max = NumberFormatUtil.roundToOneDecimal(depthBean.max as Double)
                    val min = NumberFormatUtil.roundToOneDecimal(depthBean.min as Double)
                    val avg = NumberFormatUtil.roundToOneDecimal(depthBean.average as Double)
                    temperatureMinMaxAvgList.add(ChartMMAvgData(ts, max, min, avg))
                }
            }
        }

        val conductivityChartEntryList = mutableListOf<Array<Entry>>()
        val humidityChartEntryList = mutableListOf<Array<Entry>>()
        val temperatureChartEntryList = mutableListOf<Array<Entry>>()

        // An empty list is still passed in, and whatever arrays buildMinMaxAvgEntries returns for
        // it are copied here.
        conductivityChartEntryList.addAll(buildMinMaxAvgEntries(conductivityMinMaxAvgList, range))
        humidityChartEntryList.addAll(buildMinMaxAvgEntries(humidityMinMaxAvgList, range))
        temperatureChartEntryList.addAll(buildMinMaxAvgEntries(temperatureMinMaxAvgList, range))

        // keys: 0 humidity, 1 temperature, 2 conductivity
        val chartEntryList = SparseArray<List<Array<Entry>>>().apply {
            // Keys match toChartSeries, so onRangeChanged reads both kinds of period with the same
            // selectedMax() value.
            put(2, conductivityChartEntryList)
            put(0, humidityChartEntryList)
            put(1, temperatureChartEntryList)
        }

        // Keys 0, 1 and 2 are always present, possibly with empty lists, which onRangeChanged
        // shows as an empty series.
        return chartEntryList
    }
}
