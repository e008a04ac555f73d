/*
 * Drives four MPAndroidChart line charts at positions 0 to 3, where positions 0 and 1 show hourly
 * points and positions 2 and 3 show daily points. onCreate asks the subclass for its two caches,
 * and onViewCreated fills dayLabels before binding each chart to its own marker in initCharts.
 * setChartData sorts incoming points by created_at and passes them to loadHoursData or
 * loadDaysData only when that position has no cached entry, then calls refreshChart with the
 * current selectedRange. drawChart sets the colors, the axis range, gap-split datasets, the
 * highlight, the scroll and the limit line. The lateinit fields and requireView mean setChartData
 * and drawChart only work after onCreate and onViewCreated have run.
 */
package com.ralranix.iot.dm.app.device.chart

import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import app.bridge.core.JsBridge
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ChartPoint
import com.ralranix.iot.dm.app.widget.ChartMarkerForFMView
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

/**
 * 图表基类
 *
 * @param CHART 图表数据缓存类型
 * @param MMA MaxMinAvg 数据类型
 */
abstract class ChartBaseFragment<CHART, MMA> : Fragment(), OnChartValueSelectedListener {

    // ==================== 配置属性 ====================
    /**
     * 获取图表颜色列表（按当前选择项索引）
     */
    abstract fun getColors(): List<String>

    /**
     * 获取填充颜色列表（按当前选择项索引）
     */
    abstract fun getFillColors(): List<String>

    /**
     * 获取标题列表
     */
    abstract fun getTitles(): List<String>

    /**
     * 获取单位字符串
     */
    abstract fun getUnit(): String

    /**
     * 获取布局 ID
     */
    abstract fun getLayoutId(): Int

    // ==================== 配置 ====================
    lateinit var configSetting: JsBridge
    // ==================== 缓存相关 ====================
    /**
     * 数据缓存 map
     * key: 图表位置 (0:昨天, 1:今天, 2:月, 3:年)
     */
    lateinit var cacheChartData: android.util.SparseArray<CHART>

    /** 最大值、最小值、平均值数据缓存 */
    lateinit var cacheMaxMinAvgData: android.util.SparseArray<MMA>

    /** 当前选择的图表位置（0-3） */
    var chartPosition = 0

    /** 当前选择项（用于选取颜色） */
    var selectedRange = 0

    // ==================== 图表视图 ====================
    lateinit var mLineCharts: Array<LineChart>
    /**
     * One marker per chart, at the same index as mLineCharts; initCharts fills it, and drawChart,
     * setMarkerArray and buildDayMarkerLabels pick a marker by chart index.
     */
    lateinit var mMarkerViews: Array<ChartMarkerForFMView>

    // ==================== 图表配置 ====================
    lateinit var mColor: String
    /**
     * drawChart sets both colors from selectedRange before it builds any dataset, and
     * createDataSet reads them; calling createDataSet before any drawChart throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mFillColor: String

    // ==================== 高亮值 ====================
    var lastHighlight: com.github.mikephil.charting.highlight.Highlight? = null

    // ==================== 时间标签 ====================
    val hourLabels = ArrayList<String>().apply {
        // There are 24 labels, and each label's index equals its hour, which matches the X values
        // that convertToHourlyEntries takes from the "HH" hour string (0 to 23).
        listOf(
            "00:00", "01:00", "02:00", "03:00", "04:00", "05:00",
            "06:00", "07:00", "08:00", "09:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00", "17:00",
            "18:00", "19:00", "20:00", "21:00", "22:00", "23:00"
        ).forEach { add(it) }
    }

    /**
     * convertToDayEntries uses a label's index in this list as the X value, so entries and marker
     * labels only line up when both come from the same build of the list.
     */
    val dayLabels = ArrayList<String>(30)

    /**
     * 填充基线：返回左轴的最小值
     */
    class AxisLeftFillFormatter(private val chart: LineChart) : com.github.mikephil.charting.formatter.IFillFormatter {
        // The fill reaches the left axis minimum that drawChart sets from calculateAxisRange, so
        // the shading goes down to the chart's bottom edge even when that minimum is negative.
        override fun getFillLinePosition(dataSet: ILineDataSet, dataProvider: com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider): Float {
            val leftAxis: AxisBase = chart.axisLeft
            return leftAxis.getAxisMinimum()
        }
    }

    /** 按 created_at 升序排序 */
    class CreatedAtComparator<T> : Comparator<T> {
        /**
         * Both arguments are cast to DataPointBean, so using this with any other element type
         * throws ClassCastException; sortedWith is stable, so points with equal created_at keep
         * their input order.
         */
        override fun compare(o1: T, o2: T): Int {
            return compareValues(
                (o1 as com.ralranix.iot.dm.app.data.net.response.DataPointBean).created_at,
                (o2 as com.ralranix.iot.dm.app.data.net.response.DataPointBean).created_at
            )
        }
    }

    // ==================== 抽象方法 ====================

    /**
     * 创建图表数据缓存
     */
    abstract fun createChartCache(): android.util.SparseArray<CHART>

    /**
     * 创建 MaxMinAvg 数据缓存
     */
    abstract fun createMaxMinAvgCache(): android.util.SparseArray<MMA>

    /**
     * 加载小时数据（昨天、今天视图）
     * @param positionIndex 位置索引
     * @param list 数据列表（已按时间排序）
     */
    abstract fun loadHoursData(positionIndex: Int, list: List<com.ralranix.iot.dm.app.data.net.response.DataPointBean>)

    /**
     * 加载天数据（月、年视图）
     * @param positionIndex 位置索引
     * @param list 数据列表（已按时间排序）
     */
    abstract fun loadDaysData(positionIndex: Int, list: List<com.ralranix.iot.dm.app.data.net.response.DataPointBean>)

    /**
     * 刷新图表
     * @param positionIndex 图表位置 (0-3)
     * @param type 当前选择项
     */
    abstract fun refreshChart(positionIndex: Int, type: Int)

    // ==================== 公共方法 ====================

    /**
     * 设置图表数据
     */
    fun setChartData(position: Int, dataPoints: List<com.ralranix.iot.dm.app.data.net.response.DataPointBean>) {
        // Stored first so that getCurrentChart and drawChart, when reached through the load and
        // refresh hooks, act on this position's chart.
        this.chartPosition = position

        if (dataPoints.isNotEmpty()) {
            // Once the cache holds an entry for this position, the load hooks are skipped and
            // refreshChart redraws without reloading.
            if (cacheChartData.get(position, null) == null) {
                val sortedList = dataPoints.sortedWith(CreatedAtComparator<com.ralranix.iot.dm.app.data.net.response.DataPointBean>())
                // Positions 0 and 1 load as hourly data and 2 and 3 as daily data; any position of
                // 4 or more also goes down the daily path.
                if (position < 2) {
                    loadHoursData(position, sortedList)
                } else {
                    loadDaysData(position, sortedList)
                }
            }
            refreshChart(position, selectedRange)
        } else {
            // An empty list shows the no-data text and hides the chart layout; the caches and
            // chart contents are left as they were.
            setNoDataVisible(false)
        }
    }

    /**
     * 绘制图表
     */
    fun drawChart(entries: List<Entry>) {
        // getCurrentChart also hides the other three charts as a side effect.
        val lineChart = getCurrentChart()
        if (!lineChart.isEmpty()) {
            lineChart.clearValues()
        }
        lineChart.clear()

        // The marker's array, set in initCharts or setMarkerArray, becomes the X-axis labels, so
        // an entry with X = i is labelled with element i; the !! throws if the marker has no
        // array.
        val arrayList = (lineChart.marker as ChartMarkerForFMView).mArray!!

        // Throws IndexOutOfBoundsException if the subclass's color lists are shorter than
        // selectedRange + 1.
        mColor = getColors()[selectedRange]
        mFillColor = getFillColors()[selectedRange]
        val unit = getUnit()
        // 设置图表 Marker 图表进行赋值
        val markerIndex = if (chartPosition >= mLineCharts.size) {
            mLineCharts.size - 1
        } else {
            chartPosition
        }
        mMarkerViews[markerIndex].setUnit(unit)

        // 更新 X 轴标签
        val xAxis: XAxis = lineChart.xAxis
        xAxis.setValueFormatter(IndexAxisValueFormatter(arrayList))

        // 更新左轴范围
        val yRange = calculateAxisRange(unit == "%", entries)
        val axisLeft: AxisBase = lineChart.axisLeft
        axisLeft.setAxisMaximum(yRange[0])
        axisLeft.setAxisMinimum(yRange[1])

        // 分组连续数据
        val dataEntrySize = entries.size
        // entries must be non-empty and ascending by X: the last element gives the highlight and
        // scroll target, and the first seeds the grouping.
        val lastIndex = entries[dataEntrySize - 1].getX()
        val listDataSet = ArrayList<ILineDataSet>()
        var currentList = ArrayList<Entry>()
        var lastEntry = entries[0]
        currentList.add(lastEntry)

        for (i in 1 until dataEntrySize) {
            val entry = entries[i]
            // A jump of more than one X unit starts a new dataset, so missing hours or days leave
            // a break in the line; for example, X values 0,1,2,5,6 give the datasets [0,1,2] and
            // [5,6].
            if (entry.getX() - lastEntry.getX() > 1) {
                listDataSet.add(createDataSet(currentList, lineChart))
                currentList = ArrayList<Entry>()
            }
            currentList.add(entry)
            lastEntry = entry
        }
        listDataSet.add(createDataSet(currentList, lineChart))

        val iLineData = com.github.mikephil.charting.data.LineData(listDataSet)
        lineChart.data = iLineData
        // Setting the same minimum and maximum pins the window to six X units; setupChart turns
        // off scaling, so the user can only drag this window.
        lineChart.setVisibleXRangeMaximum(6.0f)
        lineChart.setVisibleXRangeMinimum(6.0f)
        val xAxis2: XAxis = lineChart.xAxis
        xAxis2.setGranularityEnabled(true)
        // The last dataset holds the last entry, so this highlights the newest point.
        lineChart.highlightValue(lastIndex, listDataSet.lastIndex)

        // Scrolls so the newest point sits three units from the left edge of the six-unit window,
        // and draws the vertical line at that point.
        moveViewToX(lineChart, lastIndex)
        updateLimitLine(lineChart, lastIndex)
    }

    /**
     * 设置 Marker 标签数组
     */
    fun setMarkerArray(index: Int, markerList: List<String>) {
        // index is a chart position (0 to 3); values outside the array throw.
        mMarkerViews[index].setMArray(markerList)
    }

    /**
     * 显示统计信息
     * @param maxMinAvg [最大值, 最小值, 平均值]
     */
    fun showStatistics(maxMinAvg: DoubleArray?) {
        // All three fields are reset to "--" first, so an invalid array leaves placeholders
        // instead of the previous numbers.
        requireView().findViewById<TextView>(R.id.tv_max).text = "--"
        requireView().findViewById<TextView>(R.id.tv_min).text = "--"
        requireView().findViewById<TextView>(R.id.tv_average).text = "--"

        // Rejects the one-element array that computeMaxMinAvg and computeMaxMinAvgFromArrays
        // return for empty input.
        if (maxMinAvg == null || maxMinAvg.size != 3) {
            return
        }
        requireView().findViewById<TextView>(R.id.tv_max).text = NumberFormatUtil.formatSmart(maxMinAvg[0])
        requireView().findViewById<TextView>(R.id.tv_min).text = NumberFormatUtil.formatSmart(maxMinAvg[1])
        requireView().findViewById<TextView>(R.id.tv_average).text = NumberFormatUtil.formatSmart(maxMinAvg[2])
    }

    /**
     * 更新限制线
     */
    fun updateLimitLine(lineChart: LineChart, xValue: Float) {
        val xAxis: XAxis = lineChart.xAxis
        // Old lines are removed first, so only one vertical marker line shows at a time.
        xAxis.removeAllLimitLines()

        val limitLine = LimitLine(xValue, "")
        limitLine.setLineColor(Color.parseColor("#CCCCCC"))

        val xAxis2: XAxis = lineChart.xAxis
        xAxis2.addLimitLine(limitLine)
    }

    /**
     * 将图表点映射到天数据
     */
    fun convertToDayEntries(chartPoints: List<ChartPoint>): List<Entry> {
        // Points whose formatted day is not in dayLabels are dropped, for example days outside the
        // current 30-day window.
        val result = ArrayList<Entry>()
        val dayFormatR = getString(R.string.format_Month_to_Day2)

        for (chartPoint in chartPoints) {
            val dateLabel = TimeUtils.formatSeconds(chartPoint.timePoint, dayFormatR)
            val index = dayLabels.indexOf(dateLabel)
            if (index != -1) {
                result.add(Entry(index.toFloat(), NumberFormatUtil.roundToOneDecimal(chartPoint.value).toFloat()))
            }
        }
        return result
    }

    /**
     * 计算统计值
     * @return [最大值, 最小值, 平均值]
     */
    fun computeMaxMinAvg(chartPoints: List<ChartPoint>): DoubleArray {
        if (chartPoints.isEmpty()) {
            // An empty list returns a one-element array, which showStatistics treats as no data
            // because it checks for size 3.
            return doubleArrayOf(0.0)
        }
        // Seeded from the first point, which the loop then compares again and adds to the sum;
        // values 2, 5, 3 give [5, 2, 3.333…].
        var max = chartPoints[0].value
        var min = chartPoints[0].value
        var sum = 0.0

        chartPoints.forEach {
            if (it.value > max) max = it.value
            if (it.value < min) min = it.value
            sum += it.value
        }
        return doubleArrayOf(max, min, sum / chartPoints.size.toDouble())
    }

    /**
     * 聚合为每小时点，按小时数平均; X为小时(Float)，Y为平均值
     */
    fun convertToHourlyEntries(chartPoints: List<ChartPoint>): List<Entry> {

        val result = ArrayList<Entry>()

        // 按小时聚合
        val hourGroup = java.util.TreeMap<String, ArrayList<Double>>()
        chartPoints.forEach {
            val hourKey = TimeUtils.formatSeconds(it.timePoint, "HH")
            val list = hourGroup[hourKey]
            if (list == null) {
                val arrayList = ArrayList<Double>()
                arrayList.add(it.value)
                hourGroup[hourKey] = arrayList
            } else {
                list.add(it.value)
            }
        }

        val hourKeys = hourGroup.keys
        hourKeys.forEach { hourString ->
            val datas = hourGroup[hourString]
            if (datas != null) {
                val size = datas.size
                if (size == 0) return@forEach
                var count = 0.0
                datas.forEach {
                    count += it
                }

                // "07" parses to 7f; two points in hour 07 with values 1.0 and 2.0 produce
                // Entry(7, 1.5).
                val point = hourString.toFloat()
                val average = NumberFormatUtil.roundToOneDecimal(count / size.toDouble()).toFloat()
                result.add(Entry(point, average))
            }
        }
        return result
    }

    /**
     * 从数组计算统计值
     */
    fun computeMaxMinAvgFromArrays(values: List<DoubleArray>): DoubleArray {
        if (values.isEmpty()) return doubleArrayOf(0.0)
        // Each array is read as [max, min, avg]; the result's average is the unweighted mean of
        // the averages, so [4,1,2] and [6,3,5] give [6,1,3.5].
        var max = values[0][0]
        var min = values[0][1]
        var sumAvg = 0.0
        values.forEach { arr ->
            if (arr[0] > max) max = arr[0]
            if (arr[1] < min) min = arr[1]
            sumAvg += arr[2]
        }
        return doubleArrayOf(max, min, sumAvg / values.size.toDouble())
    }

    /**
     * 计算坐标轴范围
     * @return [maxValue, minValue]
     */
    fun calculateAxisRange(isPercentage: Boolean, entries: List<Entry>): FloatArray {
        // 百分比固定范围
        if (isPercentage) {
            // Arrays here are [max, min], the order drawChart reads them in.
            return floatArrayOf(100f, 0f)
        }

        // 计算数据范围
        var max = entries[0].getY()
        var min = entries[0].getY()
        entries.forEachIndexed { index, entry ->
            if (index == 0) return@forEachIndexed
            if (entry.getY() > max) {
                max = entry.getY()
            }
            if (entry.getY() < min) {
                min = entry.getY()
            }
        }

        val maxResult: Float
        val minResult: Float
        // The negative branch floors min by truncating and stepping down (-2.5 → -3) and raises a
        // fractional max by one after truncation; for min -2.5 and max 7.2 this gives bottom -3,
        // max 8 and range 11, then top 8 + 4 - 3 = 9, a span of 12.
        if (min < 0L) {
            val minInt = min.toInt()
            minResult = (if (minInt.toFloat() == min) minInt else minInt - 1).toFloat()
            val maxInt = max.toInt()
            max = (if (maxInt.toFloat() == max) maxInt else maxInt + 1).toFloat()

            val range = max - minResult.toInt()
            // A span of 4 or less becomes exactly 4 above the bottom; otherwise the span is padded
            // up to a multiple of 4, so the five forced left-axis labels from setupChart land on
            // whole numbers.
            maxResult = if (abs(range.toInt()) <= 4) {
                (minResult.toInt() + 4).toFloat()
            } else {
                (max.toInt() + 4 - abs(range.toInt()) % 4).toFloat()
            }
        } else {
            // With no negatives the bottom is 0 and max is rounded up: a max of 13.4 becomes 14
            // (range 14, 14 % 4 = 2), giving top 16; a max of 3.2 becomes 4, giving top 4.
            minResult = 0f
            val intValue = max.toInt()
            max = (if (intValue < max) intValue + 1 else intValue).toFloat()

            val range = max - minResult.toInt()
            maxResult = if (abs(range.toInt()) <= 4) {
                4f
            } else {
                (max.toInt() + 4 - abs(range.toInt()) % 4).toFloat()
            }
        }
        return floatArrayOf(maxResult, minResult)
    }

    /**
     * 配置图表样式
     */
    fun setupChart(chart: LineChart, view: ChartMarkerForFMView) {
        chart.setBackgroundColor(Color.WHITE)
        chart.setDrawGridBackground(false)

        // enable dragging
        chart.isDragEnabled = true
        // Scaling is off so the six-unit window set in drawChart stays fixed; dragging is the only
        // way to see more data.
        chart.setScaleXEnabled(false)
        chart.setScaleYEnabled(false)

        // 允许拖动高亮
        chart.setHighlightPerDragEnabled(true)

        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false)

        // 无数据提示
        chart.setNoDataText("")
        chart.setNoDataTextColor(ResourceFormatter.getColor(R.color.textColorAssist))

        chart.dragDecelerationFrictionCoef = 0.9f
        // 拖拽产生的X轴偏移
        chart.setDragOffsetX(25f)
        chart.isDoubleTapToZoomEnabled = false
        chart.isDragDecelerationEnabled = true

        val description: com.github.mikephil.charting.components.ComponentBase = chart.description
        description.setEnabled(false)

        val rightAxis: AxisBase = chart.axisRight
        rightAxis.setEnabled(false)

        val legend: com.github.mikephil.charting.components.ComponentBase = chart.legend
        legend.setEnabled(false)

        val xAxis: XAxis = chart.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setDrawAxisLine(false)
        chart.xAxis.setTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
        chart.xAxis.setGranularity(1.0f)
        chart.xAxis.setAxisMinimum(0f)

        chart.axisLeft.setLabelCount(5, true)
        chart.axisLeft.setDrawAxisLine(false)
        chart.axisLeft.setGridLineWidth(0.5f)
        chart.axisLeft.setGridColor(ResourceFormatter.getColor(R.color.divider_color))
        chart.axisLeft.setTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
        chart.animateX(0)

        // The marker gets the chart reference before it is attached, and this fragment becomes the
        // selection listener, so tapping a point moves the limit line.
        view.setChartView(chart)
        chart.marker = view

        chart.setOnChartValueSelectedListener(this)
    }

    /**
     * 创建折线数据集
     */
    fun createDataSet(chartEntryList: List<Entry>, chart: LineChart): LineDataSet {
        val set1 = LineDataSet(chartEntryList, "")
        // A dataset with several points is drawn as a filled line without circles; a single point
        // has no line segment to draw, so it gets a 3-unit circle in the line color instead.
        if (chartEntryList.size > 1) {
            set1.setDrawCircles(false)
            set1.setFillColor(Color.parseColor(mFillColor))
            set1.setDrawFilled(true)
        } else {
            set1.setCircleRadius(3f)
            set1.setDrawCircleHole(false)
            set1.setCircleColors(*intArrayOf(Color.parseColor(mColor)))
        }
        set1.setFillFormatter(AxisLeftFillFormatter(chart))
        set1.setLineWidth(1f)
        set1.setHighLightColor(Color.parseColor("#10000000"))
        // The highlight is a wide, translucent vertical bar with no horizontal indicator.
        set1.setHighlightLineWidth(50f)
        set1.setDrawCircleHole(false)
        set1.setColors(*intArrayOf(Color.parseColor(mColor)))
        set1.setDrawHorizontalHighlightIndicator(false)
        set1.setDrawVerticalHighlightIndicator(true)
        set1.setHighlightEnabled(true)
        set1.setDrawIcons(false)
        return set1
    }

    /**
     * 设置无数据提示与图表区域的可见性
     */
    fun setNoDataVisible(hasData: Boolean) {
        // true shows the chart layout and hides the no-data text; false does the opposite.
        requireView().findViewById<TextView>(R.id.tv_noData).visibility = if (hasData) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.layout_Chart).visibility = if (hasData) View.VISIBLE else View.GONE
    }

    /**
     * 日图表：生成日期标签（range 为 2 时取最近 30 天，否则取所在月的每一天）
     */
    fun buildDayMarkerLabels(range: Int, date: Date) {
        dayLabels.clear()
        // A range of 2 builds the 30 days ending on date, oldest first; any other range builds
        // every day of date's month.
        if (range == 2) {
            // 获取当前的日期
            val calPoint = Calendar.getInstance()
            var num = 30
            val ss = getString(R.string.format_Month_to_Day2)
            while (num-- > 0) {
                // The calendar is reset to date on each pass, and the day of month is set to a
                // value that may be zero or negative, which the lenient default Calendar rolls
                // back into earlier months; num runs from 29 down to 0, so the last label is date
                // itself.
                calPoint.time = date
                val nextDay = calPoint.get(Calendar.DAY_OF_MONTH) - num
                calPoint.set(Calendar.DATE, nextDay)
                val dayDate = calPoint.time
                val dateString = TimeUtils.formatDate(dayDate, ss)
                dayLabels.add(dateString)
            }
        } else {
            val tempDate = date
            val firstDate = TimeUtils.firstDayOfMonth(tempDate)
            val lastDate = TimeUtils.lastDayOfMonth(tempDate)
            val ds1 = getString(R.string.format_Month_to_Day2) // Month to Day
            var currentDate = firstDate
            while (true) {
                if (currentDate.after(lastDate)) {
                    break
                }
                val dateString = TimeUtils.formatDate(currentDate, ds1)
                Log.e("TAG", "date->$dateString")
                dayLabels.add(dateString)
                currentDate = TimeUtils.nextDay(currentDate)
            }
        }
        // range is also used as the marker index, so only values 0 to 3 are valid here.
        setMarkerArray(range, dayLabels)
    }


    // ==================== 生命周期 ====================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The caches are created once per fragment instance, before any view exists, so
        // setChartData can check them.
        cacheChartData = createChartCache()
        cacheMaxMinAvgData = createMaxMinAvgCache()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The labels are built before initCharts, so the two day markers receive a filled list.
        initDateLabels()
        initCharts()
    }

    fun initDateLabels() {
        val date = Date()
        // 日历
        val calPoint = Calendar.getInstance()

        var num = 30
        val ss = getString(R.string.format_Month_to_Day2) // Month to Day
        // Same 30-day scheme as buildDayMarkerLabels with range 2, anchored on the current time;
        // it appends without clearing.
        while (num-- > 0) {
            calPoint.time = date
            val nextDay = calPoint.get(Calendar.DAY_OF_MONTH) - num
            calPoint.set(Calendar.DATE, nextDay)
            val dayDate = calPoint.time
            val dateString = TimeUtils.formatDate(dayDate, ss)
            dayLabels.add(dateString)
        }
    }

    // ==================== OnChartValueSelectedListener ====================

    override fun onValueSelected(e: Entry, highlight: com.github.mikephil.charting.highlight.Highlight?) {
        // Saved so that onNothingSelected can put the selection back.
        lastHighlight = highlight
        val lineChart = getCurrentChart()
        updateLimitLine(lineChart, e.getX())
    }

    override fun onNothingSelected() {
        // Re-applies the last highlight, so tapping an empty area does not clear the marker.
        getCurrentChart().highlightValue(lastHighlight)
    }

    // ==================== 辅助方法 ====================

    /** 当前图表选择的数据显示图形 */
    fun getCurrentChart(): LineChart {
        // Every call hides all charts and then shows the chosen one, including calls from the
        // selection callbacks.
        for (chart in mLineCharts) {
            chart.visibility = View.GONE
        }
        val position = if (chartPosition >= mLineCharts.size) {
            // 超出范围时显示最后一个图表
            mLineCharts.size - 1
        } else {
            chartPosition
        }
        val lineChart = mLineCharts[position]
        lineChart.visibility = View.VISIBLE
        return lineChart
    }

    /** 初始化切换图表 */
    fun initCharts() {
        // The order of these ids fixes what each position means: 0 yesterday, 1 today, 2 month, 3
        // year.
        mLineCharts = arrayOf<LineChart>(
            requireView().findViewById<LineChart>(R.id.chart_yesterday),
            requireView().findViewById<LineChart>(R.id.chart_today),
            requireView().findViewById<LineChart>(R.id.chart_month),
            requireView().findViewById<LineChart>(R.id.chart_year)
        )

        // Markers 0 and 1 start with hourLabels and markers 2 and 3 with dayLabels, matching the
        // hourly and daily loading split in setChartData.
        var markerView = ChartMarkerForFMView(requireContext())
        markerView.setMArray(hourLabels)
        val markViewH2 = ChartMarkerForFMView(requireContext())
        markViewH2.setMArray(hourLabels)
        val markViewMonth = ChartMarkerForFMView(requireContext())
        markViewMonth.setMArray(dayLabels)
        val markViewDay30 = ChartMarkerForFMView(requireContext())
        markViewDay30.setMArray(dayLabels)

        mMarkerViews = arrayOf(
            markerView, markViewH2, markViewMonth, markViewDay30
        )

        for (index in mLineCharts.indices) {
            setupChart(mLineCharts[index], mMarkerViews[index])
        }
    }

    /**
     * Relocation diagram
     */
    fun moveViewToX(chart: LineChart, xValue: Float) {
        // Offsets by half of the six-unit window: an X of 23 scrolls to 20, and any X of 3 or less
        // stays at 0.
        val positionX = if (xValue > 3f) {
            xValue - 3f
        } else {
            0f
        }
        chart.moveViewToX(positionX)
    }

    /**
     * 设置当前选择项并刷新图表
     */
    fun setRange(range: Int) {
        // Redraws the chart currently shown with the new range; setChartData passes the same
        // selectedRange.
        this.selectedRange = range
        this.refreshChart(chartPosition, range)
    }

    /** 图表视图（仅在视图创建后调用） */
    fun requireView(): View {
        // Throws IllegalStateException before the view is created or after it is destroyed, so
        // showStatistics, setNoDataVisible and initCharts must only run while the view exists.
        return view ?: throw IllegalStateException("Fragment $this has no view")
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
