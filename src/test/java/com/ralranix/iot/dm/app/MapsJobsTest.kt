package com.ralranix.iot.dm.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.location.Location
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.util.JsonUtil
import com.ralranix.iot.dm.app.base.AbstractFragment
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.home.MainFragment
import com.ralranix.iot.dm.app.login.data.ReqAccount
import com.ralranix.iot.dm.app.near.FragmentNear
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapsJobsTest {

    @Before
    fun startServer() = StandIn.start()

    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun closeScreens() = opened.forEach { it.pause().stop().destroy() }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    private fun login(account: String, password: String) =
        runBlocking { LoginHelper.loginByPassword(JsonUtil.gson.toJson(ReqAccount(account, password))) }

    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), what())
    }

    private fun at(latitude: Double, longitude: Double) = Location("gps").apply {
        this.latitude = latitude
        this.longitude = longitude
    }

    /** MainActivity opened on the nearby tab, as the tab bar shows it. */
    private fun openNearTab(): FragmentNear {
        val main = open(MainActivity::class.java, Intent().putExtra("POSITION", 1))
        ShadowLooper.idleMainLooper()
        val host = main.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name)!!
        return host.childFragmentManager.findFragmentByTag("tab1") as FragmentNear
    }

    /** Waits until the screen's loading dialog has gone. */
    private fun loaded(screen: AbstractFragment) {
        ShadowLooper.idleMainLooper()
        waitFor { screen.loadingDialog?.isAdded != true }
    }

    private fun followed(): List<String> =
        CloudApiClient.api.getNearbyDevices(30.27, 120.15, 20000).execute().body()!!.devices!!
            .filter { it.isFollow }.map { it.id }

    @Test
    fun nearbyTabShowsTheDevicesAroundAndFollowsOne() {
        login("alice", "alice-pass")
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        val near = openNearTab()
        // The map's own fix comes first (under the host, a failed one at 0, 0).
        val fix = FragmentNear::class.java.getDeclaredField("curLocation").apply { isAccessible = true }
        waitFor { fix.get(near) != null }
        loaded(near)
        // The map reports the phone's position, as its my-location layer does on a fix.
        near.onLocationChanged(at(30.27, 120.15))
        loaded(near)
        val panel = near.requireView().findViewById<ConstraintLayout>(R.id.cl_device_item)
        val tracker = CloudApiClient.api.getNearbyDevices(30.27, 120.15, 20000).execute().body()!!.devices!!
            .first { it.id == "ITL-0004" }
        // A tap on the tracker's marker.
        near.showDeviceInfo(tracker)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("Tractor tracker", near.requireView().findViewById<TextView>(R.id.tv_device_name).text.toString())
        assertFalse("ITL-0004" in followed())
        near.requireView().findViewById<View>(R.id.btn_follow).performClick()
        waitFor { "ITL-0004" in followed() }
        waitFor { !near.requireView().findViewById<View>(R.id.btn_follow).isEnabled }
    }
}
