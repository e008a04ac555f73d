/*
 * Shows one device's accumulated temperature as a bar chart with one bar per month for the last
 * twelve months. onViewCreated builds the month labels, which also set startTime to the start of
 * the oldest month, and then configures the chart. onLazyInitView fetches statistics from
 * startTime to now on an IO dispatcher and passes them to showStatistics. Each bean goes into the
 * bar whose label matches its formatted month, so loading relies on monthLabels and startTime
 * already being set. Selecting a bar draws a vertical line at it, and a button toggles a landscape
 * full-screen mode that the back key also leaves.
 */
package com.ralranix.iot.dm.app.device.chart

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.ActionBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.FmStatisticsBean
import com.ralranix.iot.dm.app.data.net.response.RespStatisticsData
import com.ralranix.iot.dm.app.widget.ChartMarkerForFMView

import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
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

class FragmentAccumulatedTemperature : BaseBackFragment(), OnChartValueSelectedListener {

    companion object {
        /**
         * Stores the id under "deviceId", the key loadStatistics reads back with arguments!!, so a
         * fragment created without this factory fails there.
         */
        fun newInstance(deviceId: String): FragmentAccumulatedTemperature {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            val fragment = FragmentAccumulatedTemperature()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * True while in landscape full screen; applyFullScreenWindow reads it before toggleFullScreen
     * flips it, so it sees the old mode.
     */
    private var fullScreen: Boolean = false
    /**
     * Holds twelve year-month strings, oldest first and current month last; a label's index is the
     * bar's x value, and both the axis formatter and the marker read this list.
     */
    private val monthLabels = ArrayList<String>()
    /**
     * 0 means not yet set; initMonthLabels assigns it once, from the oldest month, and it becomes
     * the start of the query range.
     */
    private var startTime = 0L

    /**
     * Lazy, so context!! is read only when setupChart first uses the marker, after the fragment is
     * attached.
     */
    private val markerView: ChartMarkerForFMView by lazy {
        ChartMarkerForFMView(context!!)
    }

    override fun getTitle(): String = getString(R.string.Accumulated_Temp)

    override fun getLayoutId(): Int = R.layout.fragment_statistics_fm

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        loadStatistics()
    }

    /**
     * The back key first leaves full screen, and only leaves the fragment when it is already in
     * normal mode.
     */
    override fun onBackPressedSupport(): Boolean {
        if (fullScreen) {
            toggleFullScreen()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initMonthLabels()
        setupChart()
        view.findViewById<AppCompatImageButton>(R.id.btn_fullScreen).setOnClickListener {
            toggleFullScreen()
        }
    }

    /**
     * Scrolls so the left edge sits three bars before current, clamped at 0: current 11 moves to
     * 8, and current 2 moves to 0.
     */
    private fun updateVisibleRange(current: Float) {
        val left = if (current <= 3f) 0f else current - 3
        view!!.findViewById<BarChart>(R.id.barChart).moveViewToX(left)
    }

    /**
     * 计算柱状图 Y 轴的范围
     * 有负数时最小值向下取整, 否则最小值为 0
     * 最大值向上延伸, 使范围为 4 的整数倍
     *
     * @param entryList 获取到的数据列表
     * @return [最大值, 最小值]
     */
    private fun calculateAxisRange(entryList: List<Entry>): FloatArray {

        var ymin: Float
        var ymax: Float

        var maxValue = entryList[0].getY()   //最大一个y的值
        var minValue = entryList[0].getY()  //最小一个y的值
        for (i in 1 until entryList.size) {
            val entry: Entry = entryList.get(i)
            val y: Float = entry.getY()
            if (y > maxValue) {
                maxValue = y
            }
            if (y < minValue) {
                minValue = y
            }
        }
        //如果有负数
        if (minValue < 0) {
            // toInt truncates toward zero, so together with the decrement this gives a floor: -2.3
            // becomes -3, while an exact -3 stays -3.
            var iMin = minValue.toInt() //y轴最小值
            if (iMin.toFloat() != minValue) {
                iMin--
            }
            var iMax = maxValue.toInt()
            if (iMax.toFloat() != maxValue) {
                iMax++
            }
            ymin = iMin.toFloat()                                    // 左侧 最小
            // A span of at most 4 becomes exactly 4 above iMin; a longer span is padded to the
            // next multiple of 4, e.g. min -2.3 and max 5.6 give -3 and 6, span 9, so iMax = 6 + 4
            // - 1 = 9.
            if (Math.abs(iMax - iMin) <= 4) {
                iMax = iMin + 4
            } else {
                iMax = iMax + 4 - (Math.abs(iMax - iMin) % 4)
            }
            ymax = iMax.toFloat()  // 右侧 增加四格
        } else {
            ymin = 0f
            // The maximum is rounded up, e.g. 10.7 becomes 11 and then 12,
            // so the top is still above the bar after the step to a multiple of 4. An exact
            // multiple such as 8 stays at 8.
            var iMax: Int = maxValue.toInt()  //Y轴最大值
            if (iMax.toFloat() != maxValue) {
                iMax++
            }
            // Non-negative data always starts at 0. Any maximum up to 4 gives the fixed range
            // 0..4.
            if (Math.abs(iMax - 0) <= 4) {
                iMax = 4
            } else {
                // A maximum that is already a multiple of 4 still gains 4: 8 gives 8 + 4 - 0 = 12,
                // and 10.7 gives 11 + 4 - 3 = 12.
                iMax = iMax + 4 - (Math.abs(iMax - 0) % 4)
            }
            ymax = iMax.toFloat()   //右侧增加4格
        }
        // Returns the maximum first and the minimum second, as setChartData reads them; entryList
        // must be non-empty because entryList[0] is read unguarded, which setChartData ensures.
        return floatArrayOf(ymax, ymin)
    }

    /**
     * Marks the tapped bar, or the bar that setChartData highlights, with a vertical line at its x
     * index, replacing any earlier line.
     */
    override fun onValueSelected(e: Entry, h: Highlight?) {
        addLimitLine(e.getX())
    }

    private fun addLimitLine(value: Float) {
        val mChartColumn: BarChart = view!!.findViewById<BarChart>(R.id.barChart)
        mChartColumn.getXAxis().removeAllLimitLines()

        val limitLine = LimitLine(value, "")
        limitLine.setLineColor(Color.parseColor("#DFDFDF"))
        mChartColumn.getXAxis().addLimitLine(limitLine)
    }

    // 取消选中时清除参考线
    override fun onNothingSelected() {
        val mChartColumn: BarChart = view!!.findViewById<BarChart>(R.id.barChart)
        mChartColumn.getXAxis().removeAllLimitLines()
    }

    /**
     * Scaling, dragging and double-tap zoom are off, so the user cannot zoom or pan, and
     * updateVisibleRange moves the window instead.
     */
    private fun setupChart() {
        val chart = view!!.findViewById<BarChart>(R.id.barChart)

        chart.setBackgroundColor(Color.WHITE)
        chart.setDrawGridBackground(false)
        chart.setPinchZoom(false)
        chart.setNoDataText("")
        chart.setNoDataTextColor(ResourceFormatter.instance.getColor(R.color.textColorAssist))

        chart.setScaleXEnabled(false)
        chart.setScaleYEnabled(false)
        chart.setHighlightPerDragEnabled(true)
        chart.setDragDecelerationFrictionCoef(0.9f)
        chart.setDragEnabled(false)
        chart.setDoubleTapToZoomEnabled(false)
        chart.setDragDecelerationEnabled(false)

        chart.getDescription().setEnabled(false)
        chart.getAxisRight().setEnabled(false)
        chart.getLegend().setEnabled(false)

        chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)
        chart.getXAxis().setDrawGridLines(false)
        chart.getXAxis().setDrawAxisLine(false)
        chart.getXAxis().setGranularity(0.5f)
        chart.getXAxis().setTextColor(ResourceFormatter.instance.getColor(R.color.textColorAssist))

        // Maps each integer x index to the month string at that position in monthLabels.
        chart.getXAxis().setValueFormatter(IndexAxisValueFormatter(monthLabels))

        // calculateAxisRange makes the span a multiple of 4, so five labels can split it into four
        // equal steps, e.g. 0, 3, 6, 9, 12; the count is not forced.
        chart.getAxisLeft().setLabelCount(5, false)
        chart.getAxisLeft().setDrawAxisLine(false)
        chart.getAxisLeft().setGridLineWidth(0.5f)
        chart.getAxisLeft().setGridColor(ResourceFormatter.instance.getColor(R.color.divider_color))
        chart.getAxisLeft().setTextColor(ResourceFormatter.instance.getColor(R.color.textColorAssist))

        chart.setOnChartValueSelectedListener(this@FragmentAccumulatedTemperature)

        chart.animateX(0)
        markerView.setChartView(chart)
        chart.setMarker(markerView)
        markerView.setMArray(monthLabels)
        markerView.setUnit("℃")
    }

    private fun loadStatistics() {
        // The arguments come from newInstance; the range ends now, in seconds, and starts at
        // startTime from initMonthLabels.
        val args = arguments!!
        val deviceId = args.getString("deviceId")
        val endSeconds = System.currentTimeMillis() / 1000

        // Launched on Main, so the loading UI and chart updates run on the UI thread; only the
        // request switches to IO.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val result: RespStatisticsData = withContext(Dispatchers.IO) {
                    // execute() blocks until the response arrives, hence the IO context; an empty
                    // body makes !! throw, and the catch reports it like any network failure.
                    CloudApiClient.instance.getApi().getAccumulateStatistics(deviceId, startTime, endSeconds).execute().body()!!
                }
                showStatistics(result.datas)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            dismissLoading()
        }
    }

    private fun initMonthLabels() {
        val currentDate = Date()
        val calendar = Calendar.getInstance()
        var i = 12;
        // i-- > 0 runs for i = 11 down to 0, so months are added from eleven months ago up to the
        // current one.
        while (i-- > 0) {
            // Calendar.add mutates the calendar, so it is reset to today before each offset is
            // applied.
            calendar.time = currentDate
            calendar.add(Calendar.MONTH, -i)
            val date = calendar.time
            Log.d("TAG", "date:" + TimeUtils.instance.formatDate(date, getString(R.string.format_Year_to_month2)))
            monthLabels.add(TimeUtils.instance.formatDate(date, getString(R.string.format_Year_to_month2)))
            if (startTime == 0L) {
                startTime = TimeUtils.instance.getMonthStartSeconds(date)
            }
        }
    }

    private fun showStatistics(statisticsList: List<FmStatisticsBean>?) {
        // A null list and an empty list both only change the chart's no-data text and leave the
        // chart as it was.
        statisticsList ?: let {
            view!!.findViewById<BarChart>(R.id.barChart).setNoDataText(getString(R.string.No_Graphic_Data))
            return
        }
        if (statisticsList.isEmpty()) {
            view!!.findViewById<BarChart>(R.id.barChart).setNoDataText(getString(R.string.No_Graphic_Data))
            return
        }
        val columns = ArrayList<BarEntry>()

        // Sorting by date puts the bars in x order, so the last entry is the newest month; a bean
        // whose month is not among the labels gets index -1 and is dropped.
        statisticsList.sortedWith(DateComparator()).forEach {
            val monthText = TimeUtils.instance.formatSeconds(it.date, getString(R.string.format_Year_to_month2))
            val index = monthLabels.indexOf(monthText)
            if (index != -1) {
                columns.add(
                    BarEntry(
                        index.toFloat(),
                        NumberFormatUtil.roundToOneDecimal(it.data).toFloat()
                    )
                )
            }
        }
        setChartData(columns)
    }

    //设置数据
    private fun setChartData(clumnList: List<BarEntry>) {
        // An empty list here means every bean fell outside the twelve months; this hides the chart
        // and shows tv_noData, unlike the null or empty input handled in showStatistics.
        if (clumnList.isEmpty()) {
            view!!.findViewById<BarChart>(R.id.barChart).setVisibility(View.GONE)
            view!!.findViewById<TextView>(R.id.tv_noData).setVisibility(View.VISIBLE)
        } else {
            view!!.findViewById<BarChart>(R.id.barChart).setVisibility(View.VISIBLE)
            view!!.findViewById<TextView>(R.id.tv_noData).setVisibility(View.GONE)
            //最后一个柱子的 x 值
            val lastValue = clumnList[clumnList.size - 1].getX()

            val chart = view!!.findViewById<BarChart>(R.id.barChart)

            val leftAxis = chart.getAxisLeft()
            val axisArr = calculateAxisRange(clumnList)
            leftAxis.setAxisMaximum(axisArr[0])
            leftAxis.setAxisMinimum(axisArr[1])
            // Granularity 1 keeps the left-axis labels on whole numbers, matching the integer
            // bounds from calculateAxisRange.
            leftAxis.setGranularity(1f)

            val set1 = BarDataSet(clumnList, "")
            set1.setHighLightColor(Color.parseColor("#569AFF"))
            set1.setColor(Color.parseColor("#CEE6FE"))
            set1.setDrawIcons(false)

            val data = BarData(set1)
            data.setBarWidth(0.4f)
            view!!.findViewById<BarChart>(R.id.barChart).setData(data)
            // Scrolls to the newest bar and then highlights it; this highlightValue overload
            // notifies the listener, so onValueSelected also draws the limit line there.
            updateVisibleRange(lastValue)
            view!!.findViewById<BarChart>(R.id.barChart).highlightValue(lastValue, 0)
            view!!.findViewById<BarChart>(R.id.barChart).invalidate()// 刷新
        }
    }

    /**
     * applyFullScreenWindow runs before fullScreen changes, so it and the branch below both act on
     * the old mode: false enters full screen and true leaves it.
     */
    private fun toggleFullScreen() {
        applyFullScreenWindow()
        if (fullScreen) {
            fullScreen = false
            view!!.findViewById<FrameLayout>(R.id.fl_top).setVisibility(View.VISIBLE)
            view!!.findViewById<AppCompatImageButton>(R.id.btn_fullScreen).setImageResource(R.mipmap.chart_icon_deploy)

            // Normal mode gives the chart frame back its fixed 310 dp height and returns to
            // portrait.
            val params =
                LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.instance.dp2px(310))
            view!!.findViewById<FrameLayout>(R.id.fl_Chart).setLayoutParams(params)
            (activity as AppCompatActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        } else {
            fullScreen = true
            view!!.findViewById<FrameLayout>(R.id.fl_top).setVisibility(View.GONE)
            view!!.findViewById<AppCompatImageButton>(R.id.btn_fullScreen).setImageResource(R.mipmap.chart_icon_deploy2)

            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            view!!.findViewById<FrameLayout>(R.id.fl_Chart).setLayoutParams(params)
            (activity as AppCompatActivity).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
        }
    }

    /**
     * 切换 ActionBar 与状态栏的显示
     */
    private fun applyFullScreenWindow() {
        // fullScreen still holds the old value here, so false hides the action bar and true shows
        // it; if there is no action bar, only the window flag changes.
        val actionBar: ActionBar? = (requireActivity() as AppCompatActivity).getSupportActionBar()
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false)
            if (!fullScreen) {
                actionBar.hide()
            } else {
                actionBar.show()
            }
        }

        val win: Window = (requireActivity() as AppCompatActivity).getWindow()
        // The same old-value rule sets FLAG_FULLSCREEN when entering full screen and clears it
        // when leaving.
        if (!fullScreen) {
            win.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            win.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }
}
