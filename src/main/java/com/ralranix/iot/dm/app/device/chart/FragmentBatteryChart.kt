/*
 * Shows a device's battery level as a line chart over either the last 24 hours or the last 30
 * days, chosen by the dataType argument. onViewCreated builds the label table and the request
 * window (firstTimestamp to endTime) for the chosen mode, then configures the chart;
 * onActivityCreated fetches readings for that window, so the labels must exist before the fetch.
 * Returned readings are sorted by axis_x, placed in a slot by matching their formatted time
 * against the label table, and split into runs wherever a slot is skipped. Each run becomes its
 * own data set, so missing slots appear as breaks in the line.
 */
package com.ralranix.iot.dm.app.device.chart

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.util.Log
import android.view.View
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.IFillFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.data.net.response.AxisBattery
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ResourceFormatter
import app.util.TimeUtils
import com.ralranix.iot.dm.app.widget.ChartMarkerForBatteryView
import kotlinx.android.synthetic.main.layout_chart.*
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentBatteryChart : BaseFragment() {

    companion object {
        /**
         * Stores the two arguments under the keys that onViewCreated and onActivityCreated read
         * back.
         */
        fun newInstance(deviceId: String, dataType: Int) = FragmentBatteryChart().apply {
            val args = Bundle()
            args.putInt("dataType", dataType)
            args.putString("deviceId", deviceId)
            arguments = args
        }
    }

    /**
     * A value of 0 selects 24-hour mode; any other value selects 30-day mode.
     */
    private var dataType: Int = 0
    private var chartBackground: Drawable? = null
    /**
     * Start of the request window in seconds, which is the time of slot 0. It is set by whichever
     * label builder runs.
     */
    private var firstTimestamp: Long = 0
    /**
     * End of the request window: the current time in seconds when the labels were built.
     */
    private var endTime: Long = 0
    /**
     * Slot i holds a formatted hour, and slot 23 is the current hour. The array doubles as the
     * lookup table that places readings on the x axis.
     */
    private val hourLabels = arrayOfNulls<String>(24)
    private val dayLabels = arrayOfNulls<String>(30)
    /**
     * This default is always replaced in onViewCreated, because both branches assign a colour.
     */
    private var lineColor = "#569AFF"

    override fun getLayoutId(): Int {
        return R.layout.layout_chart
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dataType = arguments!!.getInt("dataType")
        if (dataType == 0) {
            initHourLabels()
            lineColor = "#ff569AFF"
            chartBackground =
                ContextCompat.getDrawable(context!!, R.drawable.shape_chart_24h)
        } else {
            initDayLabels()
            lineColor = "#FF6CD390"
            chartBackground =
                ContextCompat.getDrawable(context!!, R.drawable.shape_chart_30days)
        }
        // Runs after the label arrays are filled, because the axis formatters and the marker read
        // them.
        setupChart()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val deviceId = arguments!!.getString("deviceId")
        // The request uses firstTimestamp and endTime, which were computed during onViewCreated.
        fetchBatteryData(deviceId, dataType)
    }

    private fun setupChart() {
        lineChart.setBackgroundColor(Color.WHITE)
        val description = lineChart.description
        description.isEnabled = false
        lineChart.setDrawGridBackground(false)
        lineChart.isScaleXEnabled = false
        lineChart.isScaleYEnabled = false
        val rightAxis = lineChart.axisRight
        rightAxis.isEnabled = false
        lineChart.setPinchZoom(false)
        lineChart.setDoubleTapToZoomEnabled(false)
        lineChart.isDragDecelerationEnabled = false
        val legend = lineChart.legend
        legend.isEnabled = false
        lineChart.setNoDataText("")
        legend.form = Legend.LegendForm.LINE
        lineChart.animateX(0)
        val xAxis = lineChart.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)
        xAxis.setTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
        // One x unit equals one slot, so each reading lands on a whole-number index.
        xAxis.setGranularity(1f)
        if (dataType == 0) {
            xAxis.setAxisMaximum(23f)
            xAxis.setAxisMinimum(0f)
            // Forcing 24 evenly spaced labels makes the formatter get called for every whole slot
            // index.
            xAxis.setLabelCount(24, true)
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(v: Float): String {
                    val index = v.toInt()
                    return when (index) {
                        // Only slots 0, 8, 16 and 23 show text. For example, v=8.0 gives
                        // hourLabels[8]; every other index returns an empty string.
                        0, 8, 16, 23 -> hourLabels[index]!!
                        else -> ""
                    }
                }
            }
        } else {
            xAxis.setAxisMaximum(29f)
            xAxis.setAxisMinimum(0f)
            xAxis.setLabelCount(30, true)
            xAxis.valueFormatter = object : ValueFormatter() {
                override fun getFormattedValue(v: Float): String {
                    val index = v.toInt()
                    return when (index) {
                        // Same scheme for 30 days: only slots 0, 10, 20 and 29 are labelled.
                        0, 10, 20, 29 -> dayLabels[index]!!
                        else -> ""
                    }
                }
            }
        }
        // The marker receives the same array, so a highlighted point can show its slot's label.
        val labels = if (dataType == 0) hourLabels else dayLabels
        val marker = ChartMarkerForBatteryView(context!!, labels)
        marker.chartView = lineChart
        lineChart.marker = marker
        val leftAxis = lineChart.axisLeft
        leftAxis.setGranularity(1f)
        leftAxis.setAxisMaximum(100f)
        leftAxis.setAxisMinimum(0f)
        // The y range is fixed at 0–100. Five forced labels give 0, 25, 50, 75 and 100.
        leftAxis.setLabelCount(5, true)
        leftAxis.setDrawAxisLine(false)
        leftAxis.enableGridDashedLine(10f, 10f, 0f)
        leftAxis.setTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
    }

    private fun initHourLabels() {
        val currentTimeMillis = System.currentTimeMillis()
        endTime = currentTimeMillis / 1000
        val calendar = Calendar.getInstance()

        // The loop runs from 23 down to 0, so the oldest hour goes into slot 0 and the current
        // hour into slot 23.
        for (index in 23 downTo 0) {
            calendar.timeInMillis = currentTimeMillis
            // Calendar is lenient by default, so a negative hour rolls back into the previous day.
            // For example, at 10:xx with index 23, the hour becomes -13, which resolves to 11:xx
            // the day before.
            calendar[Calendar.HOUR_OF_DAY] = calendar[Calendar.HOUR_OF_DAY] - index
            val spanInSeconds = calendar.timeInMillis / 1000
            val hourText = TimeUtils.formatHour(spanInSeconds)
            hourLabels[23 - index] = hourText
            if (0 == 23 - index) {
                firstTimestamp = spanInSeconds
            }
        }
    }

    private fun initDayLabels() {
        val currentTimeMillis = System.currentTimeMillis()
        endTime = currentTimeMillis / 1000
        val calendar = Calendar.getInstance()
        // The same format string is used in buildDailyEntries, so formatted reading dates compare
        // equal to these labels.
        val dateFormat = getString(R.string.format_Month_to_Day2)

        for (index in 29 downTo 0) {
            calendar.timeInMillis = currentTimeMillis
            // Subtracting days also rolls over month boundaries. For example, day 5 minus 29 lands
            // in the previous month.
            calendar[Calendar.DAY_OF_MONTH] = calendar[Calendar.DAY_OF_MONTH] - index
            val spanInSeconds = calendar.timeInMillis / 1000
            val dayText = TimeUtils.formatSeconds(spanInSeconds, dateFormat)
            dayLabels[29 - index] = dayText
            if (0 == 29 - index) {
                firstTimestamp = spanInSeconds
            }
        }
    }

    private fun fetchBatteryData(deviceId: String, dataType: Int) {
        // Loading UI and chart updates happen on the main dispatcher, while the blocking execute()
        // runs on IO.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val result = withContext(Dispatchers.IO) {
                    if (dataType == 0) { // 24小时
                        // A null body makes !! throw, and the catch below reports it like any
                        // other failure.
                        CloudApiClient.api.getDayBattery(deviceId, firstTimestamp, endTime)
                            .execute().body()!!
                    } else {
                        CloudApiClient.api.getMonthBattery(deviceId, firstTimestamp, endTime)
                            .execute().body()!!
                    }
                }
                processBatteryData(result.axisBattery, dataType)
            } catch (ex: Exception) {
                ErrorMessages.instance.showError(ex)
            }
            // Reached after both success and a caught failure, so the loading indicator is always
            // dismissed.
            dismissLoading()
        }

    }

    /**
     * Orders readings by ascending axis_x. The casts mean it only works on lists of AxisBattery.
     */
    class AxisXComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as AxisBattery).axis_x, (o2 as AxisBattery).axis_x)
        }
    }

    private fun processBatteryData(list: List<AxisBattery>?, dataType: Int) {
        var res: ArrayList<List<Entry>> = ArrayList()
        // A null or empty list leaves res empty, and setChartData then sets data with no data
        // sets.
        if (list != null && list.isNotEmpty()) {
            val sortedList = list?.asSequence()?.sortedWith(AxisXComparator())?.toList()
            res = if (dataType == 0) {
                buildHourlyEntries(sortedList)
            } else {
                buildDailyEntries(sortedList)
            }
        }
        setChartData(res)
    }

    /**
     * Walks the sorted readings and starts a new run whenever the slot index jumps by more than
     * one. For example, slots 3, 4, 7 produce [3,4] and [7].
     */
    private fun buildHourlyEntries(sortedData: List<AxisBattery>?): java.util.ArrayList<List<Entry>> {
        val size = sortedData?.size!!
        val res: ArrayList<List<Entry>> = ArrayList()

        var temp: ArrayList<Entry> = ArrayList()
        // Indexing element 0 relies on processBatteryData having checked that the list is
        // non-empty.
        var battery: AxisBattery = sortedData[0]
        var dataFormat = TimeUtils.formatHour(battery.axis_x)
        var lastIndex = hourLabels.indexOf(dataFormat)

        var chartEntry = Entry(lastIndex.toFloat(), battery.axis_y)
        temp.add(chartEntry)

        for (index in 1 until size) {
            battery = sortedData[index]
            dataFormat = TimeUtils.formatHour(battery.axis_x)
            val hourIndex = hourLabels.indexOf(dataFormat)
            // A jump of exactly 1 continues the current run. A larger jump closes the run, so no
            // line is drawn across the missing slots.
            if (hourIndex - lastIndex > 1) {
                res.add(temp)
                temp = ArrayList()
            }
            chartEntry = Entry(hourIndex.toFloat(), battery.axis_y)
            temp.add(chartEntry)
            lastIndex = hourIndex
        }
        // The final run is still open after the loop, so it is appended here.
        res.add(temp)
        return res
    }

    /**
     * Same splitting algorithm as buildHourlyEntries, but readings are matched against dayLabels
     * using the month-day format.
     */
    private fun buildDailyEntries(sortedData: List<AxisBattery>?): java.util.ArrayList<List<Entry>> {
        val size = sortedData?.size!!
        val res: ArrayList<List<Entry>> = ArrayList()

        var temp: ArrayList<Entry> = ArrayList()
        var battery: AxisBattery = sortedData[0]
        val format = getString(R.string.format_Month_to_Day2)
        var dataFormat = TimeUtils.formatSeconds(battery.axis_x, format)
        var lastIndex = dayLabels.indexOf(dataFormat)
        Log.d("TAG", "dataFormat0$dataFormat")

        var chartEntry = Entry(lastIndex.toFloat(), battery.axis_y)
        temp.add(chartEntry)

        for (index in 1 until size) {
            battery = sortedData[index]
            dataFormat = TimeUtils.formatSeconds(battery.axis_x, format)
            Log.d("TAG", "dataFormat$index =$dataFormat")

            val dayIndex = dayLabels.indexOf(dataFormat)
            Log.d("TAG", "lastIndex =$lastIndex ,index =$dayIndex")

            if (dayIndex - lastIndex > 1) {
                res.add(temp)
                temp = ArrayList()
            }
            chartEntry = Entry(dayIndex.toFloat(), battery.axis_y)
            temp.add(chartEntry)
            lastIndex = dayIndex
        }
        res.add(temp)
        return res
    }

    /**
     * Turns each run into its own LineDataSet, so separate runs are never joined by a line.
     */
    private fun setChartData(entry: List<List<Entry>>) {
        val sets = ArrayList<ILineDataSet>(entry.size)
        entry.forEach { list ->
            val dataSet = LineDataSet(list, "")
            // Runs with several points are drawn as a filled line without circles. A single-point
            // run has no line to draw, so it is shown as a solid dot.
            if (list.size > 1) {
                dataSet.setFormLineWidth(1f)
                dataSet.setDrawCircles(false)
                dataSet.setDrawFilled(true)
                dataSet.fillDrawable = chartBackground
                dataSet.fillFormatter = object : IFillFormatter {
                    override fun getFillLinePosition(
                        dataSet: ILineDataSet?,
                        dataProvider: LineDataProvider?
                    ): Float {
                        val leftAxis = lineChart.axisLeft
                        // The fill extends down to the left axis minimum, which is 0 here, so the
                        // area under the line is shaded to the bottom.
                        return leftAxis.getAxisMinimum()
                    }
                }
            } else {
                dataSet.setCircleRadius(3f)
                dataSet.setDrawCircleHole(false)
                dataSet.setCircleColor(Color.parseColor(lineColor))
            }
            dataSet.setLineWidth(1.5f)
            dataSet.setHighLightColor(Color.parseColor("#CCCCCC"))
            dataSet.setColor(Color.parseColor(lineColor))
            dataSet.setDrawHorizontalHighlightIndicator(false)
            dataSet.setDrawIcons(false)
            sets.add(dataSet)
        }
        // Replacing the chart data and calling invalidate redraws the chart with the new sets.
        lineChart.data = LineData(sets)
        lineChart.invalidate()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
