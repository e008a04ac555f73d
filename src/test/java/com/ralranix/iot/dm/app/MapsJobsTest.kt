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
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.support.v7.widget.RecyclerView
import com.ralranix.iot.dm.app.bluetooth.BluetoothHelper
import com.ralranix.iot.dm.app.device.info.FragmentWorkNet
import com.ralranix.iot.dm.app.device.wifi.FragmentBluetoothPair
import com.ralranix.iot.dm.app.device.wifi.FragmentPairGuide
import com.ralranix.iot.dm.app.device.wifi.FragmentSelectWorkNet
import com.ralranix.iot.dm.app.device.wifi.FragmentSetNetGuide
import com.ralranix.iot.dm.app.device.wifi.FragmentWiFiList
import com.ralranix.iot.dm.app.device.wifi.FragmentWiFiSetting
import me.yokeyword.fragmentation.SupportFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowDialog
import standin.PairingDevice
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

    /** MainActivity with its top fragment, which starts the screens the tabs open. */
    private fun openMain(): Pair<MainActivity, SupportFragment> {
        val main = open(MainActivity::class.java)
        ShadowLooper.idleMainLooper()
        return main to main.supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as SupportFragment
    }

    private inline fun <reified T> MainActivity.shownOrNull(): T? =
        supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .lastOrNull { it is T && it.isVisible } as T?

    private inline fun <reified T> MainActivity.shown(): T = shownOrNull<T>()!!

    /** The device as the server stand-in now holds it. */
    private fun deviceJson(id: String): JSONObject {
        val request = Request.Builder().url(System.getProperty("iot.server") + "/api/devices/" + id)
            .header("session", LoginHelper.session!!).build()
        return JSONObject(OkHttpClient().newCall(request).execute().body()!!.string())
    }

    /** From the device's network screen, as its information screen opens it, to the pairing screen. */
    private fun pairingScreen(deviceId: String): Pair<MainActivity, FragmentBluetoothPair> {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val (main, top) = openMain()
        top.startForResult(FragmentWorkNet.companion.newInstance(deviceId, "China Mobile", null, false), 99)
        ShadowLooper.idleMainLooper()
        main.shown<FragmentWorkNet>().requireView().findViewById<View>(R.id.btn_edit).performClick()
        ShadowLooper.idleMainLooper()
        main.shown<FragmentPairGuide>().requireView().findViewById<View>(R.id.btn_Right).performClick()
        ShadowLooper.idleMainLooper()
        return main to main.shown<FragmentBluetoothPair>()
    }

    /** The device comes into range while the phone scans: the system reports it found. */
    private fun deviceInRange(name: String) {
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName(name)
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        ShadowLooper.idleMainLooper()
    }

    /** Plays the device's side on the link the helper has opened. */
    private fun answerOnTheLink(helper: BluetoothHelper, device: PairingDevice) {
        val field = BluetoothHelper::class.java.getDeclaredField("socket").apply { isAccessible = true }
        waitFor { field.get(helper) != null }
        val socket = shadowOf(field.get(helper) as BluetoothSocket)
        device.serve(socket.outputStreamSink, socket.inputStreamFeeder)
    }

    private fun pairWith(password: String): Triple<MainActivity, PairingDevice, FragmentWiFiSetting> {
        login("alice", "alice-pass")
        val (main, pair) = pairingScreen("HUB-0003")
        val device = PairingDevice(linkedMapOf("barn-net" to "barn-pass", "farm-net" to "farm-pass"))
        deviceInRange("HUB-0003")
        answerOnTheLink((pair.parentFragment as FragmentSetNetGuide).bluetoothHelper, device)
        waitFor { main.shownOrNull<FragmentWiFiList>()?.requireView()?.findViewById<RecyclerView>(R.id.rv_wifi)?.adapter?.itemCount == 2 }
        val list = main.shown<FragmentWiFiList>().requireView().findViewById<RecyclerView>(R.id.rv_wifi)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val setting = main.shown<FragmentWiFiSetting>()
        assertEquals("farm-net", setting.requireView().findViewById<TextView>(R.id.tv_wifi_name).text.toString())
        setting.requireView().findViewById<TextView>(R.id.et_wifi_password).text = password
        setting.requireView().findViewById<View>(R.id.btn_Right).performClick()
        return Triple(main, device, setting)
    }

    @Test
    fun deviceWiFiIsPairedOverBluetoothAndSavedAtTheServer() {
        val (main, device, _) = pairWith("farm-pass")
        waitFor { device.joined() == "farm-net" }
        waitFor { main.shown<SupportFragment>() !is FragmentWiFiSetting && main.supportFragmentManager.fragments.none { it is FragmentSetNetGuide } }
        val wifi = deviceJson("HUB-0003").getJSONObject("config").getJSONObject("custom").getJSONObject("wificfg")
        assertEquals("farm-net", wifi.getString("ssid"))
        assertEquals("farm-pass", wifi.getString("password"))
    }

    @Test
    fun aWrongWiFiPasswordFailsAndNothingIsSaved() {
        pairWith("farm-typo")
        waitFor { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.connect_fail) }
        assertEquals(null, deviceJson("HUB-0003").optJSONObject("config")?.optJSONObject("custom")?.optJSONObject("wificfg"))
    }

    @Test
    fun whenTheScanEndsWithoutTheDeviceTheOtherNetworkChoiceIsOffered() {
        val (main, pair) = pairingScreen("FM1-0001")
        deviceInRange("SOMEONE-ELSE")
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, pair.requireView().findViewById<View>(R.id.ll_pair_error).visibility)
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        main.shown<FragmentSelectWorkNet>()
    }
}
