/*
 * Shows a device's daily sunshine duration, in hours, as a bar chart for one of the last twelve
 * months, chosen from a tab strip. Selecting a tab clears the content frame and rebuilds the
 * per-day marker labels. It then either draws bars cached in monthData, or fetches that month's
 * data points on a coroutine, turns them into bars keyed by day of month, caches them and draws.
 * Each draw builds a new BarChart, scales its left axis with computeAxisRange and highlights the
 * last bar. A button and the back key switch between a fixed-height portrait chart and a
 * full-screen landscape one.
 */
package com.ralranix.iot.dm.app.device.chart

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import com.github.mikephil.charting.charts.BarChart
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.FM1BeanS
import com.ralranix.iot.dm.app.widget.ChartMarkerForFMView
import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.listener.OnChartValueSelectedListener
import java.util.Calendar
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentMonthIlluminationTime : BaseBackFragment(),OnChartValueSelectedListener {
    companion object {
        /**
         * The device id is read back from these arguments by fetchMonthData, so a fragment created
         * without this factory fails there.
         */
        fun newInstance(deviceId: String): FragmentMonthIlluminationTime {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            val fragment = FragmentMonthIlluminationTime()
            fragment.arguments = args
            return fragment
        }
    }
    /**
     * Read by applyFullScreenWindow before toggleFullScreen flips it, so it still holds the state
     * being left.
     */
    private var isFullScreen = false
    /**
     * Set only when drawBarChart draws a non-empty month. The selection callbacks that use it are
     * registered on that chart, so they cannot run before it is set.
     */
    private lateinit var mBarChart: BarChart
    /**
     * Index into months. The default 11 is the newest month, the current one.
     */
    private var tabPosition = 11
    /**
     * Filled oldest first by setupMonthTabs, so index 0 is eleven months back and index 11 is this
     * month, matching the tab positions.
     */
    private val months = ArrayList<Date>(12)
    /**
     * Bars per tab index. An empty list is stored too, so a month with no data is not fetched
     * again.
     */
    private val monthData = SparseArray<List<BarEntry>>()
    private val markerLabels = ArrayList<String>()
    /**
     * Zero-based day-of-month lookup. storeMonthData turns a "dd" string into a bar x, for example
     * "07" becomes 6, and the x-axis formatter maps that x back to "07".
     */
    private val dayLabels = arrayListOf("01", "02", "03", "04", "05", "06", "07", "08", "09", "10",
            "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "26", "27", "28", "29", "30", "31")

    /**
     * Must run before isFullScreen is flipped: while it is still false, the action bar is hidden
     * and the window goes full screen, and otherwise both are restored.
     */
    private fun applyFullScreenWindow(){
        val ac = requireActivity() as AppCompatActivity
        val bar = ac.supportActionBar
        if (bar != null){
            bar.setShowHideAnimationEnabled(false)
            if (!isFullScreen) bar.hide() else bar.show()
        }
        val windowManager = ac.window
        if (!isFullScreen){
            windowManager.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }else{
            windowManager.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    override fun onValueSelected(e: Entry, d: com.github.mikephil.charting.highlight.Highlight?) {
        // Moves the single vertical guide line to the chosen day.
        addLimitLine(e.getX())
    }

    override fun onNothingSelected() {
        mBarChart.getXAxis().removeAllLimitLines()
    }

    override fun getTitle(): String {
        return getString(R.string.sunlight_Duration)
    }

    override fun onBackPressedSupport(): Boolean {
        // In full screen, back first returns to the normal layout and is consumed, so a second
        // press is needed to leave.
        if (isFullScreen){
            toggleFullScreen()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_month_illumination_time
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops cached months, so a recreated view fetches again.
        monthData.clear()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupMonthTabs()
        requireView().findViewById<AppCompatImageButton>(R.id.ib_full_screen).setOnClickListener {
            toggleFullScreen()
        }
    }

    private fun addLimitLine(f: Float) {
        // Removing first keeps at most one guide line on the axis.
        mBarChart.getXAxis().removeAllLimitLines()
        val l1 = LimitLine(f, "")
        l1.setLineColor(Color.parseColor("#DFDFDF"))
        mBarChart.getXAxis().addLimitLine(l1)
    }

    private fun showMonthChart(index: Int) {
        // A key missing from the cache means the month was never loaded, or its request failed; a
        // stored empty list counts as loaded and is drawn as the no-data view.
        if (monthData.indexOfKey(index) < 0) {
            fetchMonthData(index)
        } else {
            val list = monthData.get(index, null)
            drawBarChart(list)
        }
    }
    /**
     * Expects a non-empty list, which drawBarChart guarantees. Returns the axis maximum first and
     * the axis minimum second.
     */
    private fun computeAxisRange(entries: List<Entry>): FloatArray {
        var minYVal = entries[0].getY()
        var maxYVal = entries[0].getY()

        // Despite their names, minYVal ends as the largest y and maxYVal as the smallest.
        for (i in 1 until entries.size) {
            val yVal = entries[i].getY()

            if (yVal > minYVal) {
                minYVal = yVal
            }

            if (yVal < maxYVal) {
                maxYVal = yVal
            }
        }

        val bottom: Float
        val top: Float
        // Only when the smallest value is negative: it is floored to a whole number for the
        // minimum, and the largest is ceiled.
        if (maxYVal < 0) {
            var topInt = maxYVal.toInt()
            if (topInt.toFloat() != maxYVal) {
                topInt--
            }
            var bottomInt = minYVal.toInt()
            if (bottomInt.toFloat() != minYVal) {
                bottomInt++
            }
            top = topInt.toFloat()
            // Keeps the span a multiple of four and at least four. For example, smallest -2.5
            // gives -3 and largest 1.0 gives 1; the span of 4 is at most 4, so the maximum is -3 +
            // 4 = 1.
            bottom = if (Math.abs(bottomInt - topInt) <= 4) (topInt + 4).toFloat() else (bottomInt + 4 - Math.abs(bottomInt - topInt) % 4).toFloat()
        } else {
            top = 0f
            var bottomInt = minYVal.toInt()
            if (bottomInt.toFloat() != minYVal) {
                bottomInt++
            }
            // The minimum stays 0. For example, largest 5.3 ceils to 6, which is above 4, so the
            // maximum is 6 + 4 - 6 % 4 = 8. A largest of 2.5 gives 4.
            bottom = if (Math.abs(bottomInt - 0) <= 4) 4f else (bottomInt + 4 - Math.abs(bottomInt - 0) % 4).toFloat()
        }

        return floatArrayOf(bottom, top)
    }

    /**
     * 配置图表属性
     */
    private fun configureChart(mChart: BarChart) {
        mChart.setBackgroundColor(Color.WHITE)
        // 不显示网格
        mChart.setDrawGridBackground(false)
        mChart.setPinchZoom(false)
        mChart.setNoDataText("")
        mChart.setNoDataTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
        //  缩放以及拖动事件
        mChart.setScaleXEnabled(false)
        mChart.setScaleYEnabled(false)
        // 启用每拖动手势在最高(条形码)记录是否
        mChart.setHighlightPerDragEnabled(true)
        // 惯性减速的摩擦系数 (0 ~ 1)
        mChart.setDragDecelerationFrictionCoef(0.9f)
        mChart.setDragEnabled(true)
        mChart.setDoubleTapToZoomEnabled(false)
        // 取消拖动手势后应用惯性效果
        mChart.setDragDecelerationEnabled(false)
        //不显示图表的描述文本
        mChart.getDescription().setEnabled(false)
        //不显示右边坐标轴
        mChart.getAxisRight().setEnabled(false)
        //设置图表的图例是否启用
        mChart.getLegend().setEnabled(false)
        // X轴显示在底部
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM)
        // 不显示网格线
        mChart.getXAxis().setDrawGridLines(false)
        // 不绘制X轴线
        mChart.getXAxis().setDrawAxisLine(false)
        // 轴标签的间隔   步长
        mChart.getXAxis().setGranularity(1f)
        mChart.getXAxis().setTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
        //给x坐标轴数字
        mChart.getXAxis().setValueFormatter(IndexAxisValueFormatter(dayLabels))
        //绘制图表左y坐标
        mChart.getAxisLeft().setLabelCount(5, false)
        // 隐藏Y坐标线
        mChart.getAxisLeft().setDrawAxisLine(false)
        // 水平网格线
        mChart.getAxisLeft().setGridLineWidth(0.5f)
        mChart.getAxisLeft().setGridColor(ResourceFormatter.getColor(R.color.divider_color))
        mChart.getAxisLeft().setTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
        //点击值时的回调
        mChart.setOnChartValueSelectedListener(this)
        mChart.animateX(0)
        // The marker is built here with the label list and an "h" unit, matching the hour values
        // stored by storeMonthData.
        markerView = ChartMarkerForFMView(context!!)
        markerView.setChartView(mChart)
        mChart.setMarker(markerView)
        markerView.setMArray(markerLabels)
        markerView.setUnit("h")
    }

    private lateinit var markerView: ChartMarkerForFMView

    /**
     * 构建表的数据集
     */
    private fun drawBarChart(list: List<BarEntry>?) {
        // A null or empty month shows a centred placeholder instead of a chart, so mBarChart keeps
        // whatever it held before.
        if (list == null || list.isEmpty()) {
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lp.gravity = Gravity.CENTER
            val view = createDefaultView()
            requireView().findViewById<FrameLayout>(R.id.fl_content).addView(view, lp)
        } else {
            val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // A new chart is added on every draw; onTabSelected empties fl_content first, so only
            // one chart is present at a time.
            val mBarChart = BarChart(context)
            this.mBarChart = mBarChart
            requireView().findViewById<FrameLayout>(R.id.fl_content).addView(this.mBarChart, lp)
            configureChart(mBarChart)

            // storeMonthData sorts by time, so the last entry is normally the latest day that has
            // data.
            val lastX = list[list.size - 1].getX()
            val leftAxis = mBarChart.getAxisLeft()
            val range = computeAxisRange(list)
            leftAxis.resetAxisMaximum()
            leftAxis.resetAxisMinimum()
            // range[0] is the larger bound, see computeAxisRange.
            leftAxis.setAxisMaximum(range[0])
            leftAxis.setAxisMinimum(range[1])
            leftAxis.setGranularity(0f)
            val dataSet = BarDataSet(list, "")
            dataSet.setHighLightColor(Color.parseColor("#FF6B82"))
            dataSet.setColor(Color.parseColor("#FACFD6"))
            dataSet.setDrawIcons(false)
            val data = com.github.mikephil.charting.data.BarData(dataSet)
            // Bars are narrow relative to the one-day spacing set by the x granularity.
            data.setBarWidth(0.2f)
            mBarChart.setData(data)
            setVisibleRange(lastX)
            // Highlights the latest bar so its marker shows without a tap.
            mBarChart.highlightValue(lastX, 0)
        }
    }

    private fun createDefaultView(): View {
        val context = context!!
        val textView = TextView(context)
        textView.gravity = Gravity.CENTER
        textView.setText(R.string.No_Graphic_Data)
        textView.compoundDrawablePadding = AppUtils.dp2px(20)
        textView.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.default_nodata, 0, 0)
        return textView
    }

    /**
     * 设置x轴可见范围
     */
    private fun setVisibleRange(d: Float) {
        // Scrolls so the view starts three days before the given day, and never before day index
        // 0. For example, day index 20 starts the view at 17, and day index 2 starts it at 0.
        var r = d - 3
        if (d <= 3) r = 0f
        mBarChart.moveViewToX(r)
    }

    private fun setupMonthTabs() {
        val now = Date()
        val c = Calendar.getInstance()

        val format = getString(R.string.format_Year_to_month2)

        // The loop runs for index 11 down to 0, adding tabs from eleven months ago up to the
        // current month.
        var index = 12
        while (index-- > 0) {
            c.time = now
            c.add(Calendar.MONTH, -index)
            val result = c.time
            months.add(result)
            val tabLayout = requireView().findViewById<TabLayout>(R.id.tab_layout)
            val tab = tabLayout.newTab().setText(TimeUtils.formatDate(result, format))
            tabLayout.addTab(tab)
        }
        // The listener is attached after the tabs are added. TabLayout has already selected the
        // first tab, so selecting tab 11 below is a change and runs onTabSelected. Selecting index
        // 0 here would only reach onTabReselected, which does nothing.
        requireView().findViewById<TabLayout>(R.id.tab_layout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabPosition = tab.position
                // Clears the previous chart or placeholder before the next month is drawn.
                requireView().findViewById<FrameLayout>(R.id.fl_content).removeAllViews()
                // Labels are rebuilt before showMonthChart, so a chart drawn afterwards gets this
                // month's day labels.
                buildDayLabels(tabPosition)
                showMonthChart(tabPosition)
            }
        })
        requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(tabPosition)!!.select()
        // Posted so the strip scrolls to the selected tab after layout has measured it.
        requireView().findViewById<TabLayout>(R.id.tab_layout).post {
            requireView().findViewById<TabLayout>(R.id.tab_layout).setScrollPosition(tabPosition, 0f, false)
        }
    }

    private fun buildDayLabels(position: Int) {
        // Holds one formatted label per calendar day, from the first to the last day inclusive,
        // for the marker.
        markerLabels.clear()
        val currentDate = months[position]
        TimeUtils.getDaysInMonth(currentDate)
        var date = TimeUtils.firstDayOfMonth(currentDate)
        val lastDate = TimeUtils.lastDayOfMonth(currentDate)
        val format = getString(R.string.format_Month_to_Day2)
        while (!date.after(lastDate)) {
            val item = TimeUtils.formatDate(date, format)
            markerLabels.add(item)
            date = TimeUtils.nextDay(date)
        }
    }

    private fun storeMonthData(index: Int, points: List<DataPointBean>?) {
        val list = ArrayList<BarEntry>()
        if (!points.isNullOrEmpty()) {
            // Sorts a copy by creation time. Each point becomes its own bar, so two points on the
            // same day give two bars at the same x.
            points.sortedWith(compareBy { it.created_at }).forEach { dp ->
                val bean = DeviceHelper.toAbstractData(dp, FM1BeanS::class.java).data as FM1BeanS
                val sunshine = bean.sunshine
                if (sunshine != null) {
                    var value = sunshine
                    // Negative readings are clamped to zero.
                    if (value < 0) value = 0.0
                    val x = (TimeUtils.formatSeconds(dp.created_at, "dd"))
                    val index = (dayLabels.indexOf(x))
                    if (index != -1) {
                        Log.d("TAG", "index->$index")
                        // The value is treated as seconds and converted to hours rounded to one
                        // decimal. For example, 16200 becomes 4.5.
                        val f = (value / 3600)
                        val d = NumberFormatUtil.roundToOneDecimal(f)
                        list.add(BarEntry(index.toFloat(), d.toFloat()))
                    }
                }
            }
        }
        // Only a first store for the tab still selected triggers a draw. A reply for a tab the
        // user has left is cached and drawn on return.
        val isNew = monthData.indexOfKey(index) < 0
        monthData.put(index, list)
        if (isNew && index == tabPosition) showMonthChart(index)
    }
    private fun fetchMonthData(index: Int) {
        val date = months[index]
        // The request covers the whole month as a start and end in seconds.
        val start = TimeUtils.getMonthStartSeconds(date)
        val end = TimeUtils.getMonthEndSeconds(date)
        val deviceId = arguments!!.getString("deviceId")
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val resp = withContext(Dispatchers.IO) {
                    // A null body throws here and ends in the catch, as does any network error.
                    CloudApiClient.instance.getApi().getPublicDataPoints(deviceId, start, end, 0, 200, "desc").execute().body()!!
                }
                // Reached only on success. After a failure the month stays out of the cache, so
                // the next selection retries.
                storeMonthData(index, resp.datapoints)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            // Runs after both success and a caught error, so the loading indicator is always
            // dismissed.
            dismissLoading()
        }
    }

    private fun toggleFullScreen() {
        // Called before the flag changes; see applyFullScreenWindow.
        applyFullScreenWindow()
        if (isFullScreen) {
            requireView().findViewById<FrameLayout>(R.id.fl_top).setVisibility(View.VISIBLE)
            isFullScreen = false
            requireView().findViewById<AppCompatImageButton>(R.id.ib_full_screen).setImageResource(R.mipmap.chart_icon_deploy)
            // Leaving full screen restores the 310dp chart height and portrait orientation.
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dp2px(310))
            requireView().findViewById<FrameLayout>(R.id.fl_content).setLayoutParams(lp)
            (activity as AppCompatActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_top).setVisibility(View.GONE)
            isFullScreen = true
            requireView().findViewById<AppCompatImageButton>(R.id.ib_full_screen).setImageResource(R.mipmap.chart_icon_deploy2)
            // Entering full screen hides the top area and lets the chart fill the screen in
            // landscape.
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            requireView().findViewById<FrameLayout>(R.id.fl_content).setLayoutParams(lp)
            (activity as AppCompatActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }
}
