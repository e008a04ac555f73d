/*
 * Robolectric tests for the map and location side of the app. They cover the nearby tab and its
 * follow button, Wi-Fi set-up for a device over a simulated Bluetooth link, a device's location
 * screen with navigation, and the track map with its working width and marker detail. Map
 * callbacks the host cannot produce, such as onMapLoaded or onLocationChanged, are called by hand.
 * Results are checked on screen and at the server, through CloudApiClient or a raw OkHttp request.
 * pairWith chains pairingScreen, deviceInRange and answerOnTheLink in that order, so the device is
 * found before its link is served.
 */
package com.ralranix.iot.dm.app

import android.Manifest
import android.content.Intent
import android.location.Location
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import app.util.NumberFormatUtil
import com.ralranix.iot.dm.app.base.AbstractFragment
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.ralranix.iot.dm.app.near.FragmentNear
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
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import com.ralranix.iot.dm.app.base.dialogs.BottomSheetSelectMap
import com.ralranix.iot.dm.app.device.info.FragmentLocationDetail
import com.ralranix.iot.dm.app.device.track.DialogSetDistance
import com.ralranix.iot.dm.app.device.track.FragmentTrackMapV2
import com.ralranix.iot.dm.app.widget.ScrollRulerView
import app.util.TimeUtils
import com.ralranix.iot.dm.app.data.TrackData
import com.ralranix.iot.dm.app.device.track.BottomSheetTrackDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapsJobsTest : Screens() {

    /**
     * Grants runtime permissions on Robolectric's application, so location checks pass without a
     * prompt.
     */
    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /**
     * Builds a Location from the gps provider at the given coordinates, to be fed to the map's
     * location callback.
     */
    private fun at(latitude: Double, longitude: Double) = Location("gps").apply {
        this.latitude = latitude
        this.longitude = longitude
    }

    /** MainActivity opened on the nearby tab, as the tab bar shows it. */
    private fun openNearTab(): FragmentNear {
        // POSITION 1 opens MainActivity on the second tab, whose fragment is tagged tab1.
        return openMain(Intent().putExtra("POSITION", 1)).top().childFragmentManager.findFragmentByTag("tab1") as FragmentNear
    }

    /** Waits until the screen's loading dialog has gone. */
    private fun loaded(screen: AbstractFragment) {
        // The looper runs first so that a dialog posted by the last action is added before the
        // wait. The wait passes when loadingDialog is null or not added.
        ShadowLooper.idleMainLooper()
        waitFor { screen.loadingDialog?.isAdded != true }
    }

    /**
     * Ids of the devices the logged-in user follows, among those around the same point and radius
     * the tests use.
     */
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
        // curLocation is private and read by reflection; it becomes non-null once the map has its
        // first fix.
        waitFor { fix.get(near) != null }
        loaded(near)
        // The map reports the phone's position, as its my-location layer does on a fix.
        near.onLocationChanged(at(30.27, 120.15))
        loaded(near)
        val panel = near.requireView().findViewById<ConstraintLayout>(R.id.cl_device_item)
        // The tracker's data is taken from the nearby list at the same point, so showDeviceInfo
        // gets the same kind of data a marker carries.
        val tracker = CloudApiClient.api.getNearbyDevices(30.27, 120.15, 20000).execute().body()!!.devices!!
            .first { it.id == "ITL-0004" }
        // A tap on the tracker's marker.
        near.showDeviceInfo(tracker)
        assertEquals(View.VISIBLE, panel.visibility)
        assertEquals("Tractor tracker", near.requireView().findViewById<TextView>(R.id.tv_device_name).text.toString())
        // The tracker is not followed before the tap, so the follow below is what adds it.
        assertFalse("ITL-0004" in followed())
        near.requireView().findViewById<View>(R.id.btn_follow).performClick()
        waitFor { "ITL-0004" in followed() }
        // The follow button ends up disabled once the follow has been handled.
        waitFor { !near.requireView().findViewById<View>(R.id.btn_follow).isEnabled }
    }

    @Test
    fun followingFromTheMapWithoutLoginOpensTheLoginScreen() {
        LoginHelper.clearLoginState()
        // Logged out, the map still gets the publicly shared devices around, as the tab asks for them.
        val around = CloudApiClient.api.getNearbyDevices(30.27, 120.15, 20000).execute().body()!!.devices!!
        // Without a login, the nearby list holds FM2-0002 but not FM1-0001.
        assertFalse(around.any { it.id == "FM1-0001" })
        val station = around.first { it.id == "FM2-0002" }
        val near = openNearTab()
        near.showDeviceInfo(station)
        near.requireView().findViewById<View>(R.id.btn_follow).performClick()
        // A logged-out follow starts LoginActivity, which is read from the activity's next started
        // intent.
        val started = shadowOf(near.requireActivity()).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, started.component!!.className)
    }

    /**
     * Looks only at top-level fragments and their direct children, and returns the last visible
     * one of type T. shown throws if there is none.
     */
    private inline fun <reified T> MainActivity.shownOrNull(): T? =
        supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .lastOrNull { it is T && it.isVisible } as T?

    private inline fun <reified T> MainActivity.shown(): T = shownOrNull<T>()!!

    /** The device as the server stand-in now holds it. */
    private fun deviceJson(id: String): JSONObject {
        // Reads the device straight from the base URL in the iot.server property, with the session
        // header, bypassing the app's client.
        val request = Request.Builder().url(System.getProperty("iot.server") + "/api/devices/" + id)
            .header("session", LoginHelper.session!!).build()
        return JSONObject(OkHttpClient().newCall(request).execute().body()!!.string())
    }

    /** From the device's network screen, as its information screen opens it, to the pairing screen. */
    private fun pairingScreen(deviceId: String): Pair<MainActivity, FragmentBluetoothPair> {
        grant(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Bluetooth is switched on in the shadow adapter so the pairing screen can scan.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        val (main, top) = openMain().let { it to it.top() }
        // FragmentWorkNet is started for a result with request code 99.
        top.startForResult(FragmentWorkNet.companion.newInstance(deviceId, "China Mobile", null, false), 99)
        ShadowLooper.idleMainLooper()
        // btn_edit leads to FragmentPairGuide, whose right button then opens
        // FragmentBluetoothPair.
        main.shown<FragmentWorkNet>().requireView().findViewById<View>(R.id.btn_edit).performClick()
        ShadowLooper.idleMainLooper()
        main.shown<FragmentPairGuide>().requireView().findViewById<View>(R.id.btn_Right).performClick()
        ShadowLooper.idleMainLooper()
        return main to main.shown<FragmentBluetoothPair>()
    }

    /** The device comes into range while the phone scans: the system reports it found. */
    private fun deviceInRange(name: String) {
        // A fixed address; the name is what tells the devices apart here: HUB-0003 in pairWith,
        // another name when the scan must fail.
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(device).setName(name)
        // The ACTION_FOUND broadcast carries the device as EXTRA_DEVICE, and the looper run
        // delivers it to any registered receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        ShadowLooper.idleMainLooper()
    }

    /** Plays the device's side on the link the helper has opened. */
    private fun answerOnTheLink(helper: BluetoothHelper, device: PairingDevice) {
        val field = BluetoothHelper::class.java.getDeclaredField("socket").apply { isAccessible = true }
        // The helper's private socket field is read by reflection, and the wait holds until it has
        // been set.
        waitFor { field.get(helper) != null }
        val socket = shadowOf(field.get(helper) as BluetoothSocket)
        // The shadow socket's output sink and input feeder are handed to the device.
        device.serve(socket.outputStreamSink, socket.inputStreamFeeder)
    }

    private fun pairWith(password: String, confirm: Boolean = true): Triple<MainActivity, PairingDevice, FragmentWiFiSetting> {
        login("alice", "alice-pass")
        val (main, pair) = pairingScreen("HUB-0003")
        // Two networks kept in insertion order, each with its password; the list row 1 tapped
        // below is expected to be farm-net.
        val device = PairingDevice(linkedMapOf("barn-net" to "barn-pass", "farm-net" to "farm-pass"))
        deviceInRange("HUB-0003")
        // The Bluetooth helper belongs to FragmentSetNetGuide, which is the pairing screen's
        // parent.
        answerOnTheLink((pair.parentFragment as FragmentSetNetGuide).bluetoothHelper, device)
        waitFor { main.shownOrNull<FragmentWiFiList>()?.requireView()?.findViewById<RecyclerView>(R.id.rv_wifi)?.adapter?.itemCount == 2 }
        val list = main.shown<FragmentWiFiList>().requireView().findViewById<RecyclerView>(R.id.rv_wifi)
        // An unspecified measure followed by a 1000 by 1000 layout, so that view holders exist for
        // both rows.
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        val setting = main.shown<FragmentWiFiSetting>()
        assertEquals("farm-net", setting.requireView().findViewById<TextView>(R.id.tv_wifi_name).text.toString())
        setting.requireView().findViewById<TextView>(R.id.et_wifi_password).text = password
        // With confirm false, the password is typed but not sent, so a test can feed replies
        // itself.
        if (confirm) setting.requireView().findViewById<View>(R.id.btn_Right).performClick()
        return Triple(main, device, setting)
    }

    @Test
    fun deviceWiFiIsPairedOverBluetoothAndSavedAtTheServer() {
        val (main, device, _) = pairWith("farm-pass")
        // Passes once the device side reports that it joined farm-net, then waits until the set-up
        // screens have all closed.
        waitFor { device.joined() == "farm-net" }
        waitFor { main.shown<SupportFragment>() !is FragmentWiFiSetting && main.supportFragmentManager.fragments.none { it is FragmentSetNetGuide } }
        // The server keeps the network under config.custom.wificfg, with ssid and password.
        val wifi = deviceJson("HUB-0003").getJSONObject("config").getJSONObject("custom").getJSONObject("wificfg")
        assertEquals("farm-net", wifi.getString("ssid"))
        assertEquals("farm-pass", wifi.getString("password"))
    }

    @Test
    fun aWrongWiFiPasswordFailsAndNothingIsSaved() {
        pairWith("farm-typo")
        waitFor { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.connect_fail) }
        // optJSONObject gives null for any missing level, so this checks that no wificfg was
        // saved.
        assertEquals(null, deviceJson("HUB-0003").optJSONObject("config")?.optJSONObject("custom")?.optJSONObject("wificfg"))
    }

    @Test
    fun aStatusReplyWithoutItsStatusFailsThePairing() {
        val (_, _, setting) = pairWith("farm-pass", confirm = false)
        // A read reply with code 200 but empty content, handed in as if it came from the link.
        setting.onDataReceived("""{"action":"read","code":200,"content":{}}""")
        waitFor { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.connect_fail) }
    }

    @Test
    fun whenTheScanEndsWithoutTheDeviceTheOtherNetworkChoiceIsOffered() {
        val (main, pair) = pairingScreen("FM1-0001")
        // Only a device with another name is found, and then discovery ends.
        deviceInRange("SOMEONE-ELSE")
        RuntimeEnvironment.getApplication().sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        ShadowLooper.idleMainLooper()
        assertEquals(View.VISIBLE, pair.requireView().findViewById<View>(R.id.ll_pair_error).visibility)
        // The failure also shows an AlertDialog. Its positive button must lead to a visible
        // FragmentSelectWorkNet, which shown checks.
        val dialog = ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        main.shown<FragmentSelectWorkNet>()
    }

    /** The device's location screen, as its information screen opens it, once its map has loaded. */
    private fun locationOf(deviceId: String): Pair<MainActivity, FragmentLocationDetail> {
        val (main, top) = openMain().let { it to it.top() }
        // The location screen is started on the top fragment, with the device id set before it
        // opens.
        val screen = FragmentLocationDetail().apply { this.deviceId = deviceId }
        top.start(screen)
        ShadowLooper.idleMainLooper()
        // onMapLoaded is called by hand before the wait for loading to end.
        screen.onMapLoaded()
        loaded(screen)
        return main to screen
    }

    private fun addressShown(screen: FragmentLocationDetail) =
        screen.requireView().findViewById<TextView>(R.id.location_address).text.toString()

    @Test
    fun aRecentlySeenDeviceIsShownWhereItIsAndAMapAppNavigatesThere() {
        login("alice", "alice-pass")
        // Installing the package makes it appear as the first entry of the navigation sheet, as
        // the tap at position 0 below relies on.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        val (main, screen) = locationOf("HUB-0003")
        assertEquals("Greenhouse hub", screen.requireView().findViewById<TextView>(R.id.location_title).text.toString())
        screen.requireView().findViewById<View>(R.id.ib_Navigation).performClick()
        ShadowLooper.idleMainLooper()
        val sheet = screen.childFragmentManager.findFragmentByTag("NAVIGATION") as BottomSheetSelectMap
        val maps = sheet.view!!.findViewById<RecyclerView>(R.id.rv_maps)
        maps.measure(0, 0); maps.layout(0, 0, 1000, 1000)
        // Tapping the first map app must start an intent for that package, with a data URI in that
        // app's own scheme.
        tap(maps, maps.findViewHolderForAdapterPosition(0)!!.itemView)
        val started = shadowOf(main).nextStartedActivity
        assertEquals("com.autonavi.minimap", started.`package`)
        assertTrue(started.dataString!!.startsWith("androidamap://"))
    }

    @Test
    fun anOldFixFallsBackToTheGatewaysCellAndAnOfflineDeviceHasNoPlace() {
        login("bob", "bob-pass")
        val (_, offline) = locationOf("ITL-0004")
        // With the device offline, the address shows location_Unavailable.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.location_Unavailable), addressShown(offline))
        // The device is set online for the second visit, and the finally block puts it back
        // offline whatever the outcome.
        CloudApiClient.api.updateDevice("ITL-0004", mapOf("status" to 1)).execute()
        try {
            val (_, online) = locationOf("ITL-0004")
            // Online, the screen must come to show the cell address text.
            waitFor { addressShown(online) == "Cell 20442, Xihu district, Hangzhou" }
        } finally {
            CloudApiClient.api.updateDevice("ITL-0004", mapOf("status" to 0)).execute()
        }
    }

    @Test
    fun theTrackOfADayIsShownAndItsWorkingWidthSetsTheWorkedArea() {
        login("bob", "bob-pass")
        // The GPS device's detail screen opens its track from the device's last report.
        val dashboard = openFromHome("ITL-0004")
        val main = dashboard.activity as MainActivity
        // The track button is waited for, since it is not in the tree when the dashboard first
        // opens.
        waitFor { dashboard.view?.findViewById<View>(R.id.btn_track) != null }
        dashboard.requireView().findViewById<View>(R.id.btn_track).performClick()
        ShadowLooper.idleMainLooper()
        val track = main.shown<FragmentTrackMapV2>()
        // fl_bottom becomes visible once the track has loaded, and then the loading dialog must
        // also be gone.
        waitFor { track.requireView().findViewById<View>(R.id.fl_bottom).visibility == View.VISIBLE }
        loaded(track)
        // The first trail over all time, 0 to Long.MAX_VALUE, gives the begin value that keys its
        // area.
        val begin = CloudApiClient.api.getTrails("ITL-0004", 0, Long.MAX_VALUE).execute().body()!!.trails[0].begin
        // The distance starts at exactly 0, so the ruler setting below is what changes it.
        assertEquals(0f, CloudApiClient.api.getTrailArea("ITL-0004", begin).execute().body()!!.distance, 0f)
        track.requireView().findViewById<View>(R.id.track_item_distance_layout).performClick()
        ShadowLooper.idleMainLooper()
        val dialog = track.childFragmentManager.findFragmentByTag("DialogSetDistance") as DialogSetDistance
        val ruler = dialog.requireView().findViewById<ScrollRulerView>(R.id.ruler_view)
        // The ruler is set to 6, which is the working width to be sent.
        ruler.setCurrentValue(6f)
        ShadowLooper.idleMainLooper()
        // The ruler reads its value when it is drawn.
        ruler.draw(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)))
        dialog.requireView().findViewById<View>(R.id.btn_confirm).performClick()
        // Waits until the server holds distance 6 for that trail.
        waitFor { CloudApiClient.api.getTrailArea("ITL-0004", begin).execute().body()!!.distance == 6f }
        loaded(track)
        val area = CloudApiClient.api.getTrailArea("ITL-0004", begin).execute().body()!!.area
        // With a width set, the area is positive, and the screen shows it as trimTrailingZeros of
        // its string form.
        assertTrue(area > 0)
        assertEquals(NumberFormatUtil.trimTrailingZeros(area.toString()),
            track.requireView().findViewById<TextView>(R.id.track_item_area).text.toString())
    }

    @Test
    fun aMarkersPointsPageInTheTrackDetailWithTheirPlaceInTheRun() {
        login("bob", "bob-pass")
        val (main, top) = openMain().let { it to it.top() }
        // The track map is opened straight on the top fragment for ITL-0004, with true and 0 as
        // its other arguments.
        top.start(FragmentTrackMapV2.newInstance("ITL-0004", true, 0))
        ShadowLooper.idleMainLooper()
        val track = main.shown<FragmentTrackMapV2>()
        // What a tapped marker holds: the run's first point and one in the middle with a photo.
        fun point(at: Long, flag: Int, url: String) =
            TrackData(at, 30.265, 120.142, 9.0, 2.25, 11, url, flag, com.amap.api.maps.model.LatLng(30.265, 120.142))
        val sheet = BottomSheetTrackDetail()
        // Two points 300 apart in time: the first with flag 0 and no photo, the second with flag 1
        // and a photo URL.
        sheet.setTracks(listOf(point(1_000, 0, ""), point(1_300, 1, System.getProperty("iot.server") + "/photo.jpg")))
        sheet.show(track.childFragmentManager, "TRACK")
        ShadowLooper.idleMainLooper()
        val view = sheet.view!!
        // The position label reads page plus one over the count: 1/2 on the first page and 2/2
        // after paging.
        assertEquals("1/2", view.findViewById<TextView>(R.id.tv_position).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.iv_flag).visibility)
        view.findViewById<android.support.v4.view.ViewPager>(R.id.photoViewPager).currentItem = 1
        ShadowLooper.idleMainLooper()
        assertEquals("2/2", view.findViewById<TextView>(R.id.tv_position).text.toString())
        // The time label is compared with TimeUtils.formatSeconds of 1300, the second point's
        // time, in HH:mm:ss.
        assertEquals(TimeUtils.formatSeconds(1_300, "HH:mm:ss"), view.findViewById<TextView>(R.id.tv_time).text.toString())

        // The phone turns: the screens are made anew from their saved state, and the sheet, without its points, closes.
        val again = opened.single().recreate().get() as MainActivity
        ShadowLooper.idleMainLooper()
        // After recreation the track map is shown again, but no fragment is tagged TRACK any more.
        assertEquals(null, again.shown<FragmentTrackMapV2>()!!.childFragmentManager.findFragmentByTag("TRACK"))
    }
}
