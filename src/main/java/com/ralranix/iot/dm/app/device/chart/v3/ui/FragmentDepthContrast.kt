/*
 * Shows a line chart comparing soil readings from five depth layers of one device over an hourly
 * time range, with tabs that switch between moisture, temperature and conductivity. Choosing dates
 * fills `dates` with one timestamp per hour, fetchData loads the device history for that span off
 * the main thread, and processDataPoints splits each record into fifteen per-depth, per-metric
 * series, averaged per hour into arrays indexed like `dates` and kept in dataCache. refreshChart
 * rebuilds a LineChart for the selected tab, breaking lines at missing hours. A full-screen toggle
 * swaps layout, window flags and orientation.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageView
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.Utils
import com.github.mikephil.charting.utils.ViewPortHandler
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.data.net.response.AbstractData
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.DepthOptionDataPoint2W
import com.ralranix.iot.dm.app.data.net.response.XSSOILBean2W

import app.device.DeviceHelper
import app.net.api.ErrorMessages
import app.net.api.CloudApiClient
import app.util.AppUtils
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Calendar
import java.util.Date
import kotlin.math.abs

class FragmentDepthContrast : BaseBackFragment() {

    // 当前选中时间范围内的每个整点
    private val dates = ArrayList<Date>()

    // 外层下标固定为0；内层下标0代表湿度，1代表温度，2代表电导率
    // 每项包含5个数组，按深度层数排列，每个数组按小时存放曲线点
    private val dataCache = android.util.SparseArray<android.util.SparseArray<MutableList<Array<Entry>>>>()
    /**
     * Must be assigned before fetchData runs; reading a lateinit property that was never set
     * throws UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String
    // 0:湿度 1:温度 2:电导率 与 tab 下标一致
    private var selectedIndex = 0

    /**
     * Indexed by selectedIndex, so the order must match the tabs; setChartData also checks for "%"
     * to pick the fixed humidity axis range.
     */
    private val unitLabels = arrayOf("%", "℃", "uS/cm")

    // 是否全屏
    private var isFullScreen = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_depth_contrast
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupTabs()
        setupDateSelector()
    }

    override fun getTitle(): String {
        return getString(R.string.depth_contrast)
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // 获取数据
        fetchData(dates)
    }

    /**
     * While full screen, back only restores the normal layout and returns true, so the fragment is
     * not popped.
     */
    override fun onBackPressedSupport(): Boolean {
        // 全屏时返回先退出全屏
        if (isFullScreen) {
            toggleFullScreen()
            return true
        }
        return super.onBackPressedSupport()
    }

    /**
     * Requires a non-empty list, since first() and last() throw on an empty one; setupDateSelector
     * fills `dates` before any load. The range runs from the start of the first day to the end of
     * the last day.
     */
    private fun fetchData(dates: List<Date>) {
        val from = dates.first()
        val to = dates.last()
        val getDayStartSeconds = TimeUtils.getDayStartSeconds(from)
        val getDayEndSeconds = TimeUtils.getDayEndSeconds(to)
        // The coroutine starts on the main thread so loading UI and chart work touch views there,
        // while the request itself moves to the IO dispatcher below.
        GlobalScope.launch(Dispatchers.Main) { // 协程代码块
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    val chartMoistureResponse = CloudApiClient.instance.getApi().getXssOilHistoryData(deviceId, "weather", getDayStartSeconds, getDayEndSeconds, "hour")
                    val execute = chartMoistureResponse.execute()
                    // A null body throws here and lands in the catch below along with network
                    // errors; dataCache then keeps whatever it held before.
                    val body = execute.body()!!
                    val moistureBeans1W = body.datapoints
                    processDataPoints(moistureBeans1W, dates)
                }
            } catch (e: Throwable) {
                ErrorMessages.instance.showError(e)
            }
            // Reached on both success and failure, so the loading indicator is always dismissed.
            dismissLoading()
            // The fragment's view may be gone by the time the request returns; refreshChart calls
            // requireView, which would throw without this check.
            if (view == null) return@launch
            // 初始化完成后，显示最新数据
            refreshChart()
        }
    }

    /**
     * Fills dataCache[0] with three lists (0 moisture, 1 temperature, 2 conductivity), each
     * holding five hourly arrays, one per depth layer.
     */
    private fun processDataPoints(response: List<DataPointBean>?,
                                  dates: List<Date>) {
        // A missing or empty response still replaces the cache with an empty map, so refreshChart
        // finds no group and shows the no-data view instead of older data.
        if (response.isNullOrEmpty()) {
            dataCache.put(0, android.util.SparseArray())
            return
        }

        // Fifteen raw lists: the digit is the depth layer, from 0 for the `_1` fields to 4 for the
        // `_5` fields.
        val humidity0 = arrayListOf<DepthOptionDataPoint2W>()
        val humidity1 = arrayListOf<DepthOptionDataPoint2W>()
        val humidity2 = arrayListOf<DepthOptionDataPoint2W>()
        val humidity3 = arrayListOf<DepthOptionDataPoint2W>()
        val humidity4 = arrayListOf<DepthOptionDataPoint2W>()
        val temperature0 = arrayListOf<DepthOptionDataPoint2W>()
        val temperature1 = arrayListOf<DepthOptionDataPoint2W>()
        val temperature2 = arrayListOf<DepthOptionDataPoint2W>()
        val temperature3 = arrayListOf<DepthOptionDataPoint2W>()
        val temperature4 = arrayListOf<DepthOptionDataPoint2W>()
        val conductivity0 = arrayListOf<DepthOptionDataPoint2W>()
        val conductivity1 = arrayListOf<DepthOptionDataPoint2W>()
        val conductivity2 = arrayListOf<DepthOptionDataPoint2W>()
        val conductivity3 = arrayListOf<DepthOptionDataPoint2W>()
        val conductivity4 = arrayListOf<DepthOptionDataPoint2W>()
        // 包含5条曲线 0到4
        var data: AbstractData<XSSOILBean2W>
        var time: Long
        var oilBean: XSSOILBean2W
        for (dataPoint in response) {
            // Records that cannot be converted, or that have no data, are skipped without
            // affecting the others.
            data = DeviceHelper.toAbstractData(dataPoint, XSSOILBean2W::class.java) ?: continue
            if (data.data == null) continue
            time = data.created_at
            oilBean = data.data!!
            // Each depth value is optional; only non-null readings are kept, each paired with the
            // record's created_at time.
            oilBean.conductivity_1?.run {
                conductivity0.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.conductivity_2?.run {
                conductivity1.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.conductivity_3?.run {
                conductivity2.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.conductivity_4?.run {
                conductivity3.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.conductivity_5?.run {
                conductivity4.add(DepthOptionDataPoint2W(time, this))
            }

            oilBean.humidity_1?.run {
                humidity0.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.humidity_2?.run {
                humidity1.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.humidity_3?.run {
                humidity2.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.humidity_4?.run {
                humidity3.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.humidity_5?.run {
                humidity4.add(DepthOptionDataPoint2W(time, this))
            }

            oilBean.temperature_1?.run {
                temperature0.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.temperature_2?.run {
                temperature1.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.temperature_3?.run {
                temperature2.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.temperature_4?.run {
                temperature3.add(DepthOptionDataPoint2W(time, this))
            }
            oilBean.temperature_5?.run {
                temperature4.add(DepthOptionDataPoint2W(time, this))
            }
        }


        // 转换成Entry
        // 湿度,温度,电导率
        val humidity: MutableList<Array<Entry>> = mutableListOf() // 湿度
        val temperature: MutableList<Array<Entry>> = mutableListOf() // 温度
        val conductivity: MutableList<Array<Entry>> = mutableListOf() // 电导率


        // 以小时聚集后的数据
        val temperatureSparses = buildSeriesMap(humidity0, conductivity0, temperature0, dates)
        val humiditySparses = buildSeriesMap(humidity1, conductivity1, temperature1, dates)
        val conductivitySparses = buildSeriesMap(humidity2, conductivity2, temperature2, dates)
        val oilTemperatureSparses = buildSeriesMap(humidity3, conductivity3, temperature3, dates)
        val conductivityTemperatureSparses = buildSeriesMap(humidity4, conductivity4, temperature4, dates)

        // The five buildSeriesMap calls above each cover one depth layer (the first takes the `_1`
        // readings, the last the `_5` readings), whatever their local names say. Their index 0 is
        // moisture, 1 temperature and 2 conductivity, so these lists end up ordered by depth, from
        // layer one to layer five.
        humidity.add(0, temperatureSparses[0]) // 湿度
        humidity.add(1, humiditySparses[0])
        humidity.add(2, conductivitySparses[0])
        humidity.add(3, oilTemperatureSparses[0])
        humidity.add(4, conductivityTemperatureSparses[0])

        temperature.add(0, temperatureSparses[1]) // 温度
        temperature.add(1, humiditySparses[1])
        temperature.add(2, conductivitySparses[1])
        temperature.add(3, oilTemperatureSparses[1])
        temperature.add(4, conductivityTemperatureSparses[1])

        conductivity.add(0, temperatureSparses[2]) // 电导率
        conductivity.add(1, humiditySparses[2])
        conductivity.add(2, conductivitySparses[2])
        conductivity.add(3, oilTemperatureSparses[2])
        conductivity.add(4, conductivityTemperatureSparses[2])

        // 0:湿度 1:温度 2:电导率 与 tab 下标一致
        dataCache.put(0, android.util.SparseArray<MutableList<Array<Entry>>>()) // 湿度、温度、电导率
        dataCache[0].put(0, humidity)
        dataCache[0].put(1, temperature)
        dataCache[0].put(2, conductivity)
    }

    /**
     * Returns a SparseArray keyed 0 moisture, 1 temperature, 2 conductivity. The key order differs
     * from the parameter order, so callers must read by key.
     */
    private fun buildSeriesMap(humidityBeans: MutableList<DepthOptionDataPoint2W>,
                               conductivityBeans: MutableList<DepthOptionDataPoint2W>,
                               temperatureBeans: MutableList<DepthOptionDataPoint2W>,
                               dates: List<Date>): SparseArray<Array<Entry>> {
        val humidityPoints = mutableListOf<ChartPoint>()
        val conductivityPoints = mutableListOf<ChartPoint>()
        val temperaturePoints = mutableListOf<ChartPoint>()

        temperatureBeans.forEach {
            // Casts each reading to Double; this throws ClassCastException if a bean's data holds
            // another type.
            temperaturePoints.add(ChartPoint(it.timeStamp, it.data as Double))
        }

        humidityBeans.forEach {
            humidityPoints.add(ChartPoint(it.timeStamp, it.data as Double))
        }

        conductivityBeans.forEach {
            conductivityPoints.add(ChartPoint(it.timeStamp, it.data as Double))
        }

        val datas = SparseArray<Array<Entry>>()
        datas.put(0, buildHourlySeries(humidityPoints, dates))
        datas.put(1, buildHourlySeries(temperaturePoints, dates))
        datas.put(2, buildHourlySeries(conductivityPoints, dates))
        return datas
    }

    /**
     * Returns an array the same length as `dates`, where slot i holds the mean of all readings in
     * hour i and has x = i. Slots for hours without readings stay null even though the declared
     * type is Array<Entry>, so every caller runs filterNotNull first.
     */
    private fun buildHourlySeries(points: MutableList<ChartPoint>, dates: List<Date>): Array<Entry> {
        // 以下是遍历点，将点按小时分组
        val maps = sortedMapOf<String, MutableList<Double>>()
        var list: MutableList<Double>?

        // 达到按小时将点分为一个集合
        var yyyymmddhh: String
        for (point in points) {
            // Readings are keyed by their hour text; for example, two readings at 10:05 and 10:40
            // on the same day share one key and are averaged together.
            yyyymmddhh = TimeUtils.formatSeconds(point.timePoint, "yyyy-MM-dd HH")
            list = maps[yyyymmddhh]
            if (list == null) {
                list = mutableListOf()
                list.add(point.value)
                maps[yyyymmddhh] = list
            } else {
                list.add(point.value)
            }
        }

        // 将组时间转成集合
        val dateList = mutableListOf<String>()
        // Hour keys are built with the same pattern as above, so a group key maps to a slot
        // through a plain string match.
        dates.forEach {
            dateList.add(TimeUtils.formatDate(it, "yyyy-MM-dd HH"))
        }

        // 遍历组取值,不在组内为空
        var index: Int
        var point: Entry
        val dataSet = arrayOfNulls<Entry>(dates.size)
        for (key in maps.keys) {
            list = maps[key]
            if (list?.isNotEmpty() == true) {
                // 求平均值
                index = dateList.indexOf(key)
                // The x value is the slot index rather than a time, which lets
                // createSegmentDataSets treat a gap greater than 1 as a missing hour. For example,
                // readings 20.0 and 21.0 in one hour give 41.0 / 2 = 20.5, which roundToOneDecimal
                // then keeps to one decimal place.
                point = Entry(index.toFloat(), NumberFormatUtil.roundToOneDecimal(list.sum() / list.size.toDouble()).toFloat())
                dataSet[index] = point
            }
        }
        return dataSet as Array<Entry>
    }


    /**
     * Expects a chart already set up by configureChart, because the marker casts below assume a
     * ChartMarkerFiveLine is attached.
     */
    private fun setChartData(lineChart: LineChart,
                             group: List<Array<Entry>>) {
        if (group.isEmpty()) return
        // clear() drops any earlier data before the new group and axis limits are applied.
        lineChart.clear()
        val unit = unitLabels[selectedIndex]
        (lineChart.marker as ChartMarkerFiveLine).setGroupData(group)
        (lineChart.marker as ChartMarkerFiveLine).setUnit(unit)
        // Moisture gets a fixed 0–100 axis; the other metrics are sized from their data.
        val rangs = calculateYAxisRange(unit == "%", group)
        val max = rangs.first
        val min = rangs.second

        val leftAxis = lineChart.axisLeft

        leftAxis.axisMaximum = max
        leftAxis.axisMinimum = min

        val dataSets = buildLineDataSets(group)
        // 3. chart设置数据
        val data = LineData(dataSets)
        lineChart.data = data
        lineChart.invalidate()
    }

    // 生成完整线条（缺失数据则断开线条）
    private fun buildLineDataSets(group: List<Array<Entry>>): MutableList<LineDataSet> {
        // 取出5组数据
        val data0 = group[0].asList().filterNotNull()
        // Assumes exactly five arrays, one per depth layer, as processDataPoints builds them; null
        // slots for missing hours are dropped here.
        val data1 = group[1].asList().filterNotNull()
        val data2 = group[2].asList().filterNotNull()
        val data3 = group[3].asList().filterNotNull()
        val data4 = group[4].asList().filterNotNull()
        // 实例化一个线性dataSet集合

        val dataSets = mutableListOf<LineDataSet>()

        // Each depth layer gets its own colour resource, and the resources are not in numeric
        // order (layer one uses chart_line_color2, layer three chart_line_color1).
        val lineColor0 = ResourceFormatter.getColor(R.color.chart_line_color2)
        val lineColor1 = ResourceFormatter.getColor(R.color.chart_line_color3)
        val lineColor2 = ResourceFormatter.getColor(R.color.chart_line_color1)
        val lineColor3 = ResourceFormatter.getColor(R.color.chart_line_color4)
        val lineColor4 = ResourceFormatter.getColor(R.color.chart_line_color5)

        // 确定拆分5根线条
        if (data0.isNotEmpty()) {
            // A depth with no readings in the range adds no data set, so its colour simply does
            // not appear.
            dataSets.addAll(createSegmentDataSets(data0, lineColor0, lineColor0, 2f))
        }

        if (data1.isNotEmpty()) {
            dataSets.addAll(createSegmentDataSets(data1, lineColor1, lineColor1, 2f))
        }

        if (data2.isNotEmpty()) {
            dataSets.addAll(createSegmentDataSets(data2, lineColor2, lineColor2, 2f))
        }

        if (data3.isNotEmpty()) {
            dataSets.addAll(createSegmentDataSets(data3, lineColor3, lineColor3, 2f))
        }

        if (data4.isNotEmpty()) {
            dataSets.addAll(createSegmentDataSets(data4, lineColor4, lineColor4, 2f))
        }
        return dataSets
    }

    // 计算分段数据集（返回多个线性 dataSet）
    private fun createSegmentDataSets(datas: List<Entry>,
                                      circleColor: Int,
                                      valueColor: Int,
                                      lineWidth: Float): MutableList<LineDataSet> {
        // Entries must be sorted by x, as buildHourlySeries produces them. A new segment starts
        // wherever consecutive x values differ by more than 1; for example, x = 0, 1, 2, 5, 6
        // gives the segments [0, 1, 2] and [5, 6], so the line breaks across hours 3 and 4.
        if (datas.isEmpty()) return mutableListOf()

        val size = datas.size
        val result = mutableListOf<LineDataSet>()
        // 遍历数据集，将连续数据分段
        var currentData = mutableListOf<Entry>()

        // 1.数据分段
        var item: Entry
        var preItem: Entry = datas[0]
        currentData.add(preItem)
        for (i in 1 until size) {
            item = datas[i]
            if (item.x - preItem.x > 1F) {
                // 如果当前数据与前一数据之间相隔超过1个小时，则将当前数据添加到结果数据集中
                result.add(createLineDataSet(currentData, circleColor, valueColor, lineWidth))
                currentData = mutableListOf()// 重置当前数据集
            }
            currentData.add(item)
            preItem = item
        }
        // The last open segment is added after the loop, so a series always produces at least one
        // data set.
        result.add(createLineDataSet(currentData, circleColor, valueColor, lineWidth))
        return result
    }

    // 生成LineDataSet
    private fun createLineDataSet(datas: MutableList<Entry>,
                                  circleColor: Int,
                                  valueColor: Int,
                                  lineWidth: Float): LineDataSet {
        // The label is empty because the legend is disabled in configureChart.
        val lineDataSet = LineDataSet(datas, "")
        if (datas.isEmpty()) return lineDataSet
        // 多个点与单个点采用不同样式
        if (datas.size > 1) {
            lineDataSet.run {
                setDrawCircles(false)
                setDrawFilled(true)
                setFillColor(circleColor)
                setFillAlpha(20)
            }
        } else {
            lineDataSet.run {
                setCircleRadius(3f)
                setDrawCircleHole(false)
                setCircleColor(valueColor)
            }
        }
        lineDataSet.setLineWidth(lineWidth)
        // The highlight colour is mostly transparent black, so only a faint vertical line marks
        // the touched hour.
        lineDataSet.setHighLightColor(Color.parseColor("#10000000"))
        lineDataSet.setHighlightLineWidth(2f)
        lineDataSet.setDrawCircleHole(false)
        lineDataSet.setColor(valueColor)
        lineDataSet.setDrawHorizontalHighlightIndicator(false)
        lineDataSet.setDrawVerticalHighlightIndicator(true)
        lineDataSet.setHighlightEnabled(true)
        lineDataSet.setDrawIcons(false)
        return lineDataSet
    }

    /**
     * Sets the initial range to the seven days ending today, before any fetch, so `dates` is never
     * empty when fetchData first runs.
     */
    private fun setupDateSelector() {
        fillDates(Date(), 7)
        updateDateLabel(7)
        // 日期选择
        requireView().findViewById<TextView>(R.id.tv_option_date).setOnClickListener {
            val dialogCalendarView = DialogCalendarView()
            dialogCalendarView.setTitle(getString(R.string.select_date))
            dialogCalendarView.setOnDateSelectedListener { c, dayCount ->
                fillDates(c, dayCount)
                updateDateLabel(dayCount)
                fetchData(dates)
            }

            dialogCalendarView.show(childFragmentManager, "DIALOG")
        }
    }

    /**
     * Fills `dates` with dayCount * 24 whole hours ending in the hour of the chosen day's end. The
     * post-decrement loop runs diff from dayCount * 24 - 1 down to 0, so the oldest hour comes
     * first. Calendar is lenient by default, so a negative hour rolls back into earlier days: with
     * dayCount 7 and a day end at 23:59:59, that is 168 entries from 00:00 six days earlier
     * through 23:00 of the chosen day.
     */
    private fun fillDates(enter: Date, dayCount: Int) {
        dates.clear()
        // 当前显示小时数
        val nowOfHours = dayCount * 24
        val calendar = Calendar.getInstance()
        val endDateTime = TimeUtils.getDayEndSeconds(enter)
        var diff = nowOfHours
        while (diff-- > 0) {
            // The calendar is reset to the day end on each pass, so each hour is computed from the
            // same base rather than from the previous step.
            calendar.time = Date(endDateTime * 1000)
            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - diff)
            calendar.set(Calendar.SECOND, 0)
            calendar.set(Calendar.MINUTE, 0)
            dates.add(calendar.time)
        }
    }

    private fun updateDateLabel(dayCount: Int) {
        // Reads the freshly filled `dates`, so it must run after fillDates.
        val enterStr = TimeUtils.formatDate(dates.first(), "yy-MM-dd")

        // A one-day range shows only its start date; longer ranges show "start TO end".
        if (dayCount > 1) {
            val endStr = TimeUtils.formatDate(dates.last(), "yy-MM-dd")
            // 3. 更新标题
            requireView().findViewById<TextView>(R.id.tv_option_date).text = "$enterStr ${getString(R.string.TO)} $endStr"
        } else {
            // 3. 更新标题
            requireView().findViewById<TextView>(R.id.tv_option_date).text = "$enterStr "
        }
    }


    private fun setupTabs() {
        // Tab positions 0, 1 and 2 become selectedIndex and are used directly as keys into
        // dataCache[0] and unitLabels, so this order must stay in step with them.
        val titles = intArrayOf(R.string.soil_Moisture, R.string.soil_Temperature, R.string.conductivity)
        val layout = requireView().findViewById<TabLayout>(R.id.tab_layout)
        titles.forEach {
            val tab = layout.newTab()
            tab.setText(it)
            layout.addTab(tab)
        }
        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Switching tabs only redraws from dataCache; it does not fetch again.
                selectedIndex = tab.position
                refreshChart()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        // 全屏按钮
        requireView().findViewById<AppCompatImageView>(R.id.iv_full_screen).setOnClickListener {
            toggleFullScreen()
        }
    }

    /**
     * applyFullScreenWindow reads isFullScreen before it is flipped below, so it must be called
     * first. Leaving full screen restores the top bar, a 360dp chart height and portrait; entering
     * hides the bar and lets the chart fill the parent in landscape.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun toggleFullScreen() {
        applyFullScreenWindow()
        if (this.isFullScreen) { // 全屏时返回的事件操作
            this.isFullScreen = false
            requireView().findViewById<FrameLayout>(R.id.fl_top).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.iv_full_screen).setImageResource(R.mipmap.chart_icon_deploy)
            val llp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dp2px(360))
            requireView().findViewById<FrameLayout>(R.id.fl_Chart).layoutParams = llp
            (activity as AppCompatActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            this.isFullScreen = true
            requireView().findViewById<FrameLayout>(R.id.fl_top).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.iv_full_screen).setImageResource(R.mipmap.chart_icon_deploy2)
            val llp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
            requireView().findViewById<FrameLayout>(R.id.fl_Chart).layoutParams = llp
            (activity as AppCompatActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * Called while isFullScreen still holds the old state: false means full screen is being
     * entered, so the action bar is hidden and FLAG_FULLSCREEN set; true reverses both.
     */
    @SuppressLint("RestrictedApi")
    private fun applyFullScreenWindow() {
        val activity = requireActivity() as AppCompatActivity?
        val supportActionBar = activity!!.supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setShowHideAnimationEnabled(false)
            if (!isFullScreen) {
                supportActionBar.hide() // 隐藏导航栏
            } else {
                supportActionBar.show() // 显示导航栏
            }
        }
        val window = activity.window
        if (!isFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    private fun refreshChart() {
        // Every refresh builds a new chart or no-data view, so the old one is removed first.
        requireView().findViewById<FrameLayout>(R.id.fl_Chart).removeAllViews()
        // 重绘：取出当前选中类型的数据并显示
        val group = this.dataCache[0]?.get(selectedIndex)
        // A group whose five arrays contain only nulls counts as empty, which also guarantees
        // computeAxisBounds later gets at least one entry.
        if (group.isNullOrEmpty() || group.all { it.asList().filterNotNull().isEmpty() }) {
            showChart(emptyList())
        } else {
            showChart(group)
        }
    }

    /**
     * An empty group shows a centred no-data text with an image above it. Otherwise a new chart
     * fills the container, and configureChart must run before setChartData because setChartData
     * relies on the marker attached there.
     */
    private fun showChart(group: List<Array<Entry>>) {
        if (group.isEmpty()) {
            val ll = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            ll.gravity = Gravity.CENTER
            val view = TextView(context!!)
            view.gravity = Gravity.CENTER
            view.setText(R.string.No_Graphic_Data)
            view.compoundDrawablePadding = AppUtils.dp2px(20)
            view.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.default_nodata, 0, 0)
            requireView().findViewById<FrameLayout>(R.id.fl_Chart).addView(view, ll)
        } else {
            val ll = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val lineChart = LineChart(requireContext())
            requireView().findViewById<FrameLayout>(R.id.fl_Chart).addView(lineChart, ll)
            configureChart(lineChart, dates)
            setChartData(lineChart, group)
        }
    }

    /**
     * The x axis spans indices 0 to dates.size - 1. Each label is "MM-dd HH:mm", which
     * MultiLineXAxisRenderer later splits at the space onto two lines.
     */
    private fun configureChart(lineChart: LineChart,
                               dates: List<Date>) {
        // 1. chart样式
        val xAxisLabels = ArrayList<String>()
        dates.forEach {
            xAxisLabels.add(TimeUtils.formatDate(it, "MM-dd HH:mm"))
        }

        val xAxisLabelSize = xAxisLabels.size
        val first = 0
        val last = xAxisLabelSize - 1
        // These indices match the positions that setLabelCount(4, true) forces. For 168 hours,
        // last = 167, and the forced labels fall at 0, 55.67, 111.33 and 167; truncated, these are
        // 0, 55, 111 and 167, and oneThird = 56 - 1 = 55, twoThird = 112 - 1 = 111. For 24 hours
        // the same check gives 0, 7, 15 and 23.
        val oneThird = (xAxisLabelSize * 1 / 3) - 1
        val twoThird = (xAxisLabelSize * 2 / 3) - 1
        // x轴时间

        lineChart.apply {
            setBackgroundColor(Color.WHITE) // 背景色
            setDrawGridBackground(false) // 是否在图表背后绘制网格背景
            setPinchZoom(false) // 启用以在两个轴上进行捏合缩放，否则x和y轴可以单独缩放
            setNoDataText("")
            setNoDataTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
            // Scaling is off on both axes, so the user only drags and highlights, and the fixed
            // label positions above stay valid.
            setScaleXEnabled(false)// 禁用图表在x轴上的缩放
            setScaleYEnabled(false)
            setHighlightPerDragEnabled(true)// 拖动时是否显示高亮线
            setDragEnabled(true) // 是否可以拖拽
            setTouchEnabled(true) // 如果设置为false，则启用或禁用与图表的所有触摸交互，包括缩放和选择
            isDoubleTapToZoomEnabled = false
            setDragDecelerationEnabled(false) // 若启用图表会在手指离开后继续移动一段时间,注意：如果禁用拖动或缩放，则减速不可用
            description.isEnabled = false // 是否显示描述文字

            axisRight.isEnabled = false // 是否启用右边y轴

            legend.isEnabled = false // 图例。标准、外观和坐标

            // 绘制在x轴上的标签文字位置
            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            xAxis.setDrawAxisLine(false)
            xAxis.textColor = ResourceFormatter.getColor(R.color.textColorAssist)
            xAxis.granularity = 1F
            xAxis.axisMinimum = 0F
            xAxis.axisMaximum = last.toFloat()
            xAxis.setLabelCount(4, true)
            // The formatter returns text only for the four chosen indices, so any other value the
            // axis asks about stays blank.
            xAxis.valueFormatter = DateAxisFormatter(xAxisLabelSize, first, oneThird, twoThird, last, xAxisLabels)

            // 图表周围的额外边距
            setExtraBottomOffset(20F)

            // Y值
            axisLeft.setLabelCount(5, true)
            axisLeft.setDrawAxisLine(false)
            axisLeft.gridLineWidth = 0.5F
            axisLeft.gridColor = ResourceFormatter.getColor(R.color.divider_color)
            // Y轴标签文字颜色
            axisLeft.textColor = ResourceFormatter.getColor(R.color.textColorAssist)
            animateX(0)
        }

        // 替换x轴绘制器
        val transformer = lineChart.getTransformer(YAxis.AxisDependency.LEFT)
        // The default renderer is replaced so that each label's date and time can sit on separate
        // lines.
        lineChart.setXAxisRenderer(MultiLineXAxisRenderer(lineChart.viewPortHandler, lineChart.xAxis, transformer))

        // 自定义 MarkerView
        val customMarker = ChartMarkerFiveLine(requireContext())
        // The marker gets the same hour labels, indexed like the entries' x values, so a
        // highlighted point can show its time.
        customMarker.setTitles(xAxisLabels)
        // 设置对应的图表视图
        customMarker.setChartView(lineChart)
        lineChart.marker = customMarker
    }

    /**
     * 计算 LineChart 的 Y 轴取值范围
     *
     * @param data 图表中的数据点
     * @return Pair<最大值, 最小值> 形式的 Y 轴取值范围
     */
    private fun calculateYAxisRange(isHumidity: Boolean, data: List<Array<Entry>>): Pair<Float, Float> {
        // Moisture always uses 0–100. The other metrics are flattened across all depths after
        // dropping empty hours, so the range covers every visible line.
        if (isHumidity) return Pair(100f, 0f)
        val flatList = mutableListOf<Entry>()
        for (item in data) {
            val toList = item.asList().filterNotNull()
            flatList.addAll(toList)
        }

        return computeAxisBounds(flatList)
    }

    // Y轴最大最小值
    private fun computeAxisBounds(datas: MutableList<Entry>): Pair<Float, Float> {
        // Needs a non-empty list, since it reads datas[0]; refreshChart only draws groups with at
        // least one entry.
        var maxYAxisValue = datas[0].y
        var minYAxisValue = datas[0].y
        var startValue = 0F
        for (i in 1 until datas.size) {
            val value = datas[i].y
            if (value > maxYAxisValue) {
                maxYAxisValue = value
            }
            if (value < minYAxisValue) {
                minYAxisValue = value
            }
        }

        val maxY: Float
        val minY: Float

        // 负数
        if (minYAxisValue < 0) {
            // 向下取整数
            var minvalue = minYAxisValue.toInt()
            // toInt truncates toward zero, so a negative minimum with a fraction is lowered by one
            // more; for example, -2.3 becomes -2 and then -3.
            if (minvalue.toFloat() != minYAxisValue) minvalue -= 1
            var maxValue = maxYAxisValue.toInt()
            if (maxValue.toFloat() != maxYAxisValue) maxValue += 1

            // Worked example with min -2.3 and max 5.1: minvalue = -3, maxValue = 6 and the span
            // is 9, so maxY = 6 + 4 - 9 % 4 = 9. The axis runs -3 to 9, and its span of 12 gives
            // four steps of 3.
            val dividerValue = maxValue - minvalue
            startValue = minvalue.toFloat()
            // A span of 4 or less is fixed at four units above the minimum, giving one unit per
            // step.
            maxY = if (abs(dividerValue) <= 4) {
                (minvalue + 4).toFloat()
            } else {
                (maxValue + 4 - (abs(dividerValue) % 4)).toFloat()
            }
            minY = startValue
        } else {
            // Non-negative data always starts at 0. For example, a maximum of 21.2 rounds up to
            // 22, which gives 22 + 4 - 22 % 4 = 24, or 0–24 in steps of 6; a maximum of 23.4
            // rounds up to 24, which gives 24 + 4 - 0 = 28.
            var maxValue = maxYAxisValue.toInt()
            if (maxValue.toFloat() < maxYAxisValue) maxValue += 1
            // startValue is still 0 here, so this tests the rounded maximum alone; a maximum up to
            // 4 gets a 0–4 axis.
            maxY = if (abs(maxValue + startValue) <= 4) {
                4F
            } else {
                (maxValue + 4 - (abs(maxValue + startValue) % 4))
            }
            minY = startValue
        }
        return Pair(maxY, minY)
    }

    /**
     * The index is truncated from the axis value, so a value such as 55.67 maps to label 55.
     */
    class DateAxisFormatter(size: Int,
                            private val first: Int,
                            private val oneThird: Int,
                            private val twoThird: Int,
                            private val last: Int,
                            private val dates: ArrayList<String>) : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            val index = value.toInt()
            // Only the four chosen indices get text; every other value is formatted as an empty
            // string.
            return if (index == first || index == oneThird || index == twoThird || index == last) {
                this.dates[index]
            } else {
                ""
            }
        }
    }

    /**
     * 多维大小X轴拆分，上下布局
     *
     * @param viewPortHandler 视图大小变化记录的相关数据
     * @param xAxis X轴实例
     * @param trans 坐标系值与实际像素转化器
     */
    class MultiLineXAxisRenderer(viewPortHandler: ViewPortHandler,
                                 xAxis: XAxis,
                                 trans: Transformer) : XAxisRenderer(viewPortHandler, xAxis, trans) {
        /**
         * A label containing a space is drawn as two rows: the part before the first space at y,
         * and the second part one axis text height plus 5 pixels lower. Any further parts are not
         * drawn, and a label without a space is drawn once at y.
         */
        override fun drawLabel(c: Canvas?,
                               formattedLabel: String,
                               x: Float,
                               y: Float,
                               anchor: MPPointF?,
                               angleDegrees: Float) {
            val labelHeight = mXAxis.textSize
            val toList = formattedLabel.split(" ")

            // Both rows use their own left-aligned 10dp paint with the axis typeface, instead of
            // the renderer's own label paint.
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            paint.textAlign = Paint.Align.LEFT
            paint.textSize = Utils.convertDpToPixel(10f)
            paint.typeface = mXAxis.typeface

            val paint1 = Paint(Paint.ANTI_ALIAS_FLAG)
            paint1.textAlign = Paint.Align.LEFT
            paint1.textSize = Utils.convertDpToPixel(10f)
            paint1.typeface = mXAxis.typeface

            if (toList.size > 1) {
                Utils.drawXAxisValue(c, toList[0], x, y, paint, anchor, angleDegrees)
                Utils.drawXAxisValue(c, toList[1], x, y + labelHeight + 5F, paint1, anchor, angleDegrees)
            } else {
                Utils.drawXAxisValue(c, formattedLabel, x, y, paint, anchor, angleDegrees)
            }
        }
    }
}
