/*
 * Builds and caches chart series for one device, grouped by period and then by parameter, and
 * sends the series for the current range to the view. Three data callbacks fill dataByPeriod.
 * showHistory stores hourly-averaged raw readings under key 0. showPoints stores min/max/average
 * data built with maxCount 30 under key 1, and showLatest does the same with 365 under key 2.
 * onRangeChanged uses selectedMin() as the period key and selectedMax() as the parameter key. A
 * missing period triggers loadData, and otherwise the cached list is passed to showSeries.
 */
package app.chart.presenter

import android.util.SparseArray
import app.device.DeviceHelper
import ui.chart.option.callback.ChartDataView
import app.util.NumberFormatUtil
import com.ralranix.iot.dm.app.data.ChartMMAvgData
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.FM1BeanS
import com.ralranix.iot.dm.app.data.net.response.FM1BeanW
import com.github.mikephil.charting.data.Entry

/**
 * deviceId is the only device this presenter asks loadData about, always with "weather".
 */
class DeviceChartPresenter(private val deviceId: String,
                           view: ChartDataView) : BaseChartPresenter(view) {

    /**
     * 数据层级: 日期范围 -> 参数类型 -> 数据
     *           [0]      [1]      [2]
     * 0: [ [  data  ] [  data  ] [  data  ] [  data ] ]     temperature
     * 1: [ [  data  ] [  data  ] [  data  ] [  data ] ]     humidity
     * 2: [ [  data  ] [  data  ] [  data  ] [  data ] ]     pressure
     * 3: [ [  data  ] [  data  ] [  data  ] [  data ] ]     illumination
     *          ^        ^          ^          ^           data points
     */
    private val dataByPeriod: SparseArray<SparseArray<MutableList<Array<Entry>>>> = SparseArray()

    /**
     * An empty result still stores an empty map under key 1. onRangeChanged then treats the period
     * as loaded and sends an empty series instead of requesting it again.
     */
    override fun showPoints(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            dataByPeriod.put(1, SparseArray())
        } else {
            dataByPeriod.put(
                1,
                toMinMaxData(dataPoints, 30)
            )
        }

    }

    /**
     * Key 2 follows the same rule: empty input caches an empty map, and otherwise the statistics
     * are built with maxCount 365.
     */
    override fun showLatest(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            dataByPeriod.put(2, SparseArray())
        } else {
            dataByPeriod.put(
                2,
                toMinMaxData(dataPoints, 365)
            )
        }
    }

    /**
     * History points are first split into groups by splitIntoPastAndToday. Each group then becomes
     * one entry array per parameter under key 0.
     */
    override fun showHistory(dataPoints: List<DataPointBean>) {
        if (dataPoints.isEmpty()) {
            dataByPeriod.put(0, SparseArray())
        } else {
            val chartDataGroup = splitIntoPastAndToday(dataPoints)
            dataByPeriod.put(
                0,
                toChartPointsByType(chartDataGroup)
            )
        }
    }

    /**
     * For example, with selectedMin() = 1 and selectedMax() = 2, the pressure list cached by
     * showPoints is sent. If key 1 were absent, loadData would be called and nothing would be
     * shown yet.
     */
    override fun onRangeChanged() {
        val data = dataByPeriod.get(selectedMin())
        if (data != null) {
            val chartDataList = data.get(selectedMax())
            // This covers both a parameter key that was never stored, for which get returns null,
            // and a stored empty list.
            if (chartDataList.isNullOrEmpty()) {
                callback.showSeries(emptyList())
            } else {
                callback.showSeries(chartDataList)
            }
        } else {
            //未请求过该周期的数据
            loadData(deviceId, "weather")
        }
    }

    /**
     * Each input group yields exactly one array per parameter, added in the same order, so all
     * four lists stay aligned by group index. A reading that lacks a parameter only leaves that
     * parameter's point out, and buildHourlyAverages still runs on the possibly empty list.
     */
    private fun toChartPointsByType(dataPoints: List<List<DataPointBean>>): SparseArray<MutableList<Array<Entry>>>{
        val tempArr = mutableListOf<Array<Entry>>()
        val humArr = mutableListOf<Array<Entry>>()
        val presArr = mutableListOf<Array<Entry>>()
        val illArr = mutableListOf<Array<Entry>>()
        dataPoints.forEach {dataList ->
            val temp = mutableListOf<ChartPoint>()
            val hum = mutableListOf<ChartPoint>()
            val pre = mutableListOf<ChartPoint>()
            val ill = mutableListOf<ChartPoint>()
            dataList.forEach {
                // Points that toAbstractData cannot turn into FM1BeanW, or whose data is null, add
                // nothing to any series.
                DeviceHelper.toAbstractData(it, FM1BeanW::class.java)?.apply {
                    if(data != null){
                        // created_at becomes the x value shared by all four parameters of this
                        // reading.
                        val x = created_at
                        val pointData = data

                        pointData.temperature?.let { value -> temp.add(ChartPoint(x, value)) }
                        pointData.humidity?.let { value -> hum.add(ChartPoint(x, value)) }
                        pointData.pressure?.let { value -> pre.add(ChartPoint(x, value as Double)) }
                        pointData.illumination?.let { value -> ill.add(ChartPoint(x, value)) }
                    }
                }
            }
            tempArr.add(buildHourlyAverages(temp))
            humArr.add(buildHourlyAverages(hum))
            presArr.add(buildHourlyAverages(pre))
            illArr.add(buildHourlyAverages(ill))
        }
        return SparseArray<MutableList<Array<Entry>>>().apply {
            put(0, tempArr)
            put(1, humArr)
            put(2, presArr)
            put(3, illArr)
        }
    }

    /**
     * Each point is decoded as FM1BeanS, which carries max, min and average per parameter. A
     * parameter is kept for a point only when all three are non-null, and each value goes through
     * roundToOneDecimal. Each parameter's list is then turned into entry arrays by
     * buildMinMaxAvgEntries with the given maxCount.
     */
    private fun toMinMaxData(dataPoints: List<DataPointBean>, maxCount: Int): SparseArray<MutableList<Array<Entry>>> {
        val temp = mutableListOf<ChartMMAvgData>()
        val hum = mutableListOf<ChartMMAvgData>()
        val pre = mutableListOf<ChartMMAvgData>()
        val ill = mutableListOf<ChartMMAvgData>()
        dataPoints.forEach {point ->
            DeviceHelper.toAbstractData(point, FM1BeanS::class.java)?.apply {
                if(data != null){
                    val pointData: FM1BeanS= data
                    val timeSpan = created_at

                    pointData.temperature?.apply {
                        val tempMax = max
                        val tempMin = min
                        val tempAvg = average
                        if(tempMax != null && tempMin != null && tempAvg != null){
                            temp.add(ChartMMAvgData(timeSpan, NumberFormatUtil.roundToOneDecimal(tempMax as Double), NumberFormatUtil.roundToOneDecimal(tempMin as Double), NumberFormatUtil.roundToOneDecimal(tempAvg as Double)))
                        }
                    }

                    pointData.humidity?.apply {
                        val humMax = max
                        val humMin = min
                        val humAvg = average
                        if(humMax != null && humMin != null && humAvg != null){
                            hum.add(ChartMMAvgData(timeSpan, NumberFormatUtil.roundToOneDecimal(humMax as Double), NumberFormatUtil.roundToOneDecimal(humMin as Double), NumberFormatUtil.roundToOneDecimal(humAvg as Double)))
                        }
                    }

                    pointData.pressure?.apply {
                        val preMax = max
                        val preMin = min
                        val preAvg = average
                        if(preMax != null && preMin != null && preAvg != null){
                            pre.add(ChartMMAvgData(timeSpan, NumberFormatUtil.roundToOneDecimal(preMax as Double), NumberFormatUtil.roundToOneDecimal(preMin as Double), NumberFormatUtil.roundToOneDecimal(preAvg as Double)))
                        }
                    }

                    pointData.illumination?.apply {
                        val illMax = max
                        val illMin = min
                        val illAvg = average
                        if(illMax != null && illMin != null && illAvg != null){
                            ill.add(ChartMMAvgData(timeSpan, NumberFormatUtil.roundToOneDecimal(illMax as Double), NumberFormatUtil.roundToOneDecimal(illMin as Double), NumberFormatUtil.roundToOneDecimal(illAvg as Double)))
                        }
                    }
                }
            }
        }

        // Each result is copied into a new MutableList so it fits the map's value type.
        val tempArray: MutableList<Array<Entry>> = mutableListOf()
        val humArray: MutableList<Array<Entry>> = mutableListOf()
        val preArray: MutableList<Array<Entry>> = mutableListOf()
        val illArray: MutableList<Array<Entry>> = mutableListOf()

        tempArray.addAll(buildMinMaxAvgEntries(temp, maxCount))
        humArray.addAll(buildMinMaxAvgEntries(hum, maxCount))
        preArray.addAll(buildMinMaxAvgEntries(pre, maxCount))
        illArray.addAll(buildMinMaxAvgEntries(ill, maxCount))

        // The keys 0 to 3 use the same parameter order as toChartPointsByType, so selectedMax()
        // picks the same parameter in every period.
        return SparseArray<MutableList<Array<Entry>>>().apply {
            put(0, tempArray)
            put(1, humArray)
            put(2, preArray)
            put(3, illArray)
        }
    }

}
