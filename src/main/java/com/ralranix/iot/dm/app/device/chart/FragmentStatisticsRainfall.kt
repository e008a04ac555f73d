/*
 * Shows one device's monthly rainfall for the last twelve months as a bar chart. onCreate calls
 * getData, which fetches the statistics on the IO dispatcher and passes them to handleStatistics.
 * handleStatistics maps each record's month onto the labels list built by initLabels, so a bar's x
 * value is its label index. setChartData then fits the y axis and highlights the newest bar.
 * initLabels also sets startTime, which the request reads when it runs. Full-screen mode, tracked
 * by isFullScreen, switches orientation, window flags and chart height, and a back press leaves it
 * first.
 */
package com.ralranix.iot.dm.app.device.chart

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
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
import com.ralranix.iot.dm.app.widget.ChartMarkerForFMView
import app.net.api.CloudApiClient
import app.util.AppUtils
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import kotlinx.android.synthetic.main.fragment_statistics_fm.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date
import kotlin.math.abs

/**
 * @Des 月度雨量统计
 */
class FragmentStatisticsRainfall : BaseBackFragment(), OnChartValueSelectedListener {
    /**
     * Tells whether the chart is in full-screen landscape mode; updateWindowState reads it before
     * toggleFullScreen flips it.
     */
    private var isFullScreen = false
    /**
     * Holds twelve month labels, oldest first; a label's position is the x value of that month's
     * bar, and the axis formatter and the marker share this list.
     */
    private val labels = ArrayList<String>(12)
    /**
     * Start of the oldest labelled month in epoch seconds, set once by initLabels; it stays 0
     * until then.
     */
    private var startTime = 0L
    /**
     * Lazy because context only exists once the fragment is attached; the !! throws before that.
     */
    private val markerView by lazy { ChartMarkerForFMView(context!!) }

    companion object {
        /**
         * The device id travels in the arguments bundle under the key deviceId, where getData
         * reads it with !!.
         */
        fun newInstance(deviceId: String): FragmentStatisticsRainfall =
                FragmentStatisticsRainfall().apply {
                    val bundle = Bundle()
                    bundle.putString("deviceId", deviceId)
                    arguments = bundle
                }
    }

    override fun getLayoutId(): Int = R.layout.fragment_statistics_fm

    override fun getTitle(): String = getString(R.string.month_Rainfall)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getData()
    }

    override fun onBackPressedSupport(): Boolean {
        // Returning true consumes the back press, so the first press only leaves full screen.
        if (isFullScreen) {
            toggleFullScreen()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateLimitLine(xValue: Float) {
        val chart = barChart
        // Clearing first leaves a single vertical guide line at the selected bar's x.
        chart.xAxis.removeAllLimitLines()
        val limitLine = LimitLine(xValue, "")
        limitLine.lineColor = Color.parseColor("#DFDFDF")
        chart.xAxis.addLimitLine(limitLine)
    }


    private fun getData() {
        val endTime = System.currentTimeMillis() / 1000
        val deviceId = arguments!!.getString("deviceId")


        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                // The blocking execute runs on the IO thread; a null body throws at !! and is
                // caught below, leaving the chart unchanged.
                val res = withContext(Dispatchers.IO) {
                    CloudApiClient.api.getRainfallStatistics(deviceId, startTime, endTime)
                            .execute().body()!!
                }

                handleStatistics(res.datas)

            } catch (e: Exception) {
            }

            // Sits outside the try, so the loading indicator is dismissed after success and
            // failure alike.
            dismissLoading()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initLabels()
        initChart()
        btn_fullScreen
                .setOnClickListener {
                    toggleFullScreen()
                }
    }

    /**
     * Returns [max, min] for the left axis. min starts at 0, so the axis never starts above zero.
     * max starts at the first entry, so the list must not be empty, which setChartData checks.
     */
    private fun calculateAxisRange(entries: List<out Entry>): FloatArray {
        var its = entries.iterator()

        var min = 0f
        var max = entries[0].y

        while (its.hasNext()) {
            val now = its.next()
            if (max < now.y) {
                max = now.y
            }

            if (min > now.y) {
                min = now.y
            }
        }

        // Negative non-integers round down: toInt truncates toward zero, so -2.3 becomes -2, and
        // adding -1 gives -3; -2.0 stays -2.
        min = if (min < 0) {
            (min.toInt() + if ((min.toInt() - min == 0f)) {
                0
            } else {
                -1
            }).toFloat()
        } else {
            0f
        }

        // Non-integers round up, so 7.2 becomes 7 + 1 = 8; 7.0 stays 7.
        max = (max.toInt() + if (max.toInt() - max == 0f) {
            0
        } else {
            1
        }).toFloat()

        // Top of the axis is min + 4, or max padded so the range is a multiple of 4
        val range = abs(max.toInt() - min.toInt())
        // With min 0: max 3 gives range 3 and a top of 4; max 10 gives 10 + 4 - 2 = 12; max 8 also
        // gives 12, because a remainder of 0 still adds 4.
        max = if (range <= 4) min + 4
        else max + 4 - range % 4
        return floatArrayOf(max, min)
    }

    override fun onValueSelected(e: Entry, h: Highlight?) {
        // Reached through the listener registered in initChart.
        updateLimitLine(e.x)
    }

    override fun onNothingSelected() {
        barChart
                .run {
                    xAxis.removeAllLimitLines()
                }
    }

    private fun initChart() {
        val chart = barChart
        chart.setBackgroundColor(Color.WHITE)
        chart.setDrawGridBackground(false)

        chart.setPinchZoom(false)
        chart.setNoDataText("")
        chart.setNoDataTextColor(ResourceFormatter.getColor(R.color.textColorAssist))

        chart.isScaleXEnabled = false
        chart.isScaleYEnabled = false

        // Zoom is off in every form; with highlight per drag on, dragging across the bars moves
        // the selection.
        chart.isHighlightPerDragEnabled = true
        chart.dragDecelerationFrictionCoef = 0.9f
        chart.isDragEnabled = true
        chart.isDoubleTapToZoomEnabled = false
        chart.isDragDecelerationEnabled = false
        chart.description.isEnabled = false

        chart.axisRight.isEnabled = false
        chart.legend.isEnabled = false

        chart.xAxis.position = XAxis.XAxisPosition.BOTTOM
        chart.xAxis.setDrawGridLines(false)
        chart.xAxis.setDrawAxisLine(false)
        // x runs from 0 to 11, one slot per label, and IndexAxisValueFormatter prints labels[x]
        // under each slot.
        chart.xAxis.mAxisMinimum = 0f
        chart.xAxis.mAxisMaximum = 12f - 1
        chart.xAxis.granularity = 1f
        chart.xAxis.textColor = ResourceFormatter.getColor(R.color.textColorAssist)
        chart.xAxis.valueFormatter = IndexAxisValueFormatter(labels)
        chart.setExtraLeftOffset(10f)
        chart.setExtraRightOffset(30f)

        chart.axisLeft.setLabelCount(5, false)
        chart.axisLeft.setDrawAxisLine(false)
        chart.axisLeft.gridLineWidth = 0.5f
        chart.axisLeft.gridColor = ResourceFormatter.getColor(R.color.divider_color)
        chart.axisLeft.textColor = ResourceFormatter.getColor(R.color.textColorAssist)
        chart.setOnChartValueSelectedListener(this)

        chart.animateX(0)

        // The marker shares the labels list and shows values in millimetres.
        markerView.chartView = chart
        chart.marker = markerView
        markerView.mArray = labels
        markerView.setUnit("mm")
    }


    private fun initLabels() {
        val date = Date()
        val cal = Calendar.getInstance()
        val f = getString(R.string.format_Year_to_month2)
        // Counts from 11 months back to the current month, so labels ends up oldest first. cal is
        // reset to now on each pass so the month offsets do not add up.
        for (index in 11 downTo 0) {
            cal.setTime(date)
            cal.add(Calendar.MONTH, -index)

            val d = cal.time
            labels.add(TimeUtils.formatDate(d, f))

            // Only the first pass, eleven months back, sets startTime, so the request spans all
            // twelve labelled months.
            if (startTime == 0L) {
                startTime = TimeUtils.getMonthStartSeconds(d)
            }
        }
    }

    private fun handleStatistics(data: List<FmStatisticsBean>?) {
        // Null or empty data shows the no-data text instead of the chart.
        if (data != null && data.isNotEmpty()) {

            // Sorting by date makes the last entry the newest month, which setChartData
            // highlights.
            val sortedList = data.sortedWith(DateComparator<FmStatisticsBean>())
            val list = ArrayList<BarEntry>()
            for (fm in sortedList) {
                val date = fm.date
                val f = getString(R.string.format_Year_to_month2)
                val date2 = TimeUtils.formatSeconds(date, f)
                // The date is formatted with the same pattern as the labels so that equal months
                // match; a month outside the twelve gives -1 and is skipped.
                val index = labels.indexOf(date2)

                if (index == -1) {
                    continue
                }

                val y = NumberFormatUtil.roundToOneDecimal(fm.data)

                val entry = BarEntry(index.toFloat(), y.toFloat())
                list.add(entry)
            }
            setChartData(list)
        } else {
            barChart.visibility = View.GONE
            tv_noData.visibility = View.VISIBLE
        }
    }


    @SuppressLint("SourceLockedOrientationActivity")
    private fun toggleFullScreen() {
        // Has to run before the flag flips, because it reads the old value of isFullScreen.
        updateWindowState()

        // Leaving full screen restores the header, a 310dp chart and portrait orientation;
        // entering hides the header, lets the chart fill its parent and switches to landscape.
        if (isFullScreen) {
            isFullScreen = false
            fl_top.visibility = View.VISIBLE
            btn_fullScreen
                    .setImageResource(R.mipmap.chart_icon_deploy)

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    AppUtils.dp2px(310))
            fl_Chart.layoutParams = params
            (activity as AppCompatActivity)
                    .requestedOrientation =
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        } else {
            isFullScreen = true
            fl_top.visibility = View.GONE
            btn_fullScreen
                    .setImageResource(R.mipmap.chart_icon_deploy2)

            val params = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT)
            fl_Chart.layoutParams = params
            (activity as AppCompatActivity)
                    .requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        }
    }

    private fun updateWindowState() {
        val actionBar = (requireActivity() as AppCompatActivity)
                .supportActionBar
        if (actionBar != null) {
            actionBar.setShowHideAnimationEnabled(false)
            // Not yet full screen means entering it: hide the bar and set FLAG_FULLSCREEN;
            // otherwise show the bar and clear the flag.
            if (!isFullScreen) {
                actionBar.hide()
            } else {
                actionBar.show()
            }
        }

        val window = (requireActivity() as AppCompatActivity).window
        if (!isFullScreen){
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }


    private fun setChartData(entries: List<BarEntry>) {
        // Also reached with an empty list when every record fell outside the labelled months.
        if (entries.isEmpty()) {
            barChart.visibility = View.GONE
            tv_noData.visibility = View.VISIBLE
        } else {
            val chart = barChart
            chart.visibility = View.VISIBLE
            tv_noData.visibility = View.GONE

            // The last entry is the newest month because handleStatistics sorted the data.
            val x = entries[entries.size - 1].x

            val leftAxis = chart.axisLeft
            val range = calculateAxisRange(entries)
            leftAxis.axisMaximum = range[0]
            leftAxis.axisMinimum = range[1]
            leftAxis.granularity = 1f

            val set1 = BarDataSet(entries, "")
            set1.color = Color.parseColor("#569AFF")
            set1.highLightColor = Color.parseColor("#CEE6FE")
            set1.setDrawValues(false)


            val data = BarData(set1)
            // The width is in x units, where one unit is one month.
            data.barWidth = 0.2f

            chart.data = data
            // Preselects the newest bar in dataset 0.
            chart.highlightValue(x, 0)
            chart.invalidate()
        }
    }
}
