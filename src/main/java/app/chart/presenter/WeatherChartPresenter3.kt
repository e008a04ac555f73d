/*
 * Builds temperature, humidity and illumination chart series for a weather device and caches them
 * per period key, as series 0, 1 and 2. History points arrive split into groups; they are parsed
 * as FM1BeanW readings and averaged per hour. 30- and 365-day points are parsed as FM1BeanS
 * statistics and turned into min, max and average entries. onRangeChanged serves the stored series
 * for the inherited min (period) and max (series), and calls loadData with the "weather" key only
 * when that period has never been stored.
 */
package app.chart.presenter

import android.util.SparseArray

import com.ralranix.iot.dm.app.data.ChartMMAvgData
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.FM1BeanS
import com.ralranix.iot.dm.app.data.net.response.FM1BeanW

import com.github.mikephil.charting.data.Entry
import app.device.DeviceHelper
import app.util.NumberFormatUtil
import ui.chart.option.callback.ChartDataView

class WeatherChartPresenter3(private val deviceId: String, view: ChartDataView) : BaseChartPresenter(view) {
    // period key (0 = history, 1 = 30 days, 2 = 365 days) -> series index -> chart data
    private val chartsByPeriod = SparseArray<SparseArray<List<Array<Entry>>>>()

    override fun showPoints(dataPoints: List<DataPointBean>) {
        // An empty list still stores an empty map, which marks the period as loaded, so later
        // range changes show an empty chart without reloading.
        chartsByPeriod.put(1, if (dataPoints.isEmpty()) SparseArray() else buildStatisticsCharts(dataPoints, 30))
    }

    override fun showLatest(dataPoints: List<DataPointBean>) {
        chartsByPeriod.put(2, if (dataPoints.isEmpty()) SparseArray() else buildStatisticsCharts(dataPoints, 365))
    }

    override fun showHistory(dataPoints: List<DataPointBean>) {
        chartsByPeriod.put(0, if (dataPoints.isEmpty()) SparseArray() else buildWeatherCharts(splitIntoPastAndToday(dataPoints)))
    }

    override fun onRangeChanged() {
        // A null map means this period has not been stored yet; a stored but empty map falls
        // through to showSeries with an empty list.
        val array = chartsByPeriod[min]
        if (array != null) {
            val data = array[max]
            if (data != null && data.isNotEmpty()) {
                callback.showSeries(data)
            } else {
                callback.showSeries(emptyList())
            }
        } else {
            loadData(deviceId, "weather")
        }
    }

    /**
     * 图表
     */
    fun buildWeatherCharts(dataPoints: List<List<DataPointBean>>): SparseArray<List<Array<Entry>>> {
        val temperature: MutableList<Array<Entry>> = ArrayList()
        val humidity: MutableList<Array<Entry>> = ArrayList()
        val illumination: MutableList<Array<Entry>> = ArrayList()

        // Each group from splitIntoPastAndToday yields exactly one array per series, in group
        // order, even when the group has no readings for that field.
        dataPoints.forEachIndexed { index, list ->
            val temperatureObjs: MutableList<ChartPoint> = ArrayList()
            val humidityObjs: MutableList<ChartPoint> = ArrayList()
            val illuminationObjs: MutableList<ChartPoint> = ArrayList()

            list.forEach {
                // Points whose conversion gives null or no data are skipped, and each reading is
                // added only when its own value is present.
                val d = DeviceHelper.toAbstractData<FM1BeanW>(source = it, clazz = FM1BeanW::class.java)
                if (d?.data != null) {
                    if (d.data!!.temperature != null) {
                        temperatureObjs.add(ChartPoint(d.created_at, d.data!!.temperature!!))
                    }
                    if (d.data!!.humidity != null) {
                        humidityObjs.add(ChartPoint(d.created_at, d.data!!.humidity!!))
                    }
                    if (d.data!!.illumination != null) {
                        illuminationObjs.add(ChartPoint(d.created_at, d.data!!.illumination!!))
                    }
                }
            }
            temperature.add(buildHourlyAverages(temperatureObjs))
            humidity.add(buildHourlyAverages(humidityObjs))
            illumination.add(buildHourlyAverages(illuminationObjs))
        }
        return SparseArray<List<Array<Entry>>>().apply {
            put(0, temperature)
            put(1, humidity)
            put(2, illumination)
        }
    }

    fun buildStatisticsCharts(dataPoints: List<DataPointBean>, count: Int): SparseArray<List<Array<Entry>>> {
        val temperatureObjs: MutableList<ChartMMAvgData> = ArrayList()
        val humidityObjs: MutableList<ChartMMAvgData> = ArrayList()
        val illuminationObjs: MutableList<ChartMMAvgData> = ArrayList()

        // A field is added only when its max, min and average are all present, so the three lists
        // can differ in length.
        dataPoints.forEach {
            val d = DeviceHelper.toAbstractData<FM1BeanS>(source = it, clazz = FM1BeanS::class.java)
            if (d?.data != null) {
                if (d.data!!.temperature?.max != null && d.data!!.temperature?.min != null && d.data!!.temperature?.average != null) {
                    // Each statistic is cast to Double, which throws if the parsed value has
                    // another type, and is rounded to one decimal.
                    temperatureObjs.add(ChartMMAvgData(d.created_at, NumberFormatUtil.roundToOneDecimal(d.data!!.temperature!!.max as Double), NumberFormatUtil.roundToOneDecimal(d.data!!.temperature!!.min as Double), NumberFormatUtil.roundToOneDecimal(d.data!!.temperature!!.average as Double)))
                }
                if (d.data!!.humidity?.max != null && d.data!!.humidity?.min != null && d.data!!.humidity?.average != null) {
                    humidityObjs.add(ChartMMAvgData(d.created_at, NumberFormatUtil.roundToOneDecimal(d.data!!.humidity!!.max as Double), NumberFormatUtil.roundToOneDecimal(d.data!!.humidity!!.min as Double), NumberFormatUtil.roundToOneDecimal(d.data!!.humidity!!.average as Double)))
                }
                if (d.data!!.illumination?.max != null && d.data!!.illumination?.min != null && d.data!!.illumination?.average != null) {
                    illuminationObjs.add(ChartMMAvgData(d.created_at, NumberFormatUtil.roundToOneDecimal(d.data!!.illumination!!.max as Double), NumberFormatUtil.roundToOneDecimal(d.data!!.illumination!!.min as Double), NumberFormatUtil.roundToOneDecimal(d.data!!.illumination!!.average as Double)))
                }
            }
        }

        val temperature: MutableList<Array<Entry>> = ArrayList()
        val humidity: MutableList<Array<Entry>> = ArrayList()
        val illumination: MutableList<Array<Entry>> = ArrayList()

        // count is 30 or 365, as passed by showPoints or showLatest.
        temperature.addAll(buildMinMaxAvgEntries(temperatureObjs, count))
        humidity.addAll(buildMinMaxAvgEntries(humidityObjs, count))
        illumination.addAll(buildMinMaxAvgEntries(illuminationObjs, count))

        return SparseArray<List<Array<Entry>>>().apply {
            put(0, temperature)
            put(1, humidity)
            put(2, illumination)
        }
    }

}
