/*
 * Shows a bar chart of daily values, in ℃, for one of the last twelve months, picked by tab.
 * setupTabs builds the month list and the tabs. Selecting a tab clears the chart container,
 * refills the per-day marker labels, then draws the cached entries or fetches that month from the
 * cloud API. Fetched records become bar entries keyed by day of month and are cached per tab
 * position in dataByTab. drawChart builds a fresh BarChart with a left axis from computeAxisRange,
 * and selecting a bar draws a vertical limit line through it.
 */
package com.ralranix.iot.dm.app.device.chart.temperature

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.widget.AppCompatImageButton
import android.util.SparseArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils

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
import com.ralranix.iot.dm.app.data.net.response.FmStatisticsBean
import com.ralranix.iot.dm.app.widget.ChartMarkerForFMView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

import kotlin.math.abs

class TemperatureDayFragment : TemperatureBaseFragment(), OnChartValueSelectedListener {

    /**
     * Selected tab. It starts at 11, the last tab, which is the current month because months is
     * filled oldest first.
     */
    private var tabPosition = 11
    private lateinit var barChart: BarChart
    private lateinit var markerView: ChartMarkerForFMView // 选中点的显示View
    /**
     * Month dates indexed by tab position, oldest first: index 0 is eleven months back and index
     * 11 is now.
     */
    private val months = ArrayList<Date>(12)
    /**
     * Bar entries per tab position. A missing key means the month was never fetched; an empty list
     * means it was fetched with no usable records, so it shows the no-data view without another
     * request.
     */
    private val dataByTab = SparseArray<List<BarEntry>>()
    /**
     * Per-day labels of the selected month for the marker, refilled on every tab change.
     */
    private val dateLabels = ArrayList<String>()
    /**
     * Index i holds day i+1 as two digits. cacheTabData uses this index as the bar x and the x
     * axis prints it back, so day 05 sits at x 4.
     */
    private val dayLabels = arrayListOf(
        "01", "02", "03", "04", "05",
        "06", "07", "08", "09", "10",
        "11", "12", "13", "14", "15",
        "16", "17", "18", "19", "20",
        "21", "22", "23", "24", "25",
        "26", "27", "28", "29", "30", "31"
    )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_accumulated_temp_day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener(clickListener)

        setupTabs()
    }

    private fun setupTabs() {
        val now = Date()
        val calendar = Calendar.getInstance()
        val format = getString(R.string.format_Year_to_month2)
        // i runs from 12 down to 1, so the month offset goes from -11 to 0 and the tabs read from
        // oldest to newest.
        for (i in 12 downTo 1) {
            // The calendar is reset to now on each pass so the month offsets don't add up.
            calendar.time = now
            calendar.add(Calendar.MONTH, -(i - 1))
            val date = calendar.time
            months.add(date)
            requireView().findViewById<TabLayout>(R.id.tabLayout).addTab(
                requireView().findViewById<TabLayout>(R.id.tabLayout).newTab().setText(TimeUtils.formatDate(date, format))
            )
        }

        val tabLayout = requireView().findViewById<TabLayout>(R.id.tabLayout)
        // The listener is attached after all tabs exist, and select() below then sends the default
        // month through it.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                tabPosition = tab.position
                // The old chart or no-data view is removed first, since drawChart only adds views.
                requireView().findViewById<FrameLayout>(R.id.chartContainer).removeAllViews()
                // Labels are refilled before drawing so the marker made in setupChart gets the new
                // month's days.
                fillDateLabels(tabPosition)
                showTabData(tabPosition)
            }
        })
        val tab = tabLayout.getTabAt(tabPosition)!!
        tab.select()
        // Posted so the tab strip scrolls to the selected tab after the current pass.
        tabLayout.post { tabLayout.setScrollPosition(tabPosition, 0f, false) }
    }

    private fun setVisibleXRange(distance: Float) {
        // Puts the left edge three units before the given x, clamped at 0: a last bar at x 20
        // gives 17, and one at x 2 gives 0.
        val left = if (distance <= 3) 0F else distance - 3
        barChart.moveViewToX(left)
    }

    private fun setLimitLine(x: Float) {

        val line = LimitLine(x, "")
        // Earlier lines are cleared so only the current selection is marked.
        barChart.xAxis.removeAllLimitLines()
        line.lineColor = Color.parseColor("#DFDFDF")
        barChart.xAxis.addLimitLine(line)
    }

    override fun onValueSelected(e: Entry, h: Highlight?) {
        setLimitLine(e.x)
    }

    override fun onNothingSelected() {
        barChart.xAxis.removeAllLimitLines()
    }

    private fun fillDateLabels(position: Int) {
        dateLabels.clear()
        val date = months[position]
        var day = TimeUtils.firstDayOfMonth(date)
        val end = TimeUtils.lastDayOfMonth(date)
        val format = getString(R.string.format_Month_to_Day2)
        while (!day.after(end)) {
            dateLabels.add(TimeUtils.formatDate(day, format))
            day = TimeUtils.nextDay(day)
        }
    }

    private fun showTabData(position: Int) {
        // indexOfKey is negative when the position has no cache entry yet.
        val index = dataByTab.indexOfKey(position)
        if (index < 0) {
            requestData(position)
        } else {
            drawChart(dataByTab[position])
        }
    }

    private fun requestData(position: Int) {
        val date = months[position]
        val startTime = TimeUtils.getMonthStartSeconds(date)
        val endTime = TimeUtils.getMonthEndSeconds(date)
        // Loading is always dismissed, even on failure. On failure nothing is cached, so choosing
        // the tab again retries. The result is cached for its own position and drawn only if
        // that tab is still selected.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val resp = withContext(Dispatchers.IO) {
                    // A null body throws here. Like a network error, it lands in the catch, shows
                    // the error and caches nothing.
                    CloudApiClient.instance.getApi().getAccumulateDays(deviceId, startTime, endTime).execute().body()!!
                }
                // Skips caching once the fragment's view is gone, since drawing needs requireView.
                if (view != null) cacheTabData(position, resp.datas)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            dismissLoading()
        }
    }

    private fun cacheTabData(position: Int, fmStatisticsBeans: List<FmStatisticsBean>?) {
        val barEntryList = ArrayList<BarEntry>()
        if (!fmStatisticsBeans.isNullOrEmpty()) {
            // Sorting by date keeps the entries in ascending x, which drawChart relies on when it
            // takes the last entry as the latest day.
            fmStatisticsBeans.sortedBy { it.date }.forEach {
                // Only the day of month is kept. indexOf in dayLabels maps it to x, so a record
                // whose day isn't in the list is dropped, and two records on one day give two
                // entries at the same x.
                val day = TimeUtils.formatSeconds(it.date, "dd")
                val index = dayLabels.indexOf(day)
                if (index != -1) {
                    barEntryList.add(BarEntry(index.toFloat(), NumberFormatUtil.roundToOneDecimal(it.data).toFloat()))
                }
            }
        }
        // Cached even when empty, so the month isn't fetched again.
        dataByTab.put(position, barEntryList)
        // Drawn only if the user hasn't moved to another tab while the request ran.
        if (position == tabPosition) this.showTabData(position)
    }

    /** Returns the left axis range as [max, min]. */
    private fun computeAxisRange(values: List<Entry>): FloatArray {
        // Needs at least one value; drawChart calls this only with a non-empty list.
        var max = values[0].y
        var min = values[0].y

        val size = values.size
        for (i in 1 until size) {
            val v = values[i]
            if (v.y > max) {
                max = v.y
            }
            if (v.y < min) {
                min = v.y
            }
        }

        var yMax = 0F
        var yMin = 0F

        if (min < 0) {
            // 有负数
            yMin = min.toInt().let {
                // toInt truncates toward zero, so a fractional negative min is stepped one lower:
                // -2.3 gives -3, while -3.0 stays -3.
                if (it.toFloat() != min) it - 1 else it
            }.toFloat()
            yMax = max.toInt().let {
                if (it.toFloat() != max) it + 1 else it
            }.toFloat()
            val dValue = yMax - yMin
            val offset = 4
            // The span is padded to a multiple of 4 and is at least 4. For example, min -2.3 and
            // max 5.5 give -3 and 6, a span of 9, and yMax 6+4-1 = 9; an exact multiple such as 8
            // still gains 4.
            yMax = if (abs(dValue) <= offset) {
                yMin + offset
            } else {
                yMax + offset - abs(dValue) % offset
            }
        } else {
            // Without negatives yMin stays 0 and max is rounded up. For example, max 9.7 gives 10,
            // span 10, yMax 12; max 2.5 gives span 3, which is at most 4, so yMax is 4.
            yMax = max.toInt().let {
                if (it.toFloat() != max) it + 1 else it
            }.toFloat()
            val dValue = yMax - yMin
            val offset = 4
            yMax = if (abs(dValue) <= offset) {
                yMin + offset
            } else {
                yMax + offset - abs(dValue) % offset
            }
        }

        // The resulting span splits into four equal whole-number steps, matching the five
        // left-axis labels asked for in setupChart.
        return floatArrayOf(yMax, yMin)
    }

    private fun drawChart(values: List<BarEntry>?) {
        // A null or empty list, including a cached empty month, shows centered text with an image
        // instead of a chart.
        if (values.isNullOrEmpty()) {
            val params = FrameLayout.LayoutParams(-2, -2).apply {
                gravity = Gravity.CENTER
            }
            val textView = TextView(context!!).also {
                it.gravity = Gravity.CENTER
                it.setText(R.string.No_Graphic_Data)
                it.compoundDrawablePadding = AppUtils.dp2px(20)
                it.setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.default_nodata2, 0, 0)
            }
            requireView().findViewById<FrameLayout>(R.id.chartContainer).addView(textView, params)
        } else {
            val params = FrameLayout.LayoutParams(-1, -1)
            // A new chart is made on each draw and the barChart field is reassigned, so the
            // listener methods act on the latest one.
            barChart = BarChart(context)
            requireView().findViewById<FrameLayout>(R.id.chartContainer).addView(barChart, params)
            setupChart(barChart)

            // Entries are sorted by date, so the last x is the latest day with data.
            val maxValue = values[values.size - 1].x
            barChart.axisLeft.apply {
                val result = computeAxisRange(values)
                resetAxisMinimum()
                resetAxisMaximum()
                axisMaximum = result[0]
                axisMinimum = result[1]
                // 设置间距
                granularity = 0f

            }
            val dataSet2 =
                BarDataSet(values, "").apply {
                    color = Color.parseColor("#569AFF")
                    barShadowColor = Color.parseColor("#CEE6FE")
                    setDrawValues(false)
                }
            val data = BarData(dataSet2).apply {
                // Width is in x units, and each day takes one unit.
                barWidth = 0.2f
            }
            barChart.data = data
            // The view moves to the latest day and highlights it in data set 0, the only set, so
            // its marker shows.
            setVisibleXRange(maxValue)
            barChart.highlightValue(maxValue, 0)
        }
    }

    private fun setupChart(chart: BarChart) {
        // background color
        chart.setBackgroundColor(Color.WHITE)
        // disable description text
        chart.description.isEnabled = false
        // Dragging pans and, with highlight-per-drag, moves the selection; scaling is off on both
        // axes, so each day keeps its width.
        chart.isDragEnabled = true
        chart.isScaleXEnabled = false
        chart.isScaleYEnabled = false
        // 设置是否可以拖拽进行高亮显示
        chart.isHighlightPerDragEnabled = true
        chart.setNoDataText("")
        chart.setNoDataTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
        // if disabled, scaling can be done on x- and y-axis separately
        chart.setPinchZoom(false)
        chart.setDrawGridBackground(false)
        markerView = ChartMarkerForFMView(context!!)
        markerView.setChartView(chart)
        chart.marker = markerView
        // The marker gets the current month's day labels, which fillDateLabels filled before this
        // runs.
        markerView.setMArray(dateLabels)
        markerView.setUnit("℃")
        chart.isDoubleTapToZoomEnabled = false

        chart.animateX(0)

        // 设置scroll惯性大小
        chart.dragDecelerationFrictionCoef = 0.9f

        // 设置Scroll惯性
        chart.isDragDecelerationEnabled = false
        // Routes selection to onValueSelected and onNothingSelected, which move or clear the limit
        // line.
        chart.setOnChartValueSelectedListener(this)
        chart.axisRight.isEnabled = false
        // 设置图例：无
        val l = chart.legend
        l.isEnabled = false
        val xAxis = chart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setDrawAxisLine(false)
        // 设置X轴最小间隔为1个
        chart.xAxis.granularity = 1f
        chart.xAxis.textColor = ResourceFormatter.getColor(R.color.textColorAssist)
        // Maps each x index to dayLabels, matching the mapping in cacheTabData.
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(dayLabels)
        chart.axisLeft.setLabelCount(5, false)
        chart.axisLeft.setDrawAxisLine(false)
        chart.axisLeft.gridLineWidth = 0.5F
        chart.axisLeft.gridColor = ResourceFormatter.getColor(R.color.divider_color)
        chart.axisLeft.textColor = ResourceFormatter.getColor(R.color.textColorAssist)
    }
}
