package com.ralranix.iot.dm.app

import android.support.v4.app.Fragment
import android.view.View
import android.widget.RadioButton
import app.login.domain.LoginHelper
import app.util.JsonUtil
import com.github.mikephil.charting.charts.LineChart
import com.ralranix.iot.dm.app.device.chart.FragmentBattery
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentFM1v3
import android.widget.FrameLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.login.data.ReqAccount
import kotlinx.coroutines.runBlocking
import me.yokeyword.fragmentation.SupportFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class ChartsJobsTest {

    @Before
    fun startServer() {
        StandIn.start()
        runBlocking { LoginHelper.loginByPassword(JsonUtil.gson.toJson(ReqAccount("alice", "alice-pass"))) }
    }

    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    /** Opens the app's main screen and starts the given screen from its top fragment. */
    private fun startFromMain(screen: SupportFragment): SupportFragment {
        val controller = Robolectric.buildActivity(MainActivity::class.java).also { opened.add(it) }
        val main = controller.setup().get()
        ShadowLooper.idleMainLooper()
        (main.supportFragmentManager.fragments.last() as SupportFragment).start(screen)
        ShadowLooper.idleMainLooper()
        return screen
    }

    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(what())
    }

    private fun chartOf(page: Fragment): LineChart = page.view!!.findViewById(R.id.lineChart)

    @Test
    fun batteryHistoryShowsTheLast24HoursAndThe30DayMeans() {
        val battery = startFromMain(FragmentBattery.creator.newInstance("FM1-0001")) as FragmentBattery
        val hours = battery.fragments[0]
        waitFor { chartOf(hours).data != null }
        // FM1-0001 sends its battery with each of its 4 readings of the last hours.
        assertEquals(4, chartOf(hours).data.entryCount)

        battery.requireView().findViewById<RadioButton>(R.id.rb_30d).performClick()
        val days = battery.fragments[1]
        waitFor { days.isAdded && days.view != null && chartOf(days).data != null }
        assertTrue(hours.isHidden)
        // One mean per day, on the last slot (today).
        val today = chartOf(days).data.dataSets.last()
        assertEquals(29f, today.getEntryForIndex(today.entryCount - 1).x)
    }

    private fun v3Chart(screen: SupportFragment): LineChart =
        screen.requireView().findViewById<FrameLayout>(R.id.fl_chart_container).getChildAt(0) as LineChart

    @Test
    fun sensorChartShowsTheDevicesReadingsOfTodayWithMaxMinAndAverage() {
        // As the device's detail screen opens it (reload): the chart for its model, with its id.
        val chart = startFromMain(ChartFragmentFM1v3().apply { deviceId = "FM1-0001" })
        waitFor { v3Chart(chart).data != null }
        // Temperature tab, hourly means: FM1-0001 sent 18.2, 19.6, 21.4 and 22.1 in the last hours;
        // the newest two may share an hour.
        val values = v3Chart(chart).data.dataSets.flatMap { set -> (0 until set.entryCount).map { set.getEntryForIndex(it).y } }
        assertTrue(values.isNotEmpty() && values.all { it in 18.2f..22.1f })
        val max = chart.requireView().findViewById<TextView>(R.id.tv_max).text.toString().toFloat()
        assertTrue(max in 21.7f..22.1f)
    }
}
