/*
 * Drives the chart screens under Robolectric, logged in as alice before each test unless a test
 * switches to bob. It covers battery history, the sensor charts of several device models, the
 * temperature and rainfall statistics, the soil depth comparison with its calendar, the extension
 * box's tabs, a year and month picker and the last-30-days option. A screen is opened either from
 * home through a device dashboard, whose reload card opens the history chart, or straight from
 * main. The test then waits on a condition such as chart data being set, acts by clicks, taps or
 * tab selections, idles the main looper so posted work runs, and reads the values back from the
 * views. Expected numbers follow from the readings each named device sends.
 */
package com.ralranix.iot.dm.app

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.view.View
import android.widget.RadioButton
import com.github.mikephil.charting.charts.LineChart
import com.ralranix.iot.dm.app.device.chart.FragmentBattery
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentFM1v3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentFM2v3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentXSSOLv3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentXSTEMPv3
import com.ralranix.iot.dm.app.device.detail.FragmentDetailDevice
import com.ralranix.iot.dm.app.device.chart.v3.ui.FragmentDepthContrast
import com.ralranix.iot.dm.app.device.chart.FragmentStatisticsRainfall
import com.ralranix.iot.dm.app.device.chart.FragmentMonthIlluminationTime
import com.ralranix.iot.dm.app.device.chart.temperature.FragmentTemperature
import com.ralranix.iot.dm.app.device.chart.temperature.TemperatureDayFragment
import com.github.mikephil.charting.charts.BarChart
import android.view.ViewGroup
import com.ralranix.calendar.CalendarAdapter
import com.ralranix.calendar.MyCalendarListView
import com.ralranix.iot.dm.app.device.chart.v3.ui.DialogCalendarView
import java.text.SimpleDateFormat
import java.util.Calendar
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.LinearLayout
import cn.qqtheme.framework.widget.WheelView
import com.ralranix.iot.dm.app.base.dialogs.DialogSetYearMoth
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentXSBOXv3
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment
import android.support.v7.widget.RecyclerView
import android.widget.FrameLayout
import android.widget.TextView
import me.yokeyword.fragmentation.SupportFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChartsJobsTest : Screens() {

    /**
     * This runs before each test. The soil and TEMP tests call login("bob") again inside the test,
     * after it.
     */
    @Before
    fun logIn() = login("alice")

    /**
     * Reads through page.view!!, so it throws while the page has no view. For a page shown later,
     * the test first waits for isAdded and a view.
     */
    private fun chartOf(page: Fragment): LineChart = page.view!!.findViewById(R.id.lineChart)

    @Test
    fun batteryHistoryShowsTheLast24HoursAndThe30DayMeans() {
        // The cast exposes fragments, the list of pages. Entry 0 is shown at first, and entry 1 is
        // the page that rb_30d brings up below.
        val battery = startFromMain(FragmentBattery.creator.newInstance("FM1-0001")) as FragmentBattery
        val hours = battery.fragments[0]
        // hours is the page shown at start, so its view exists; its chart data stays null until
        // readings are set on it.
        waitFor { chartOf(hours).data != null }
        // FM1-0001 sends its battery with each of its 4 readings of the last hours.
        assertEquals(4, chartOf(hours).data.entryCount)

        // The click shows the second page and hides the first, which isHidden checks. The second
        // page may not be added yet, hence the wait on isAdded and its view before chartOf.
        battery.requireView().findViewById<RadioButton>(R.id.rb_30d).performClick()
        val days = battery.fragments[1]
        waitFor { days.isAdded && days.view != null && chartOf(days).data != null }
        assertTrue(hours.isHidden)
        // One mean per day, on the last slot (today).
        val today = chartOf(days).data.dataSets.last()
        // With 30 daily slots counted from 0, today's slot has x 29. The check reads the last
        // entry of the last data set.
        assertEquals(29f, today.getEntryForIndex(today.entryCount - 1).x)
    }

    /**
     * Takes child 0 of fl_chart_container as the LineChart. The cast throws if the screen put
     * another view there first.
     */
    private fun v3Chart(screen: SupportFragment): LineChart =
        screen.requireView().findViewById<FrameLayout>(R.id.fl_chart_container).getChildAt(0) as LineChart

    /** The screen that the history card of the dashboard starts: the chart of the device's model. */
    private fun history(dashboard: FragmentDetailDevice): SupportFragment {
        // The dashboard may have no view yet, so ?. lets the wait keep polling instead of throwing
        // until the reload card is there to click.
        waitFor { dashboard.view?.findViewById<View>(R.id.cl_reload) != null }
        dashboard.requireView().findViewById<View>(R.id.cl_reload).performClick()
        ShadowLooper.idleMainLooper()
        return top(dashboard)
    }

    /**
     * Returns the string "null" when the screen has no view or no such TextView, because toString
     * on a null CharSequence? gives "null". A wait that compares with an expected value therefore
     * keeps polling rather than throwing.
     */
    private fun text(screen: SupportFragment, id: Int) = screen.view?.findViewById<TextView>(id)?.text.toString()

    @Test
    fun sensorChartShowsTheDevicesReadingsOfTodayWithMaxMinAndAverage() {
        val dashboard = openFromHome("FM1-0001")
        // The station's newest readings, on its dashboard.
        waitFor { text(dashboard, R.id.detail_xswsta_temp) == "22.1" }
        assertEquals("1011.6hPa", text(dashboard, R.id.detail_xswsta_pressure))
        val chart = history(dashboard) as ChartFragmentFM1v3
        waitFor { v3Chart(chart).data != null }
        // Temperature tab, hourly means: FM1-0001 sent 18.2, 19.6, 21.4 and 22.1 in the last hours;
        // the newest two may share an hour.
        val values = v3Chart(chart).data.dataSets.flatMap { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }
        // Hourly means of readings between 18.2 and 22.1 stay inside that range, so this holds
        // however the readings fall into hours.
        assertTrue(values.isNotEmpty() && values.all { it in 18.2f..22.1f })
        val max = chart.requireView().findViewById<TextView>(R.id.tv_max).text.toString().toFloat()
        // If 21.4 and 22.1 share an hour, their mean is 21.75 and becomes the maximum; otherwise
        // the maximum is 22.1. The range 21.7 to 22.1 accepts both.
        assertTrue(max in 21.7f..22.1f)
    }

    /** The screen now on top of the activity's container. */
    private fun top(chart: SupportFragment): SupportFragment =
        chart.activity!!.supportFragmentManager.fragments.filterIsInstance<SupportFragment>().last()

    /**
     * Searches depth-first and stops at the first BarChart found, because the sequence is lazy. It
     * returns null while none has been added, so a wait can call it early.
     */
    private fun barsIn(view: View): BarChart? = when (view) {
        is BarChart -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { barsIn(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /**
     * Lists the entries of the first data set only, in index order.
     */
    private fun bars(chart: BarChart) = chart.data.dataSets[0].let { set -> (0 until set.entryCount).map { set.getEntryForIndex(it) } }

    @Test
    fun temperatureStatisticsOpenFromTheChartsCard() {
        val chart = history(openFromHome("FM1-0001"))
        waitFor { chart.requireView().findViewById<TextView>(R.id.tv_temperature_unit).visibility == View.VISIBLE }
        val card = chart.requireView().findViewById<TextView>(R.id.tv_temperature).text.toString().toDouble()
        chart.requireView().findViewById<View>(R.id.fl_temperature).performClick()
        ShadowLooper.idleMainLooper()
        val statistics = top(chart) as FragmentTemperature
        // single() throws unless exactly one TemperatureDayFragment is a child of the statistics
        // screen.
        val days = statistics.childFragmentManager.fragments.filterIsInstance<TemperatureDayFragment>().single()
        // Growing degree days of this month, a bar a day (FM1-0001's readings of today and
        // yesterday, above 10 °C), which the card adds up.
        waitFor { barsIn(days.view!!)?.data != null }
        // The delta of 0.05 lets the sum and the shown card differ by rounding; for example, bars
        // 3.12 and 4.07 sum to 7.19 against a card of 7.2.
        assertEquals(bars(barsIn(days.view!!)!!).sumOf { it.y.toDouble() }, card, 0.05)
    }

    @Test
    fun rainfallStatisticsOpenFromTheRainfallCard() {
        // deviceId is set inside apply, before the screen starts, so the screen already has it
        // when it loads.
        val chart = startFromMain(ChartFragmentFM2v3().apply { deviceId = "FM2-0002" })
        waitFor { chart.requireView().findViewById<TextView>(R.id.tv_rainfall_unit).visibility == View.VISIBLE }
        val card = chart.requireView().findViewById<TextView>(R.id.tv_rainfall).text.toString().toFloat()
        chart.requireView().findViewById<View>(R.id.fl_rainfall).performClick()
        ShadowLooper.idleMainLooper()
        val rainfall = top(chart) as FragmentStatisticsRainfall
        waitFor { rainfall.requireView().findViewById<BarChart>(R.id.barChart).data != null }
        // FM2-0002's rain of the last three days: a bar a month, the newest this month's total on the card.
        val months = bars(rainfall.requireView().findViewById(R.id.barChart))
        // Distinct x values mean no month appears as two bars.
        assertEquals(months.size, months.map { it.x }.distinct().size)
        assertEquals(months.last().y, card, 0.05f)
    }

    /** The depth comparison that the soil chart's button opens, once its first chart or no-data view shows. */
    private fun depthContrast(chart: SupportFragment): FragmentDepthContrast {
        // The wait on fl_Chart children is met by either a chart or the no-data TextView. The next
        // test reads that TextView as child 0.
        chart.requireView().findViewById<View>(R.id.tv_depth_contrast).performClick()
        ShadowLooper.idleMainLooper()
        val depths = top(chart) as FragmentDepthContrast
        waitFor { depths.requireView().findViewById<FrameLayout>(R.id.fl_Chart).childCount > 0 }
        return depths
    }

    @Test
    fun soilChartAndDepthComparisonShowTheChosenDays() {
        // Switches to bob after the @Before login as alice, and SOIL-0006 is opened after this.
        login("bob")
        val dashboard = openFromHome("SOIL-0006")
        // The probe's newest readings at 20 cm (header, 0 cm and 10 cm rows before it).
        waitFor { dashboard.view?.findViewById<ViewGroup>(R.id.ll_soil_depths)?.childCount == 6 }
        val row = dashboard.requireView().findViewById<ViewGroup>(R.id.ll_soil_depths).getChildAt(3) as ViewGroup
        // The first four children of the row are read in order as depth, moisture, temperature and
        // conductivity, each with its unit attached.
        assertEquals(listOf("20cm", "31.6%", "17.2℃", "436uS/cm"), (0 until 4).map { (row.getChildAt(it) as TextView).text.toString() })
        val chart = history(dashboard) as ChartFragmentXSSOLv3
        waitFor { v3Chart(chart).data != null }
        // Moisture at 20 cm, today: 29.8 two hours ago, then 31.6.
        assertEquals("31.6", text(chart, R.id.tv_max))
        val depths = depthContrast(chart)
        // The click adds DialogCalendarView as a child fragment tagged DIALOG, which is found
        // after the looper runs.
        depths.requireView().findViewById<View>(R.id.tv_option_date).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = depths.childFragmentManager.findFragmentByTag("DIALOG") as DialogCalendarView
        val days = dialog.view!!.findViewById<MyCalendarListView>(R.id.calendarListView)
        // Two days ago to today, tapped in the calendar, then confirmed.
        val format = SimpleDateFormat("yyyy-MM-dd")
        val today = Calendar.getInstance()
        // first is a clone of today moved back two days, so today itself is unchanged. Near the
        // start of a month, add also rolls the month, and the year if needed, back.
        val first = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -2) }
        val items = (days.adapter as CalendarAdapter).items
        for (day in listOf(first, today)) {
            // Days are matched by their yyyy-MM-dd text so the time of day is ignored, and items
            // with no date are skipped. If no item has that day, position is -1 and the !! below
            // throws.
            val position = items.indexOfFirst { it.date != null && format.format(it.date) == format.format(day.time) }
            // Scrolling and idling first binds a view holder for the position, so
            // findViewHolderForAdapterPosition can return it for the click.
            days.scrollToPosition(position)
            ShadowLooper.idleMainLooper()
            days.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        // btn_Right confirms the two tapped days, and the label is read after the looper runs.
        dialog.view!!.findViewById<View>(R.id.btn_Right).performClick()
        ShadowLooper.idleMainLooper()
        val label = depths.requireView().findViewById<TextView>(R.id.tv_option_date).text.toString()
        val short = SimpleDateFormat("yy-MM-dd")
        // Both ends use two-digit years, joined by the localized R.string.TO with single spaces.
        assertEquals(short.format(first.time) + " " + depths.getString(R.string.TO) + " " + short.format(today.time), label)
    }

    @Test
    fun depthComparisonOfAQuantityTheProbeNeverSentShowsNoData() {
        login("bob")
        val chart = history(openFromHome("SOIL-0008"))
        waitFor { v3Chart(chart).data != null }
        val depths = depthContrast(chart)
        // The probe sent moisture and temperature only: the conductivity tab has no chart.
        depths.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(2)!!.select()
        ShadowLooper.idleMainLooper()
        // Here child 0 of fl_Chart is expected to be a TextView in place of a chart, and the cast
        // throws if a chart is shown.
        val shown = depths.requireView().findViewById<FrameLayout>(R.id.fl_Chart).getChildAt(0) as TextView
        assertEquals(depths.getString(R.string.No_Graphic_Data), shown.text.toString())
    }

    @Test
    fun extensionBoxChartsOneTabPerSensor() {
        // As the box's detail screen opens it (showItems) with the module's variables, once it
        // has loaded the sensor config.
        app.config.ConfigRepository.loadConfig()
        // Each map gives key, name, type, unit and index. Two maps are expected to give two tabs,
        // and index 0 and 1 match HUB-0003's two readings.
        val variables = listOf(
            mapOf<String, Any>("key" to "ext-t1", "name" to "Air temperature", "type" to 1, "unit" to "℃", "index" to 0),
            mapOf<String, Any>("key" to "ext-h1", "name" to "Air humidity", "type" to 2, "unit" to "%", "index" to 1)
        )
        // The variables and deviceId are both set in apply, before the screen starts.
        val chart = startFromMain(ChartFragmentXSBOXv3().apply { this.variables = variables; deviceId = "HUB-0003" })
        waitFor { v3Chart(chart).data != null }
        // HUB-0003 sent 24.6 (index 0) and 63 (index 1) five minutes ago.
        assertEquals("24.6", chart.requireView().findViewById<TextView>(R.id.tv_max).text.toString())
        val tabs = chart.requireView().findViewById<android.support.design.widget.TabLayout>(R.id.tabs)
        assertEquals(2, tabs.tabCount)
        // Selecting tab 1 moves the statistics to the second variable, and the looper runs before
        // tv_max is read again.
        tabs.getTabAt(1)!!.select()
        ShadowLooper.idleMainLooper()
        assertEquals("63", chart.requireView().findViewById<TextView>(R.id.tv_max).text.toString())
    }

    @Test
    fun batteryHistoryOfAnUnknownDeviceShowsTheServersRefusal() {
        // The unknown id brings a toast. The wait ends on it, and the first page's chart is still
        // without data.
        val battery = startFromMain(FragmentBattery.creator.newInstance("NOPE-0009")) as FragmentBattery
        waitFor { ShadowToast.getLatestToast() != null }
        assertEquals(null, chartOf(battery.fragments[0]).data)
    }

    @Test
    fun yearMonthPickerGivesTheStartOfTheChosenMonth() {
        val host = startFromMain(FragmentBattery.creator.newInstance("FM1-0001"))
        var chosen = -1L
        // chosen starts at -1, so if the listener is never called the final assertion fails.
        val dialog = DialogSetYearMoth().setOnDateSelectListener { chosen = it }
        dialog.show(host.childFragmentManager, "DialogSetYearMoth")
        ShadowLooper.idleMainLooper()
        val wheels = dialog.view!!.findViewById<LinearLayout>(R.id.ll_pick_view)
        // The wheels sit side by side in ll_pick_view, and child 1 is taken as the month wheel.
        val months = wheels.getChildAt(1) as WheelView
        // A tap below the middle of the month wheel moves it one month back.
        val now = Calendar.getInstance()
        // height - 1 is the lowest pixel row inside the wheel, below its middle.
        val y = months.height - 1f
        val time = SystemClock.uptimeMillis()
        // A down and an up at the same point, 50 ms apart, form a tap rather than a drag.
        months.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10f, y, 0))
        months.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10f, y, 0))
        dialog.view!!.findViewById<View>(R.id.btn_ok).performClick()

        // clear() resets every field, hour and milliseconds included, so the expected value is
        // midnight on day 1 in the default time zone. maxOf keeps January at month 0 of the same
        // year instead of going back to December.
        val expected = Calendar.getInstance().apply {
            clear()
            set(now.get(Calendar.YEAR), maxOf(now.get(Calendar.MONTH) - 1, 0), 1)
        }
        // The listener gives seconds, so the expected milliseconds are divided by 1000; for
        // example, 1700000000000 ms compares as 1700000000.
        assertEquals(expected.timeInMillis / 1000, chosen)
    }

    /** Taps the row of the open drop-down list at the given position. */
    private fun tapPopupRow(position: Int) =
        tap(shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.pw_listView), position)

    @Test
    fun sensorChartOfTheLast30DaysShowsEachDaysMaxMinAndAverage() {
        val chart = history(openFromHome("FM1-0001"))
        waitFor { v3Chart(chart).data != null }
        // The click opens a popup list, and row 1 is expected to be the last-30-days choice, which
        // the label assertion then checks.
        chart.requireView().findViewById<View>(R.id.tv_option_date).performClick()
        ShadowLooper.idleMainLooper()
        tapPopupRow(1)
        // tv_max shows "--" until the daily statistics arrive, so the wait ends when it changes.
        waitFor { chart.requireView().findViewById<TextView>(R.id.tv_max).text.toString() != "--" }
        // FM1-0001's daily statistics of the last two days: highs 23.5 and 24.8, lows 12.1 and 13.0.
        assertEquals(chart.getString(R.string.last_30days), chart.requireView().findViewById<TextView>(R.id.tv_option_date).text.toString())
        // 24.8 is the higher of the two daily highs and 12.1 the lower of the two lows, so both
        // days count.
        assertEquals("24.8", chart.requireView().findViewById<TextView>(R.id.tv_max).text.toString())
        assertEquals("12.1", chart.requireView().findViewById<TextView>(R.id.tv_min).text.toString())
    }

    @Test
    fun temperatureDeviceChartShowsTodayAndNoStatisticsItNeverSent() {
        login("bob")
        val dashboard = openFromHome("TEMP-0007")
        waitFor { text(dashboard, R.id.detail_xswsta_temp) == "16.9" }
        val chart = history(dashboard) as ChartFragmentXSTEMPv3
        waitFor { v3Chart(chart).data != null }
        // Temperature today: 14.6 two hours ago, then 16.9.
        assertEquals("16.9", text(chart, R.id.tv_max))
        // TEMP-0007 sends no daily statistics, so its last 30 days have no data.
        chart.requireView().findViewById<View>(R.id.tv_option_date).performClick()
        ShadowLooper.idleMainLooper()
        tapPopupRow(1)
        // The wait is on tv_noData showing. The checks after it confirm that the data layout
        // ll_isNotEmpty is GONE and that tv_max is back to "--".
        waitFor { chart.requireView().findViewById<View>(R.id.tv_noData).visibility == View.VISIBLE }
        assertEquals(View.GONE, chart.requireView().findViewById<View>(R.id.ll_isNotEmpty).visibility)
        assertEquals("--", text(chart, R.id.tv_max))
    }
}
