/*
 * Shows a device's statistics as an MPAndroidChart line chart over one of three ranges (24 hours,
 * last 30 days, last 365 days), with subclasses supplying the tab titles, the unit and their own
 * view setup. onViewCreated runs initViews, builds the day labels, wires the date option, builds
 * the chart and registers listeners, so mPresenter must be set by initViews at the latest. Tabs
 * are added separately in onLazyInitView. Tab and date choices go to the presenter, which answers
 * through showSeries or showThreeSeries. Those calls turn the Entry arrays into gap-split line
 * data sets, a fitted Y range and max/min/avg texts, sharing dateIndex, tabPosition and the
 * current mLineChart.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.device.chart.ChartBaseMarker
import com.ralranix.iot.dm.app.widget.MyLineChart
import app.bridge.core.JsBridge
import app.chart.popup.ChartOptionPopup
import app.chart.popup.OptionPopup
import ui.chart.option.callback.ChartDataView
import app.chart.presenter.BaseChartPresenter
import app.util.AppUtils
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

/**
 * 图表基类 Fragment
 * 抽象基类，子类提供 Tab 标题、单位等配置
 */
abstract class ChartBaseFragmentV3 : BaseBackFragment(), ChartDataView {
    // 设备 ID
    lateinit var deviceId: String
    // JS 桥
    lateinit var dataStore: JsBridge
    // 图表展示页 Presenter
    lateinit var mPresenter: BaseChartPresenter

    /**
     * Must be called before onViewCreated reaches loadLast30Days, which writes into mPresenter; an
     * unset lateinit field throws there.
     */
    fun setPresenter(presenter: BaseChartPresenter) {
        mPresenter = presenter
    }

    /**
     * Reading the lateinit field before setPresenter has run throws
     * UninitializedPropertyAccessException.
     */
    fun getPresenter(): BaseChartPresenter = mPresenter

    // 是否全屏展示
    private var isFullScreen = false
    // 日期选项索引（0:今天，1:近30天，2:近一年）
    var dateIndex = 0
    // Tab 选择索引
    var tabPosition = 0
    // 当前折线图
    private lateinit var mLineChart: LineChart
    // Tab 标题
    private val tabTitles = ArrayList<String>()
    // 日期选项标题
    private val dateOptionTitles = ArrayList<String>()

    // 24小时标签（今天）
    private val mHours: ArrayList<String> = arrayListOf(
        "00:00",
        "01:00",
        "02:00",
        "03:00",
        "04:00",
        "05:00",
        "06:00",
        "07:00",
        "08:00",
        "09:00",
        "10:00",
        "11:00",
        "12:00",
        "13:00",
        "14:00",
        "15:00",
        "16:00",
        "17:00",
        "18:00",
        "19:00",
        "20:00",
        "21:00",
        "22:00",
        "23:00"
    )
    // 近30天日期标签（近30日）
    private val mDays = ArrayList<String>(30)
    // 近一年日期标签（近一年）
    private val mYears = ArrayList<String>(365)

    /**
     * 返回布局 ID
     */
    override fun getLayoutId(): Int = R.layout.layout_common_chart

    /**
     * 返回标题
     */
    override fun getTitle(): String = getString(R.string.charts)

    /**
     * 子类初始化
     */
    abstract fun initViews()

    /**
     * 子类配置：Tab 标题列表
     */
    abstract fun getTabTitles(): List<String>

    /**
     * 子类配置：图表单位
     */
    abstract fun getUnit(): String

    /**
     * 设置日期选项标题
     */
    private fun setupDateOptions() {
        // Titles are appended in the order 0 today, 1 last 30 days, 2 last year, matching the
        // dateIndex values used by rebuildChart and buildThreeLineData.
        dateOptionTitles.add(getString(R.string.Today))
        dateOptionTitles.add(getString(R.string.last_30days))
        dateOptionTitles.add(getString(R.string.last_year))
        val llLabel = requireView().findViewById<LinearLayout>(R.id.ll_label)
        val llLabelMonth = requireView().findViewById<LinearLayout>(R.id.ll_label_moth_MMAvg)
        val llLabelYear = requireView().findViewById<LinearLayout>(R.id.ll_label_year_MMAvg)
        // The array order matches dateIndex, so labels[pos] is the label row for the chosen range.
        val labels = arrayOf<View>(llLabel, llLabelMonth, llLabelYear)
        // Shows the title for the current dateIndex, which is 0 (today) unless changed before the
        // view was created.
        requireView().findViewById<TextView>(R.id.tv_option_date).text = dateOptionTitles[dateIndex]
        requireView().findViewById<TextView>(R.id.tv_option_date).setOnClickListener {
            val textView = requireView().findViewById<TextView>(R.id.tv_option_date)
            showDropDown(
                textView,
                dateOptionTitles,
                dateIndex
            ) { pos ->
                dateIndex = pos
                // Hiding every row first and then showing labels[pos] leaves exactly one label row
                // visible.
                labels.forEach { it.visibility = View.GONE }
                labels[pos].visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_option_date).text =
                    dateOptionTitles[pos]
                // 切换日期范围后重建图表
                resetStatistics()
                // The presenter is told only after resetStatistics has rebuilt the chart for the
                // new dateIndex, so data it delivers lands in a chart whose X axis and marker
                // already fit the new range.
                mPresenter.onDateOptionSelected(pos)
            }
        }
    }

    /**
     * 初始化近30天日期标签（近30日）
     */
    private fun loadLast30Days() {
        // The calendar is reset to now on each pass and its day of month is shifted by it - 29.
        // Calendar is lenient by default, so out-of-range days roll into earlier months: on the
        // 5th, it = 0 gives day -24, which lands 29 days back in the previous month. mDays[0] is
        // therefore 29 days ago and mDays[29] is today.
        val currentDate = Date()
        val calendar = Calendar.getInstance()
        val pattern = getString(R.string.format_Month_to_Day2)
        repeat(30) {
            calendar.time = currentDate
            calendar.set(
                Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) - (30 - 1) + it
            )
            val newDate = calendar.time
            val formattedDate = TimeUtils.formatDate(newDate, pattern)
            mDays.add(formattedDate)
        }
        // The presenter receives the same label list that the 30-day marker and axis formatter
        // index by x value.
        mPresenter.mDays = mDays
    }

    /**
     * 初始化近一年日期标签（近一年）
     */
    private fun loadLast365Days() {
        // Same shifting as loadLast30Days over 365 days: mYears[0] is 364 days ago and mYears[364]
        // is today, matching the X axis range 0 to 364 used in rebuildChart.
        val currentDate = Date()
        val calendar = Calendar.getInstance()
        val pattern = getString(R.string.format_Year_to_day)
        repeat(365) {
            calendar.time = currentDate
            calendar.set(
                Calendar.DAY_OF_MONTH,
                calendar.get(Calendar.DAY_OF_MONTH) - (365 - 1) + it
            )
            val newDate = calendar.time
            val formattedDate = TimeUtils.formatDate(newDate, pattern)
            mYears.add(formattedDate)
        }
        mPresenter.mYears = mYears
    }

    /**
     * 重置统计信息（切换日期时）
     */
    @SuppressLint("SetTextI18n")
    private fun resetStatistics() {
        // The old chart and its data are discarded, so the statistics texts fall back to "--"
        // until the presenter delivers data for the new range.
        rebuildChart()
        requireView().findViewById<TextView>(R.id.tv_max).text = "--"
        requireView().findViewById<TextView>(R.id.tv_min).text = "--"
        requireView().findViewById<TextView>(R.id.tv_avg).text = "--"
    }

    /**
     * 注册事件监听
     */
    private fun setupListeners() {
        // Only a real selection change reaches the presenter; reselecting the current tab does
        // nothing.
        requireView().findViewById<TabLayout>(R.id.tabs)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabSelected(tab: TabLayout.Tab) {
                    tabPosition = tab.position
                    mPresenter.onTabSelected(tabPosition)
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {}
                override fun onTabReselected(tab: TabLayout.Tab?) {}
            })

        requireView().findViewById<AppCompatImageView>(R.id.iv_full_screen)
            .setOnClickListener { toggleFullScreen() }

        // Opening the popup switches the header into more mode; the popup's dismiss listener in
        // showTabPopup switches it back.
        requireView().findViewById<AppCompatImageButton>(R.id.ib_more).setOnClickListener {
            showTabPopup(it)
            setMoreMode(true)
        }
    }


    /**
     * 添加 Tab
     */
    fun setupTabs() {
        // Clearing both the TabLayout and tabTitles keeps them aligned, since tabTitles feeds the
        // tab popup and tabPosition indexes into it.
        requireView().findViewById<TabLayout>(R.id.tabs).removeAllTabs()
        tabTitles.clear()
        tabTitles.addAll(getTabTitles())
        // With more than 4 titles the tabs scroll; for example, 5 titles scroll while 4 share the
        // width equally.
        requireView().findViewById<TabLayout>(R.id.tabs).tabMode =
            if (tabTitles.size > 4) {
                TabLayout.MODE_SCROLLABLE
            } else {
                TabLayout.MODE_FIXED
            }
        tabTitles.forEach { tab ->
            requireView().findViewById<TabLayout>(R.id.tabs)
                .addTab(requireView().findViewById<TabLayout>(R.id.tabs).newTab().setText(tab))
        }
        // The more button appears only above 6 titles, so with 5 or 6 titles the tabs scroll
        // without a popup.
        requireView().findViewById<AppCompatImageButton>(R.id.ib_more).visibility =
            if (tabTitles.size <= 6) View.GONE else View.VISIBLE
    }

    /**
     * 视图创建完成
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initViews runs first, before loadLast30Days needs mPresenter.
        super.onViewCreated(view, savedInstanceState)
        initViews()
        // Both label lists are filled before rebuildChart, whose markers and axis formatters index
        // into them.
        loadLast30Days()
        loadLast365Days()
        setupDateOptions()
        // Builds the initial chart for the current dateIndex before any data arrives.
        rebuildChart()
        setupListeners()
    }

    /**
     * 初始化时配置 Tab
     */
    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Tabs come from the subclass's getTabTitles and are added here rather than in
        // onViewCreated.
        setupTabs()
    }

    /**
     * 全屏切换
     */
    @SuppressLint("SourceLockedOrientationActivity")
    private fun toggleFullScreen() {
        // Runs before isFullScreen is flipped, so it acts on the old state: when not yet full
        // screen it hides the action bar and sets FLAG_FULLSCREEN.
        updateActionBarForFullScreen()

        // Leaving full screen restores the header, statistics and bottom views, returns the chart
        // frame to a fixed 360 dp height and locks to sensor portrait.
        if (isFullScreen) {
            isFullScreen = false
            requireView().findViewById<FrameLayout>(R.id.fl_top).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.iv_full_screen)
                .setImageResource(R.mipmap.chart_icon_deploy)
            requireView().findViewById<ConstraintLayout>(R.id.cl_maxMinAvg).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE

            val portraitLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dp2px(360)
            )
            requireView().findViewById<FrameLayout>(R.id.fl_Chart)
                .layoutParams = portraitLayoutParams

            (activity as AppCompatActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            // Entering full screen hides everything around the chart, lets the chart frame fill
            // the parent and switches to sensor landscape.
            isFullScreen = true
            requireView().findViewById<FrameLayout>(R.id.fl_top).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.iv_full_screen).setImageResource(
                R.mipmap.chart_icon_deploy2
            )
            requireView().findViewById<ConstraintLayout>(R.id.cl_maxMinAvg).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE

            val fullScreenLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

            requireView().findViewById<FrameLayout>(R.id.fl_Chart)
                .layoutParams = fullScreenLayoutParams

            (activity as AppCompatActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    /**
     * 更新全屏时的动作栏
     */
    @SuppressLint("RestrictedApi")
    private fun updateActionBarForFullScreen() {
        // The show/hide animation is turned off, so the bar appears or disappears without a
        // transition.
        val actionBar = (requireActivity() as AppCompatActivity).supportActionBar
        actionBar?.setShowHideAnimationEnabled(false)
        if (!isFullScreen) {
            actionBar?.hide()
        } else {
            actionBar?.show()
        }

        val window = (requireActivity() as AppCompatActivity).window
        if (!isFullScreen) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * 重写返回键
     *
     * @return true:拦截返回键 false:不拦截返回键
     */
    override fun onBackPressedSupport(): Boolean {
        // In full screen the back key exits full screen and is consumed; otherwise the base class
        // decides.
        return if (isFullScreen) {
            toggleFullScreen()
            true
        } else {
            super.onBackPressedSupport()
        }
    }

    /**
     * 图表 MakerView配置
     *
     * @param lineChart:图表Chart实例
     * @param labelCount:X轴标签数目
     * @param xAxisMax:X轴最大值（底部刻度值）
     * @param formatter:X轴格式化数据源（刻度值对应数据信息）
     * @param marker:标记栏信息（交互点显示信息）
     */
    private fun configureChart(
        lineChart: LineChart,
        labelCount: Int,
        xAxisMax: Float,
        formatter: ValueFormatter,
        marker: MarkerView
    ) {
        // Zooming is off and dragging is on, so a drag moves the highlight across points. X runs
        // from 0 to xAxisMax with a forced label count, and the formatter blanks every label
        // except the chosen indices.
        lineChart.setBackgroundColor(Color.WHITE)
        lineChart.setDrawGridBackground(false)
        lineChart.setPinchZoom(false)
        // The chart's own no-data text stays empty; setNoDataVisible shows the layout's tv_noData
        // view instead.
        lineChart.setNoDataText("")
        // 图表无数据时 文本提示
        lineChart.setNoDataTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
        // 拖拽时高亮数据点
        lineChart.setHighlightPerDragEnabled(true)
        // 静止缩放X轴
        lineChart.isScaleXEnabled = false
        // 静止缩放Y轴
        lineChart.isScaleYEnabled = false
        // 设置拖拽
        lineChart.isDragEnabled = true
        // 设置禁用双指放大
        lineChart.isDoubleTapToZoomEnabled = false
        // 禁用拖拽减速
        lineChart.setDragDecelerationEnabled(false)
        // 描述
        lineChart.description.isEnabled = false
        // 贯穿 Y轴
        lineChart.axisRight.isEnabled = false
        // 图例
        lineChart.legend.isEnabled = false

        lineChart.xAxis.apply {
            // 设置底部刻度显示
            position = XAxis.XAxisPosition.BOTTOM
            // 设置X轴主刻度线条 不显示
            setDrawGridLines(false)
            // 设置X轴指示线条 不显示
            setDrawAxisLine(false)
            // 文本颜色
            textColor = ResourceFormatter.getColor(R.color.textColorAssist)
            // granularity:最小步长（避免重复刻度值）
            granularity = 1F
            // 设置最大值
            axisMinimum = 0F
            // X values are indices into the label list: 23 for 24 hours, 29 for 30 days, 364 for
            // 365 days.
            axisMaximum = xAxisMax
            // labelCount:底部显示刻度值数目 force:强制显示数目
            setLabelCount(labelCount, true)
            // 格式化区域
            valueFormatter = formatter
        }
        lineChart.setExtraLeftOffset(10f)
        lineChart.setExtraRightOffset(30f)

        // Five forced labels give four equal intervals; computeValueRange makes the span a
        // multiple of 4 so they land on whole numbers, e.g. 0 to 16 gives 0, 4, 8, 12, 16.
        lineChart.axisLeft.apply {
            // labelCount:底部显示刻度值数目 force:强制显示数目
            setLabelCount(5, true)
            // 设置Y轴指示线条 不显示
            setDrawAxisLine(false)

            gridLineWidth = 0.5F
            gridColor = ResourceFormatter.getColor(R.color.divider_color)
            textColor = ResourceFormatter.getColor(R.color.textColorAssist)
        }
        // A zero duration draws the data without a visible animation.
        lineChart.animateX(0)

        // 设置交互MarkerView
        marker.setChartView(lineChart)
        // The marker is tied to this chart instance; updateChartData later casts it back to
        // ChartBaseMarker.
        lineChart.marker = marker
    }

    /**
     * 计算三序列统计值并返回 [max, min, avg]
     */
    private fun computeThreeSeriesStats(series: List<Array<Entry?>>): FloatArray {
        // An empty input yields a one-element array; callers print values only when the size is 3,
        // so the texts stay "--".
        if (series.isEmpty()) {
            return floatArrayOf(0F)
        }
        // Takes max from series 0, min from series 1 and the average of series 2, e.g. [5,7,6],
        // [1,0,2], [3,4,5] gives [7, 0, 4]. The loop runs to series 2's non-null count, so series
        // 0 and 1 need at least that many non-null entries and series 2 needs at least one.
        val series0 = series[0].toMutableList().filterNotNull()
        val series1 = series[1].toMutableList().filterNotNull()
        val series2 = series[2].toMutableList().filterNotNull()
        val size = series2.size
        var max0 = series0[0].y
        var min1 = series1[0].y
        var avg2 = series2[0].y
        for (i in 1 until size) {
            val v0 = series0[i].y
            val v1 = series1[i].y
            val v2 = series2[i].y
            if (v0 > max0) max0 = v0
            if (v1 < min1) min1 = v1
            avg2 += v2
        }
        return floatArrayOf(max0, min1, avg2 / size)
    }

    /**
     * 计算单序列统计值并返回 [max, min, avg]
     */
    private fun computeSeriesStats(series: List<Entry>): FloatArray {
        // Scans every entry once, including the first, for max, min and sum: [2, 8, 5] gives [8,
        // 2, 5]. An empty list gives the one-element array, which leaves the texts at "--".
        if (series.isEmpty()) {
            return floatArrayOf(0F)
        }
        val size = series.size
        var max0 = series[0].y
        var min1 = series[0].y
        var avg2 = 0F
        for (i in 0 until size) {
            val v0 = series[i].y
            if (v0 > max0) max0 = v0
            if (v0 < min1) min1 = v0
            avg2 += v0
        }
        return floatArrayOf(max0, min1, avg2 / size)
    }


    /**
     * 数据展示统一入口
     * 根据序列结构分发到不同的图表构建与统计逻辑
     *
     * @param data:需要设置图表的数据
     */
    override fun showSeries(data: List<Array<Entry?>>) {
        // setNoDataVisible's argument means has data: true shows the chart area and false shows
        // the no-data text. Chart and stats are updated only when some series holds a non-null
        // entry.
        val hasData = hasAnyData(data)
        setNoDataVisible(hasData)
        if (hasData) {
            updateChartData(data)
            updateTwoSeriesStats(data)
        }
    }

    /**
     * 展示三序列图表
     *
     * @param data:需要设置图表的数据
     */
    override fun showThreeSeries(data: List<Array<Entry?>>) {
        // Same flow as showSeries, but the statistics come only from the third series.
        val hasData = hasAnyData(data)
        setNoDataVisible(hasData)
        if (hasData) {
            updateChartData(data)
            updateThreeSeriesStats(data)
        }
    }

    /**
     * 显示加载中
     */
    override fun showEmpty() {
        // Only shows the loading indicator; chart contents are left as they are.
        showLoading()
    }

    /**
     * 隐藏加载中
     */
    override fun clearChart() {
        // Only dismisses the loading indicator; the chart keeps its data.
        dismissLoading()
    }

    /**
     * 重建图表
     */
    private fun rebuildChart() {
        // Each rebuild discards the previous chart with its data and marker, and a new MyLineChart
        // replaces mLineChart.
        requireView().findViewById<FrameLayout>(R.id.fl_chart_container).removeAllViews()

        // 动态创建MarkerView
        val markView = when (dateIndex) {
            // dateIndex 0 gives hourly labels with a two-line marker, 1 gives 30 days with a
            // three-line marker, and any other value gives the 365-day view.
            0 -> {
                // 设置当前日期（今天）
                MarkView(
                    ChartMarkerTwoLine(requireContext()),
                    mHours,
                    4,
                    23F
                ) { val index = it.toInt()
                    // With 4 forced labels over 0 to 23 the axis asks for 0, 7.67, 15.33 and 23;
                    // toInt gives 0, 7, 15, 23, which are exactly the indices labelled here.
                    when (index) {
                        0, 7, 15, 23 -> {
                            mHours[index]
                        }

                        else -> ""
                    }
                }
            }

            1 -> {
                MarkView(
                    ChartMarkerThreeLine(requireContext()),
                    mDays,
                    4,
                    29F
                ) { val index = it.toInt()
                    when (index) {
                        // Over 0 to 29 the four forced positions 0, 9.67, 19.33, 29 truncate to 0,
                        // 9, 19, 29.
                        0, 9, 19, 29 -> {
                            mDays[index]
                        }

                        else -> ""
                    }
                }
            }

            else -> {
                MarkView(
                    ChartMarkerThreeLine2(requireContext()),
                    mYears,
                    3,
                    364F
                ) { val index = it.toInt()
                    when (index) {
                        // Over 0 to 364 three forced labels fall at 0, 182 and 364.
                        0, 182, 364 -> {
                            mYears[index]
                        }

                        else -> ""
                    }
                }
            }
        }
        // Destructuring uses the first four constructor properties; textFormat is reached through
        // markView.formatter instead.
        val (markerView, labels, labelCount, xAxisMax) = markView
        // The marker gets the same label list the X axis formatter indexes.
        markerView.setTitles(labels)

        val params1 = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        // The new chart fills the container; it is configured only after it has been added.
        mLineChart = MyLineChart(requireContext())
        requireView().findViewById<FrameLayout>(R.id.fl_chart_container).addView(mLineChart, params1)
        configureChart(mLineChart, labelCount, xAxisMax, markView.formatter, markerView)

    }

    /**
     * MarkView封装
     *
     * @param marker:标记栏View
     * @param labels:X轴标签集合
     * @param labelCount:X轴刻度 显示数目
     * @param xAxisMax:X轴最大值（底部刻度值）
     * @param textFormat:X轴文本格式
     */
    data class MarkView(
        val marker: ChartBaseMarker,
        val labels: ArrayList<String>,
        val labelCount: Int,
        val xAxisMax: Float,
        val textFormat: (Float) -> String
    ) {
        /**
         * Declared in the body rather than the constructor, so formatter is not part of equals,
         * hashCode, copy or destructuring; each MarkView builds its own formatter around
         * textFormat.
         */
        val formatter = object : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                return textFormat(value)
            }
        }
    }

    /**
     * 显示Tab选择弹窗
     */
    private fun showTabPopup(view: View) {
        // The popup lists tabTitles with tabPosition marked; a pick goes through selectTab, whose
        // tab selection fires onTabSelected and so reaches the presenter.
        val popup = ChartOptionPopup(requireContext()).apply {
            setData(tabTitles, tabPosition)
            setOnItemSelected { pos ->
                selectTab(pos)
            }
            // 下拉框消失回调
            setOnDismissListener {
                setMoreMode(false)
            }
        }
        popup.showAsDropDown(view, 0, 0)
    }


    /**
     * 选择 Tab 并滚动到指定位置
     */
    private fun selectTab(pos: Int) {
        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabs)
        // An index with no tab returns null and nothing is selected.
        tabLayout.getTabAt(pos)?.select()
        // The scroll is posted, so it runs on a later UI loop pass, after the selection above has
        // been handled.
        tabLayout.post {
            tabLayout.setScrollPosition(pos, 0f, false)
        }
    }

    /**
     * 设置切换图片
     */
    private fun setMoreMode(isMore: Boolean) {
        // In more mode the tab strip is hidden, a text takes its place and the arrow icon flips;
        // false restores all three.
        requireView().findViewById<TextView>(R.id.tv_more_txt).visibility =
            if (isMore) View.VISIBLE else View.GONE
        requireView().findViewById<TabLayout>(R.id.tabs).visibility =
            if (isMore) View.GONE else View.VISIBLE

        val resId = if (isMore) {
            R.mipmap.search_btn_arrow2
        } else {
            R.mipmap.search_btn_arrow1
        }
        requireView().findViewById<AppCompatImageButton>(R.id.ib_more).setImageResource(resId)
    }


    /**
     * 显示数据选项弹窗
     *
     * @param textView:弹窗锚点文本
     * @param source:选项集合
     * @param selectedIndex:当前选中项
     * @param callback:选中回调
     */
    fun showDropDown(
        textView: TextView,
        source: List<String>,
        selectedIndex: Int,
        callback: (position: Int) -> Unit
    ) {
        // The anchor's end arrow switches to chart_pull2 while the popup is open and back to
        // chart_pull1 when it is dismissed.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            R.mipmap.chart_pull2,
            0
        )
        val popup = OptionPopup(requireContext()).apply {
            setData(source, selectedIndex)
            setOnItemSelected {
                callback(it)
            }
            // 下拉框消失回调
            setOnDismissListener {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0,
                    0,
                    R.mipmap.chart_pull1,
                    0
                )
            }
        }
        // The popup opens 1 dp below the anchor text.
        popup.showAsDropDown(textView, 0, AppUtils.dp2px(1))
    }

    /**
     * 判断是否存在有效数据
     *
     * @param results:数据集合
     */
    private fun hasAnyData(results: List<Array<Entry?>>): Boolean {
        if (results.isEmpty()) {
            return false
        }
        // True as soon as any series holds one non-null entry, e.g. [[null, null], [null, e]] is
        // true and [[null], [null]] is false.
        return results.any { series -> series.any { it != null } }
    }

    /**
     * 有数据时显示图表区域，否则显示无数据提示
     *
     * @param show:是否有数据
     */
    private fun setNoDataVisible(show: Boolean) {
        // show true hides tv_noData and shows ll_isNotEmpty; false does the reverse.
        requireView().findViewById<TextView>(R.id.tv_noData).visibility =
            if (show) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_isNotEmpty).visibility =
            if (show) View.VISIBLE else View.GONE
    }

    /**
     * 更新统计值并刷新文本显示
     *
     * @param processed:需要展示的统计数据
     */
    @SuppressLint("SetTextI18n")
    private fun updateTwoSeriesStats(processed: List<Array<Entry?>>) {
        if (processed.isEmpty()) {
            return
        }
        // Two series give statistics of the second series only; any other count goes to
        // computeThreeSeriesStats, which reads indices 0 to 2.
        val stats = if (processed.size == 2) {
            computeSeriesStats(processed[1].toMutableList().filterNotNull())
        } else {
            computeThreeSeriesStats(processed)
        }
        // Resetting to "--" first means an empty result, such as a second series that is all null,
        // leaves no stale numbers on screen.
        requireView().findViewById<TextView>(R.id.tv_max).text = "--"
        requireView().findViewById<TextView>(R.id.tv_min).text = "--"
        requireView().findViewById<TextView>(R.id.tv_avg).text = "--"
        if (stats.size == 3) {
            requireView().findViewById<TextView>(R.id.tv_max).text =
                NumberFormatUtil.formatSmart(stats[0])
            requireView().findViewById<TextView>(R.id.tv_min).text =
                NumberFormatUtil.formatSmart(stats[1])
            requireView().findViewById<TextView>(R.id.tv_avg).text =
                NumberFormatUtil.formatSmart(stats[2])
        }
    }

    /**
     * 更新三序列统计值并刷新文本显示
     *
     * @param processed:需要展示的统计数据
     */
    @SuppressLint("SetTextI18n")
    private fun updateThreeSeriesStats(processed: List<Array<Entry?>>) {
        if (processed.isEmpty()) {
            return
        }
        // Max, min and average shown here are all taken from the third series alone; series 0 and
        // 1 are ignored.
        val stats = computeSeriesStats(processed[2].toMutableList().filterNotNull())
        requireView().findViewById<TextView>(R.id.tv_max).text = "--"
        requireView().findViewById<TextView>(R.id.tv_min).text = "--"
        requireView().findViewById<TextView>(R.id.tv_avg).text = "--"
        if (stats.size == 3) {
            requireView().findViewById<TextView>(R.id.tv_max).text =
                NumberFormatUtil.formatSmart(stats[0])
            requireView().findViewById<TextView>(R.id.tv_min).text =
                NumberFormatUtil.formatSmart(stats[1])
            requireView().findViewById<TextView>(R.id.tv_avg).text =
                NumberFormatUtil.formatSmart(stats[2])
        }
    }

    /**
     * 计算有效数据范围（使刻度跨度为4的倍数）
     *
     * @param entries:数据集
     * @return Pair(max, min) - 用于Y轴范围设置
     */
    private fun computeValueRange(entries: List<Entry>): Pair<Float, Float> {
        // Needs at least one entry; from updateChartData this holds because hasAnyData already
        // found a non-null one.
        var min = entries[0].y
        var max = entries[0].y
        val size = entries.size
        for (i in 1 until size) {
            val y = entries[i].y
            if (y > max) {
                max = y
            }
            if (y < min) {
                min = y
            }
        }
        // toInt truncates toward zero, so a negative fraction is lowered by one to reach the
        // floor: -2.5 becomes -2 and then -3.
        return if (min < 0) {
            var floor = min.toInt()
            if (floor.toFloat() != min) {
                floor -= 1
            }
            var ceil = max.toInt()
            if (ceil.toFloat() != max) {
                ceil += 1
            }
            // Min -3 and max 0.5 give floor -3, ceil 1 and span 4, so the range is (1, -3). Min
            // -2.5 and max 7.2 give floor -3, ceil 8 and span 11; 8 + 4 - 3 = 9 sets max to 9, a
            // span of 12.
            if (abs(ceil - floor) <= 4) {
                (floor + 4).toFloat() to floor.toFloat()
            } else {
                (ceil + 4 - abs(ceil - floor) % 4).toFloat() to floor.toFloat()
            }
        } else {
            // With no negative values the axis always starts at 0: max 3 gives 4, and max 13.2
            // gives ceil 14, 14 % 4 = 2, so max is 16.
            var ceil = max.toInt()
            if (ceil < max) {
                ceil += 1
            }
            (
                if (abs(ceil - 0) <= 4) {
                    4F
                } else {
                    (ceil + 4 - abs(ceil - 0) % 4).toFloat()
                }
                ) to 0F
        }
    }

    /**
     * 计算Y轴范围
     *
     * @param isPercent:是否是百分比
     * @param processed:数据集
     * @return Pair(max, min) - 用于Y轴范围设置
     */
    private fun computeAxisRange(isPercent: Boolean, processed: List<Array<Entry?>>): Pair<Float, Float> {
        // A "%" unit fixes the axis at 0 to 100, so the five labels read 0, 25, 50, 75, 100
        // whatever the data.
        if (isPercent) {
            return 100F to 0F
        }
        // All series share one left axis, so the range is fitted to every non-null entry of every
        // series together.
        val combined = mutableListOf<Entry>()
        processed.forEach { series ->
            combined.addAll(series.toMutableList().filterNotNull())
        }
        return computeValueRange(combined)
    }

    /**
     * 根据一段连续数据创建 LineDataSet 并设置样式
     *
     * @param list:数据集
     * @param fillColor:填充颜色
     * @param lineColor:折线颜色
     * @param lineWidth:折线宽度
     * @return 数据集
     */
    fun createLineDataSet(
        list: List<Entry>,
        fillColor: Int,
        lineColor: Int,
        lineWidth: Float
    ): LineDataSet {
        // An empty list returns the set with no styling applied.
        val set = LineDataSet(list, "")
        if (list.isEmpty()) {
            return set
        }
        // With two or more points the set draws a filled line without dots; the fill alpha 20 is
        // on the 0 to 255 scale.
        if (list.size > 1) {
            // 设置数据绘制圆点
            set.setDrawCircles(false)
            // 折线 设置绘制填充色
            set.setDrawFilled(true)
            // 设置折线填充色
            set.fillColor = fillColor
            // 设置折线填充色透明度
            set.setFillAlpha(20)
        } else {
            // A single point cannot form a line segment, so it is drawn as a solid 3-radius dot in
            // the line colour.
            set.circleRadius = 3F
            set.setDrawCircleHole(false)
            set.setCircleColor(lineColor)
        }
        set.lineWidth = lineWidth
        set.highLightColor = Color.parseColor("#10000000") //设置高亮线的颜色
        // 设置高亮线宽度
        set.setHighlightLineWidth(2F)
        //设置曲线值的圆点是实心还是空心
        set.setDrawCircleHole(false)
        set.color = lineColor
        // Touching shows only a vertical highlight line at the touched x.
        set.setDrawHorizontalHighlightIndicator(false)
        //是否允许绘制高点垂直阴影线
        set.setDrawVerticalHighlightIndicator(true)
        //是否启用高亮模式
        set.setHighlightEnabled(true)
        set.setDrawIcons(false)
        return set
    }

    /**
     * 将序列按连续区间切分，构建多个数据集
     *
     * @param series:同一序列的数据集合
     * @param fillColor:填充颜色
     * @param lineColor:折线颜色
     * @param lineWidth:折线宽度
     * @return 对应的数据集
     */
    private fun createLineDataSets(
        series: List<Entry>,
        fillColor: Int,
        lineColor: Int,
        lineWidth: Float
    ): List<LineDataSet> {
        // Entries must be in ascending x order: a new set starts whenever x jumps by more than 1.
        // For x 0, 1, 2, 5, 6 this gives [0, 1, 2] and [5, 6], so missing hours or days leave a
        // gap instead of a bridging line.
        if (series.isEmpty()) {
            return emptyList()
        }
        val sets = mutableListOf<LineDataSet>()
        var current = mutableListOf<Entry>()
        var prev: Entry? = null
        series.forEach { e ->
            val p = prev
            // 连续区间 >1; 则表示不是一段连续区间
            // 例如：0~10 , 20~30 则表示需要设置绘制两个台阶
            // 0~30 则只需要绘制一段
            if (p != null && (e.x - p.x) > 1F) {
                sets.add(createLineDataSet(current, fillColor, lineColor, lineWidth))
                current = mutableListOf()
            }
            current.add(e)
            prev = e
        }
        // The last open segment is added after the loop; it is never empty because series is not
        // empty.
        sets.add(createLineDataSet(current, fillColor, lineColor, lineWidth))
        return sets
    }

    /**
     * 构建双序列数据集
     *
     * @param results:数据集
     * @return 可展示图表对应的数据集
     */
    private fun buildTwoLineData(results: List<Array<Entry?>>): MutableList<LineDataSet> {
        // Needs at least two series. Series 0 is drawn 1 wide in colour 1 and series 1 is drawn 2
        // wide in colour 2, each possibly split into several sets at gaps.
        val dataSets = mutableListOf<LineDataSet>()
        val series0 = results[0].toMutableList().filterNotNull()
        val series1 = results[1].toMutableList().filterNotNull()
        val fillColor1 = ResourceFormatter.getColor(R.color.chart_fill_color1)
        val lineColor1 = ResourceFormatter.getColor(R.color.chart_line_color1)
        val fillColor2 = ResourceFormatter.getColor(R.color.chart_fill_color2)
        val lineColor2 = ResourceFormatter.getColor(R.color.chart_line_color2)

        // 第一条曲线
        if (series0.isNotEmpty()) {
            dataSets.addAll(
                createLineDataSets(
                    series0,
                    fillColor1,
                    lineColor1,
                    1F
                )
            )
        }
        // 第二条曲线
        if (series1.isNotEmpty()) {
            dataSets.addAll(
                createLineDataSets(
                    series1,
                    fillColor2,
                    lineColor2,
                    2F
                )
            )
        }
        return dataSets
    }

    /**
     * 构建三序列数据集
     *
     * @param results:数据集
     * @return 可展示图表对应的数据集
     */
    private fun buildThreeLineData(results: List<Array<Entry?>>): MutableList<LineDataSet> {
        // Needs at least three series: max curve in colour 1, min curve in colour 5 and average
        // curve 2 wide.
        val series0 = results[0].toMutableList().filterNotNull()
        val series1 = results[1].toMutableList().filterNotNull()
        val series2 = results[2].toMutableList().filterNotNull()

        val fillColor1 = ResourceFormatter.getColor(R.color.chart_fill_color1)
        val lineColor1 = ResourceFormatter.getColor(R.color.chart_line_color1)
        val fillColor1Line = ResourceFormatter.getColor(R.color.chart_fill_color5)
        val lineColor1Line = ResourceFormatter.getColor(R.color.chart_line_color5)
        // The average curve uses colour 3 in the 30-day view and colour 4 in any other range.
        val lineColor3Res = if (dateIndex == 1) {
            R.color.chart_line_color3
        } else {
            R.color.chart_line_color4
        }
        val fillColor3Res = if (dateIndex == 1) {
            R.color.chart_fill_color3
        } else {
            R.color.chart_fill_color4
        }
        val fillColor3 = ResourceFormatter.getColor(fillColor3Res)
        val lineColor3 = ResourceFormatter.getColor(lineColor3Res)

        val dataSets = mutableListOf<LineDataSet>()

        // 最大值曲线
        if (series0.isNotEmpty()) {
            dataSets.addAll(
                createLineDataSets(
                    series0,
                    fillColor1,
                    lineColor1,
                    1F
                )
            )
        }

        // 最小值曲线
        if (series1.isNotEmpty()) {
            dataSets.addAll(
                createLineDataSets(
                    series1,
                    fillColor1Line,
                    lineColor1Line,
                    1F
                )
            )
        }

        // 平均值曲线
        if (series2.isNotEmpty()) {
            dataSets.addAll(
                createLineDataSets(
                    series2,
                    fillColor3,
                    lineColor3,
                    2F
                )
            )
        }
        return dataSets
    }

    /**
     * 更新图表（可展示范围、数据集、统计值）
     *
     * @param processed:数据集
     */
    private fun updateChartData(processed: List<Array<Entry?>>) {
        // Only called after hasAnyData found data, so computeAxisRange always gets at least one
        // entry.
        if (processed.isEmpty()) {
            return
        }
        val lineChart = mLineChart
        // Clearing removes the previous data before the new sets are added.
        lineChart.clear()
        val unit = getUnit()
        // 动态设置MarkerView（如数据点高亮时，显示数据点信息框）
        (lineChart.marker as ChartBaseMarker).setGroupData(processed)
        (lineChart.marker as ChartBaseMarker).setUnit(unit)
        // 设置左轴显示的值域
        val (max, min) = computeAxisRange(unit == "%", processed)
        // The fitted range is applied before the data is set, so the first draw already uses it.
        lineChart.axisLeft.apply {
            axisMaximum = max
            axisMinimum = min
        }
        // 根据统计的序列不同，构建不同的数据集
        val dataSets = if (processed.size == 2) {
            buildTwoLineData(processed)
        } else {
            buildThreeLineData(processed)
        }
        // 将数据集构成可渲染的图表数据
        val lineChartData = LineData(dataSets)
        // 设置数据
        lineChart.data = lineChartData
        // 刷新图表，将数据绘制到视图中
        lineChart.invalidate()
    }
}
