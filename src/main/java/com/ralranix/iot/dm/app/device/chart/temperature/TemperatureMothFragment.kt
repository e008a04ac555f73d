/*
 * Shows a bar chart of one device's statistics for the current month and the eleven before it.
 * onViewCreated builds the twelve month labels, which also fixes startTime at the oldest month,
 * then configures the chart. onActivityCreated runs after that and starts loadData, which fetches
 * records from startTime to now off the main thread and passes them to processStatistics. That
 * step turns each record into a bar at the index of its month label, and showBarData sizes the y
 * axis, draws the bars and highlights the newest one. Selecting a bar draws a vertical line
 * through it, and clearing the selection removes the line.
 */
package com.ralranix.iot.dm.app.device.chart.temperature

import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.AppCompatImageButton
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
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

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Calendar
import java.util.Date

import kotlin.math.abs

class TemperatureMothFragment : TemperatureBaseFragment(), OnChartValueSelectedListener {

    /**
     * Epoch seconds of the oldest month label, set once by buildMonthLabels; 0 means it is not set
     * yet.
     */
    private var startTime: Long = 0

    /**
     * Lazy, so context!! is read only on first use in setupChart, when the fragment is already
     * attached.
     */
    private val markerViewDelegate by lazy {
        ChartMarkerForFMView(context!!)
    }

    /**
     * Twelve labels, oldest first, so a label's index is its bar's x value, read by the axis
     * formatter, the marker and processStatistics.
     */
    private val monthLabels: ArrayList<String> = arrayListOf()

    /**
     * Kept so onDestroyView can cancel a fetch that is still running.
     */
    private var loadJob: Job? = null

    override fun onDestroyView() {
        // Cancelling here stops the coroutine from reaching requireView() calls once the view is
        // gone.
        loadJob?.cancel()
        loadJob = null
        super.onDestroyView()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // loadData reads startTime, which onViewCreated has already set by this point.
        loadData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_accumulated_temp_moth, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener(clickListener)
        buildMonthLabels()
        setupChart()
    }

    private fun loadData() {
        // Seconds, the same unit as startTime.
        val endTime = System.currentTimeMillis() / 1000
        // Runs on the main thread, so showLoading, processStatistics and dismissLoading may touch
        // views; only the request moves to IO.
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val result = withContext(Dispatchers.IO) {
                    // A null body throws here and is reported by the generic catch below.
                    CloudApiClient.instance.api.getStatisticsData(deviceId, startTime, endTime).execute().body()!!
                }
                processStatistics(result.datas)
            } catch (e: CancellationException) {
                // Rethrown so a cancel is not shown as an error; dismissLoading is skipped in that
                // case.
                throw e
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            // Reached after success or after a reported error.
            dismissLoading()
        }
    }

    override fun onValueSelected(e: Entry, h: Highlight?) {
        // e.x is the month index of the tapped bar.
        addLimitLine(e.x)
    }

    override fun onNothingSelected() {
        requireView().findViewById<BarChart>(R.id.barChart).xAxis.removeAllLimitLines()
    }

    /**
     * Calls removeAllLimitLines() on the x axis before adding the new line, the same call onNothingSelected makes.
     */
    private fun addLimitLine(value: Float) {
        val chart = requireView().findViewById<BarChart>(R.id.barChart)
        chart.xAxis.removeAllLimitLines()
        // Vertical line at that month index with an empty label.
        val ll = LimitLine(value, "")
        ll.lineColor = Color.parseColor("#DFDFDF")
        requireView().findViewById<BarChart>(R.id.barChart).xAxis.addLimitLine(ll)
    }

    // Returns [axis maximum, axis minimum]
    private fun computeAxisRange(list: List<Entry>): FloatArray {
        // Despite the names, startY ends as the largest value and endY as the smallest; list must
        // not be empty.
        var startY = list[0].y
        var endY = list[0].y

        for (i in 1 until list.size) {
            val temp = list[i].y
            if (temp > startY)
                startY = temp
            if (temp < endY)
                endY = temp
        }

        var axisMaximum = 0f
        var axisMinimum: Float
        if (endY < 0) {
            //设置的坐标轴有负数y值的情况
            //首先获取最小值
            val least = endY.toInt()
            // Rounds the minimum down: -2.3 gives toInt -2, which differs from -2.3, so min
            // becomes -3.
            val min = if (least.toFloat() == endY) least else least - 1
            val max = if (startY.toInt().toFloat() == startY) startY.toInt() else startY.toInt() + 1
            val range = max - min

            axisMinimum = min.toFloat()
            // The top is raised so the span is a multiple of 4: min -3 and max 6 give range 9, so
            // the top is 6 + 4 - 1 = 9 and the span is 12. A range of 4 or less gives min + 4.
            axisMaximum = if (abs(range) <= 4)
                (min + 4).toFloat()
            else
                (max + 4 - abs(range) % 4).toFloat()
        } else {
            //设置的坐标轴没有负数y值的情况

            axisMinimum = 0f

            // Rounds the highest value up to a whole number; with 9.7 the range is 10 and
            // the top is 10 + 4 - 2 = 12.
            val max = if (startY.toInt().toFloat() == startY) startY.toInt() else startY.toInt() + 1

            val range = max - 0

            // Small values get a fixed top: a highest value of 3.2 rounds up to 4, so the axis
            // runs from 0 to 4.
            axisMaximum = if (abs(range) <= 4)
                4f
            else
                (max + 4 - abs(range) % 4).toFloat()
        }
        return floatArrayOf(axisMaximum, axisMinimum)
    }

    private fun setupChart() {
        with(requireView().findViewById<BarChart>(R.id.barChart)) {
            setBackgroundColor(Color.WHITE)
            setDrawGridBackground(false)
            setPinchZoom(false)

            setNoDataText("")
            setNoDataTextColor(ResourceFormatter.instance.getColor(R.color.textColorAssist))

            setScaleXEnabled(false)
            setScaleYEnabled(false)
            setHighlightPerDragEnabled(true)

            dragDecelerationFrictionCoef = 0.9f
            isDragEnabled = true
            setDoubleTapToZoomEnabled(false)
            isDragDecelerationEnabled = false
            description.isEnabled = false

            axisRight.isEnabled = false
            legend.isEnabled = false

            xAxis.position = XAxis.XAxisPosition.BOTTOM
            xAxis.setDrawGridLines(false)
            xAxis.setDrawAxisLine(false)
            // X range 0 to 11, one slot for each month label, so months with no data still keep
            // their place.
            xAxis.mAxisMinimum = 0f
            xAxis.mAxisMaximum = 11f
            // Granularity 1 keeps x labels on whole indexes, which IndexAxisValueFormatter maps to
            // monthLabels.
            xAxis.setGranularity(1f)
            xAxis.textColor = ResourceFormatter.instance.getColor(R.color.textColorAssist)
            // onViewCreated calls buildMonthLabels before setupChart, so the labels exist here.
            xAxis.valueFormatter = IndexAxisValueFormatter(monthLabels)

            setExtraLeftOffset(10f)
            setExtraRightOffset(30f)

            axisLeft.setLabelCount(5, false)
            axisLeft.setDrawAxisLine(false)
            axisLeft.setGridLineWidth(0.5f)
            axisLeft.setGridColor(ResourceFormatter.instance.getColor(R.color.divider_color))
            axisLeft.textColor = ResourceFormatter.instance.getColor(R.color.textColorAssist)

            // Routes bar selection to onValueSelected and onNothingSelected for the limit line.
            setOnChartValueSelectedListener(this@TemperatureMothFragment)
            animateX(0)
            markerView2.chartView = requireView().findViewById<BarChart>(R.id.barChart)
            marker = markerView2
            // The marker gets the same labels, so it can title a bar by its x index.
            markerView2.mArray = monthLabels
            markerView2.setUnit("℃")
        }
    }

    private fun buildMonthLabels() {
        var currentMonth = 12
        val now = Date()
        val calendar = Calendar.getInstance()
        // currentMonth goes 11, 10, down to 0, so the first label is eleven months back and the
        // last is the current month.
        while (currentMonth-- > 0) {
            calendar.time = now
            calendar.add(Calendar.MONTH, -currentMonth)
            val time = calendar.time
            // processStatistics formats record dates with this same pattern and matches them as
            // strings, so the two patterns must stay equal.
            monthLabels.add(TimeUtils.instance.formatDate(time, getString(R.string.format_Year_to_month2)))
            if (startTime == 0L)
                // Only the first, oldest label sets startTime.
                startTime = time.time / 1000
        }
    }

    private fun processStatistics(list: List<FmStatisticsBean>?) {
        // A null or empty result shows the no-data text in place of the chart.
        if (list.isNullOrEmpty()) {
            requireView().findViewById<BarChart>(R.id.barChart).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            return
        }
        val list1 = arrayListOf<BarEntry>()
        // Sorting by date makes the last entry the newest month, which showBarData highlights.
        list.sortedWith(DateComparator()).forEach {
            val date = TimeUtils.instance.formatSeconds(it.date, getString(R.string.format_Year_to_month2))
            val indexOf = monthLabels.indexOf(date)
            // Records whose month is not among the labels are dropped; two records in one month
            // give two entries at the same x.
            if (indexOf != -1) {
                // Value rounded to one decimal before it is plotted.
                list1.add(BarEntry(indexOf.toFloat(), NumberFormatUtil.roundToOneDecimal(it.data).toFloat()))
            }
        }
        showBarData(list1)
    }

    private fun showBarData(list: List<BarEntry>) {
        // Empty when every record fell outside the twelve labels.
        if (list.isEmpty()) {
            requireView().findViewById<BarChart>(R.id.barChart).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.VISIBLE
            return
        } else {
            requireView().findViewById<BarChart>(R.id.barChart).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNoData).visibility = View.GONE
        }
        // The x value of the last entry, the newest month, passed to highlightValue() once the data is set.
        val index = list[list.size - 1].x
        requireView().findViewById<BarChart>(R.id.barChart).apply {
            val axisLeft = axisLeft
            // Never reached with an empty list, which computeAxisRange needs because it reads
            // list[0].
            val rangeArray = computeAxisRange(list)
            axisLeft.setAxisMaximum(rangeArray[0])
            axisLeft.setAxisMinimum(rangeArray[1])
            axisLeft.setGranularity(1f)
            val set = BarDataSet(list, "")
            set.setHighLightColor(Color.parseColor("#569AFF"))
            set.setColor(Color.parseColor("#CEE6FE"))
            set.setDrawIcons(false)

            val dataSets = BarData(set)
            // Each bar is 0.2 of one month slot wide.
            dataSets.setBarWidth(0.2f)
            data = dataSets
            // Highlights the entry at that x in data set 0 once the data has been set.
            highlightValue(index, 0)
            invalidate()
        }

    }

    /**
     * Returns the marker created lazily by markerViewDelegate.
     */
    private val markerView2: ChartMarkerForFMView
        get() = markerViewDelegate

}
