/*
 * Turns soil sensor data points into chart series and summary statistics for five depth levels and
 * three measures (water content, temperature, conductivity). loadDaysData reads daily beans that
 * carry max, min and average per measure, while loadHoursData reads one value per measure for each
 * reading. Both split readings by depth, build one SparseArray per depth keyed by measure index,
 * and store the result under fromRange in cacheChartData and cacheMaxMinAvgData. refreshChart
 * later reads these caches as range, then sensorType as the depth key, then dataAxis as the
 * measure key. sensorType is saved per deviceId, so onCreate must read the argument before it is
 * used.
 */
package com.ralranix.iot.dm.app.device.chart

import android.os.Bundle
import android.util.SparseArray
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.DepthBean
import com.ralranix.iot.dm.app.data.net.response.DepthOptionDataPointS
import com.ralranix.iot.dm.app.data.net.response.DepthOptionDataPointW
import com.ralranix.iot.dm.app.data.net.response.XSSOILBeanS
import com.ralranix.iot.dm.app.data.net.response.XSSOILBeanW
import app.device.DeviceHelper
import app.prefs.PreferenceStore
import app.util.NumberFormatUtil
import com.github.mikephil.charting.data.Entry

class ChartXSSOILFragment : ChartBaseFragment<SparseArray<SparseArray<List<Entry>>>
        , SparseArray<SparseArray<DoubleArray>>>() {
    /**
     * Units in measure order: index 0 water content, 1 temperature, 2 conductivity. getUnit
     * indexes this array with selectedRange, so selectedRange must stay within 0..2.
     */
    private val unitArray = arrayOf(
            "%",//水分
            "\u2103",//温度
            "uS/cm"//电导率
    )
    /**
     * Defaults to 2 until onCreate loads the saved value for this device. refreshChart also uses
     * it as the depth key into the cache, so 2 selects the deep_20 list.
     */
    private var sensorType: Int = 2
    private var deviceId: String = ""
    override fun getTitles(): MutableList<String> {
        // Three titles (conductivity included) only when sensorType is 2; any other value gives
        // two titles.
        return if (sensorType == 2) {
            mutableListOf(getString(R.string.soil_Moisture)/*水分*/, getString(R.string.soil_Temperature)/*温度*/, getString(R.string.conductivity)/*电导率*/)
        } else {
            mutableListOf(getString(R.string.soil_Moisture)/*水分*/, getString(R.string.soil_Temperature)/*温度*/)
        }
    }

    override fun getFillColors(): MutableList<String> {
        // Colours follow the same measure order as the titles and unitArray.
        return mutableListOf("#40cee6fe", "#40ffefea", "#40e5e1fd")
    }

    override fun getColors(): MutableList<String> {
        return mutableListOf("#569aff", "#ff9976", "#9d8df6")
    }

    override fun getUnit(): String {
        return unitArray[selectedRange]
    }

    override fun refreshChart(fromRange: Int, dataAxis: Int) {
        // Looks up the cache in the order range, depth (sensorType), measure (dataAxis). A missing
        // level at any step falls through to the elvis branch below.
        cacheChartData.get(fromRange)?.get(sensorType)?.get(dataAxis)?.let {
            if (it.isEmpty()) {
                // An empty series and a missing series both end here with false; true is passed
                // only just before drawing.
                setNoDataVisible(false)
                return
            }
            setNoDataVisible(true)
            drawChart(it)
            // Statistics come from the parallel cache built in the same load call, using the same
            // three keys.
            showStatistics(cacheMaxMinAvgData.get(fromRange)?.get(sensorType)?.get(dataAxis))
        }
                ?: setNoDataVisible(false)
    }

    override fun createChartCache(): SparseArray<SparseArray<SparseArray<List<Entry>>>> {
        // Starts empty; only loadDaysData and loadHoursData fill it, one entry per fromRange.
        return SparseArray()
    }

    /**
     * 常规统计数据的缓存池
     */
    override fun createMaxMinAvgCache(): SparseArray<SparseArray<SparseArray<DoubleArray>>> {
        return SparseArray()
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_chart_device_xssoil
    }

    override fun loadDaysData(fromRange: Int, data: List<DataPointBean>) {

        // One list per depth, in the order 0, 10, 20, 30, 40. Each entry pairs the bean's
        // created_at with that depth's data.
        val depth00List = arrayListOf<DepthOptionDataPointS>()
        val depth10List = arrayListOf<DepthOptionDataPointS>()
        val depth20List = arrayListOf<DepthOptionDataPointS>()
        val depth30List = arrayListOf<DepthOptionDataPointS>()
        val depth40List = arrayListOf<DepthOptionDataPointS>()
        data.forEach { pointBean ->
            DeviceHelper.toAbstractData(pointBean, XSSOILBeanS::class.java)?.let {
                val count = it.created_at
                it.data?.let {
                    // A depth that is null in a bean is skipped for that depth only, so the five
                    // lists can differ in length.
                    it.deep_0?.let {
                        depth00List.add(DepthOptionDataPointS(count, it))
                    }
                    it.deep_10?.let {
                        depth10List.add(DepthOptionDataPointS(count, it))
                    }
                    it.deep_20?.let {
                        depth20List.add(DepthOptionDataPointS(count, it))
                    }
                    it.deep_30?.let {
                        depth30List.add(DepthOptionDataPointS(count, it))
                    }
                    it.deep_40?.let {
                        depth40List.add(DepthOptionDataPointS(count, it))
                    }
                }

            }
        }


        // Keys 0..4 map to deep_0..deep_40; refreshChart uses these keys as its depth index.
        val depthLists = SparseArray<ArrayList<DepthOptionDataPointS>>()
        depthLists.put(0, depth00List)
        depthLists.put(1, depth10List)
        depthLists.put(2, depth20List)
        depthLists.put(3, depth30List)
        depthLists.put(4, depth40List)

        //线深选项列表
        val depthOptions = SparseArray<SparseArray<List<Entry>>//线选项
                >()
        val maxMinAvgDepthOptions = SparseArray<SparseArray<DoubleArray>>()//常规统计数据
        //每一个线深选项的图表点集合
        for (i in 0 until depthLists.size()) {
            val depth = depthLists.get(i)
            //每天的平均数列表
            val daysAvgWaterContentPoint = arrayListOf<ChartPoint>()
            val daysAvgTemperaturePoint = arrayListOf<ChartPoint>()
            val daysAvgConductivityPoint = arrayListOf<ChartPoint>()
            val daysWaterContentPoint = arrayListOf<DoubleArray>()
            val daysTemperaturePoint = arrayListOf<DoubleArray>()
            val daysConductivityPoint = arrayListOf<DoubleArray>()

            //每一天的平均值、均值统计数据
            depth.forEach {
                addAveragePoints(it, daysAvgWaterContentPoint, daysAvgTemperaturePoint, daysAvgConductivityPoint)
                addMinMaxAvgStats(it.data, daysWaterContentPoint, daysTemperaturePoint, daysConductivityPoint)
            }
            val depthOptionPoints = buildPointSeriesS(daysAvgWaterContentPoint, daysAvgTemperaturePoint, daysAvgConductivityPoint)
            val depthOptionStats = buildStatSeriesS(daysWaterContentPoint, daysTemperaturePoint, daysConductivityPoint)
            depthOptions.put(i, depthOptionPoints)
            maxMinAvgDepthOptions.put(i, depthOptionStats)
        }
        // SparseArray.put replaces any earlier entry for this fromRange, so reloading a range
        // overwrites its cached series and statistics.
        cacheChartData.put(fromRange, depthOptions)
        cacheMaxMinAvgData.put(fromRange, maxMinAvgDepthOptions)
    }

    /*
    收集每一天的平均值的数据
     */
    fun addAveragePoints(item: DepthOptionDataPointS, daysAvgWaterContentPoint: ArrayList<ChartPoint>, daysAvgTemperaturePoint: ArrayList<ChartPoint>, daysAvgConductivityPoint: ArrayList<ChartPoint>) {
        // A measure whose average is null adds no point, so the three lists can have different
        // lengths. Values are passed through NumberFormatUtil.roundToOneDecimal before charting.
        val count = item.timeStamp
        val depOpt = item.data.water_content
        depOpt?.average?.let { daysAvgWaterContentPoint.add(ChartPoint(count, NumberFormatUtil.roundToOneDecimal(it as Double))) }

        val t = item.data.temperature
        t?.average?.let { daysAvgTemperaturePoint.add(ChartPoint(count, NumberFormatUtil.roundToOneDecimal(it as Double))) }

        val c = item.data.conductivity
        c?.average?.let { daysAvgConductivityPoint.add(ChartPoint(count, NumberFormatUtil.roundToOneDecimal(it as Double))) }

    }

    /*
    收集每一天的数据并统计出每一天的常规数据
     */
    fun addMinMaxAvgStats(it: DepthBean, dayWaterContentPoint: ArrayList<DoubleArray>, dayTemperaturePoint: ArrayList<DoubleArray>, dayConductivityPoint: ArrayList<DoubleArray>) {
        // Only a measure with max, min and average all non-null is recorded. Each array holds
        // values in the order max, min, average.
        it.water_content?.let { stats ->
            if (stats.max != null && stats.min != null && stats.average != null) {
                dayWaterContentPoint.add(doubleArrayOf(stats.max as Double, stats.min as Double, stats.average as Double))
            }
        }
        it.temperature?.let { stats ->
            if (stats.max != null && stats.min != null && stats.average != null) {
                dayTemperaturePoint.add(doubleArrayOf(stats.max as Double, stats.min as Double, stats.average as Double))
            }
        }
        it.conductivity?.let { stats ->
            if (stats.max != null && stats.min != null && stats.average != null) {
                dayConductivityPoint.add(doubleArrayOf(stats.max as Double, stats.min as Double, stats.average as Double))
            }
        }
    }

    /*
    构造三种数据类型的有序数组
    */

    fun buildPointSeriesS(daysAvgWaterContentPoint: ArrayList<ChartPoint>, daysAvgTemperaturePoint: ArrayList<ChartPoint>, daysAvgConductivityPoint: ArrayList<ChartPoint>): SparseArray<List<Entry>> {
        // Measure keys 0, 1 and 2 match the order of unitArray, getTitles and the colour lists.
        val series = SparseArray<List<Entry>>()
        series.put(0, convertToDayEntries(daysAvgWaterContentPoint))//水分
        series.put(1, convertToDayEntries(daysAvgTemperaturePoint))//温度
        series.put(2, convertToDayEntries(daysAvgConductivityPoint))//电导率
        return series
    }

    /*
    构造三种常规统计的三种数据类型的有序数组
    */
    fun buildStatSeriesS(daysAvgWaterContentPoint: ArrayList<DoubleArray>, daysAvgTemperaturePoint: ArrayList<DoubleArray>, daysAvgConductivityPoint: ArrayList<DoubleArray>): SparseArray<DoubleArray> {
        val series = SparseArray<DoubleArray>()
        // Each measure reduces its list of daily max/min/average triples into one statistics
        // array.
        series.put(0, computeMaxMinAvgFromArrays(daysAvgWaterContentPoint))//水分
        series.put(1, computeMaxMinAvgFromArrays(daysAvgTemperaturePoint))//温度
        series.put(2, computeMaxMinAvgFromArrays(daysAvgConductivityPoint))//电导率
        return series
    }


    override fun loadHoursData(fromRange: Int, data: List<DataPointBean>) {
        /*
        拆分成不同的深度
         */
        val depth00List = arrayListOf<DepthOptionDataPointW>()
        val depth10List = arrayListOf<DepthOptionDataPointW>()
        val depth20List = arrayListOf<DepthOptionDataPointW>()
        val depth30List = arrayListOf<DepthOptionDataPointW>()
        val depth40List = arrayListOf<DepthOptionDataPointW>()
        data.forEach { pointBean ->
            DeviceHelper.toAbstractData(pointBean, XSSOILBeanW::class.java)?.let {
                val count = it.created_at
                it.data?.let {

                    depth00List.add(DepthOptionDataPointW(count, it.deep_0))

                    depth10List.add(DepthOptionDataPointW(count, it.deep_10))

                    depth20List.add(DepthOptionDataPointW(count, it.deep_20))

                    depth30List.add(DepthOptionDataPointW(count, it.deep_30))

                    depth40List.add(DepthOptionDataPointW(count, it.deep_40))

                }

            }
        }
        //线深选项列表
        val depthOptions = SparseArray<SparseArray<List<Entry>>//线选项
                >()
        val maxMinAvgDepthOptions = SparseArray<SparseArray<DoubleArray>>()//常规统计数据
        //每一个线深选项的图表点集合
        val depthData = arrayListOf(depth00List, depth10List, depth20List, depth30List, depth40List)
        for (i in 0 until depthData.size) {
            val depth = depthData[i]
            val daysAvgWaterContentPoint = arrayListOf<ChartPoint>()
            val daysAvgTemperaturePoint = arrayListOf<ChartPoint>()
            val daysAvgConductivityPoint = arrayListOf<ChartPoint>()
            depth.forEach {
                addWaterPoints(it, daysAvgWaterContentPoint, daysAvgTemperaturePoint, daysAvgConductivityPoint)
            }
            val depthOptionPoints = buildPointSeriesW(daysAvgWaterContentPoint, daysAvgTemperaturePoint, daysAvgConductivityPoint)
            // Statistics are computed from the same reading lists that feed the chart, not from
            // per-day triples.
            val depthOptionStats = buildStatSeriesW(daysAvgWaterContentPoint, daysAvgTemperaturePoint, daysAvgConductivityPoint)
            depthOptions.put(i, depthOptionPoints)
            maxMinAvgDepthOptions.put(i, depthOptionStats)
        }
        cacheChartData.put(fromRange, depthOptions)
        cacheMaxMinAvgData.put(fromRange, maxMinAvgDepthOptions)
    }

    fun addWaterPoints(it: DepthOptionDataPointW, daysAvgWaterContentPoint: ArrayList<ChartPoint>, daysAvgTemperaturePoint: ArrayList<ChartPoint>, daysAvgConductivityPoint: ArrayList<ChartPoint>) {
        // Readings are added without rounding. A missing depth or a null measure adds no point for
        // that measure.
        val count = it.timeStamp
        val data = it.data

        val depOpt = data?.water_content
        depOpt?.let { daysAvgWaterContentPoint.add(ChartPoint(count, it as Double)) }

        val t = data?.temperature
        t?.let { daysAvgTemperaturePoint.add(ChartPoint(count, it as Double)) }

        val c = data?.conductivity
        c?.let { daysAvgConductivityPoint.add(ChartPoint(count, it as Double)) }
    }

    fun buildPointSeriesW(daysAvgWaterContentPoint: ArrayList<ChartPoint>, daysAvgTemperaturePoint: ArrayList<ChartPoint>, daysAvgConductivityPoint: ArrayList<ChartPoint>): SparseArray<List<Entry>> {
        val series = SparseArray<List<Entry>>()
        // Same measure key order as buildPointSeriesS, but the entries are built with
        // convertToHourlyEntries.
        series.put(0, convertToHourlyEntries(daysAvgWaterContentPoint))//水分
        series.put(1, convertToHourlyEntries(daysAvgTemperaturePoint))//温度
        series.put(2, convertToHourlyEntries(daysAvgConductivityPoint))//电导率
        return series
    }

    fun buildStatSeriesW(daysAvgWaterContentPoint: ArrayList<ChartPoint>, daysAvgTemperaturePoint: ArrayList<ChartPoint>, daysAvgConductivityPoint: ArrayList<ChartPoint>): SparseArray<DoubleArray> {
        val series = SparseArray<DoubleArray>()
        // Each measure's statistics come from its list of individual readings.
        series.put(0, computeMaxMinAvg(daysAvgWaterContentPoint))//水分
        series.put(1, computeMaxMinAvg(daysAvgTemperaturePoint))//温度
        series.put(2, computeMaxMinAvg(daysAvgConductivityPoint))//电导率
        return series
    }

    fun setSensorType(k: Int) {
        // Saved under deviceId, so each device keeps its own last choice.
        sensorType = k
        // Resets the selected tab to 0 (water content), so getUnit returns "%" until another tab
        // is chosen.
        selectedRange = 0
        //记住上一次的选择
        PreferenceStore.putInt(deviceId, sensorType)
        //切换选项卡的时候要重新加载表格
        (parentFragment as FragmentChart).refreshChartTabs(selectedRange)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Requires arguments that contain "deviceId", as set by newInstance. The !! throws if
        // arguments were never set.
        deviceId = arguments!!.getString("deviceId")
        // Falls back to 2 when nothing has been saved for this device.
        sensorType = PreferenceStore.getInt(deviceId, 2)
    }

    companion object {
        fun newInstance(deviceId: String): ChartXSSOILFragment {
            val bundle = Bundle()
            // The key must match the one read in onCreate.
            bundle.putString("deviceId", deviceId)
            val chartFragment = ChartXSSOILFragment().also {
                it.arguments = bundle
            }
            return chartFragment
        }
    }


}
