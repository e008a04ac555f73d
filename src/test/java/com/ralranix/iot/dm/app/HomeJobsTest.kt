/*
 * Drives the home tab, search, QR scanning and message screens under Robolectric against the
 * server that Screens starts before each test, then checks both what the screens show and, through
 * the API client, what the server recorded. Each test logs in or clears the login first and opens
 * screens through Screens' open, so they are closed after it. Because the app answers from
 * background loads, tests idle the main looper or poll it with waitFor. Tests that follow or
 * unfollow a device first set that device's follow state and restore it at the end, so each test
 * starts from, and leaves behind, the same state whatever ran before.
 */
package com.ralranix.iot.dm.app

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.util.Base64
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import app.login.domain.LoginHelper
import app.net.api.CloudApiClient
import cn.jpush.android.api.JPushInterface
import com.ralranix.iot.dm.app.device.FragmentMessageCenter
import com.ralranix.iot.dm.app.device.FragmentMessageDetail
import com.ralranix.iot.dm.app.device.detail.FragmentDetailDevice
import com.ralranix.iot.dm.app.farm.DialogJoinFarm
import com.ralranix.iot.dm.app.home.ContainerActivity
import com.ralranix.iot.dm.app.home.FragmentAccount
import com.ralranix.iot.dm.app.home.FragmentFollow
import com.ralranix.iot.dm.app.home.FragmentSearch
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.home.WebFragment
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.ralranix.iot.dm.app.widget.WatcherClearEditText
import com.ralranix.scannerlibrary.activity.CaptureActivity
import com.zhy.view.flowlayout.FlowLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : Screens() {

    /**
     * A getter rather than a stored value: it reads CloudApiClient.instance.api on every use, so
     * each call goes through whichever client instance is current at that moment.
     */
    private val api get() = CloudApiClient.instance.api

    /** The list's rows, laid out. */
    private fun RecyclerView.rows(): List<View> {
        // Measures and lays out the list at a fixed 480 by 2000 pixels so it creates and binds its
        // row views; only rows that fit in that height are returned, so a long list yields just
        // its first rows, in on-screen order.
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 2000)
        return (0 until childCount).map { getChildAt(it) }
    }

    /**
     * Each row must hold a tv_title TextView; otherwise findViewById returns null and the call
     * fails.
     */
    private fun RecyclerView.titles() = rows().map { it.findViewById<TextView>(R.id.tv_title).text.toString() }

    /** Opens the scanner from the home tab's scan button, through ContainerActivity's mode 1, and the container itself. */
    private fun openScan(): Pair<ContainerActivity, Intent> {
        // The scan button starts ContainerActivity, opened here with the intent main started; the
        // container in turn starts the scanner for a result, and that request's intent is returned
        // so a result can be routed back to it.
        val main = openMain()
        main.findViewById<View>(R.id.tv_scan).performClick()
        val container = open(ContainerActivity::class.java, shadowOf(main).nextStartedActivity)
        val started = shadowOf(container).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, started.intent.component!!.className)
        return container to started.intent
    }

    private fun scanned(container: ContainerActivity, scanner: Intent, code: String) {
        // Hands the container a successful scanner result carrying the code under QR_CODE, without
        // running the scanner's decoder as Screens' scan does, then idles so the container acts on
        // it.
        shadowOf(container).receiveResult(scanner, Activity.RESULT_OK, Intent().putExtra("QR_CODE", code))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun homeListsTheUsersDevicesAndSearchByWordOpensOne() {
        login("alice")
        // POSITION 0 opens the main screen on its first tab, whose rv_devices list fills
        // asynchronously, hence the wait for any items.
        val main = open(MainActivity::class.java, Intent().putExtra("POSITION", 0))
        val list = main.findViewById<RecyclerView>(R.id.rv_devices)
        waitFor { list.adapter!!.itemCount > 0 }
        // containsAll rather than equality: alice may have more devices, and titles sees only the
        // rows that were laid out.
        assertTrue(list.titles().containsAll(listOf("North weather station", "South soil station")))

        main.findViewById<View>(R.id.tv_search).performClick()
        ShadowLooper.idleMainLooper()
        val search = main.shown<FragmentSearch>()!!
        // The model row shows once the types and labels are in and the loading dialog is gone.
        waitFor { search.requireView().findViewById<View>(R.id.layout_model).visibility == View.VISIBLE }
        val box = search.requireView().findViewById<WatcherClearEditText>(R.id.et_search)
        box.setText("soil")
        // The search starts on the keyboard's search action, not on each typed letter.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val results = search.requireView().findViewById<RecyclerView>(R.id.rv_result)
        waitFor { results.adapter!!.itemCount > 0 }
        // Only the soil station matches the word, so the result list must hold exactly that one
        // title.
        assertEquals(listOf("South soil station"), results.titles())

        results.rows()[0].performClick()
        ShadowLooper.idleMainLooper()
        // Tapping the result shows the device dashboard, whose deviceId argument tells which
        // device was opened.
        assertEquals("FM2-0002", main.shown<FragmentDetailDevice>()!!.arguments!!.getString("deviceId"))
    }

    @Test
    fun searchFiltersByLabelAndATappedLabelAgainDropsTheFilter() {
        login("alice")
        val main = open(MainActivity::class.java)
        main.findViewById<View>(R.id.tv_search).performClick()
        ShadowLooper.idleMainLooper()
        val view = main.shown<FragmentSearch>()!!.requireView()
        val labels = view.findViewById<FlowLayout>(R.id.ll_group_container)
        // The label row fills once the labels load; the test expects exactly two, one of them
        // Greenhouse.
        waitFor { labels.childCount == 2 }
        val greenhouse = (0 until labels.childCount).map { labels.getChildAt(it) as TextView }.first { it.text == "Greenhouse" }
        val results = view.findViewById<RecyclerView>(R.id.rv_result)

        // The first tap selects the label as a filter and starts a search with that filter alone.
        greenhouse.performClick()
        waitFor { results.adapter!!.itemCount > 0 }
        assertEquals(listOf("Greenhouse hub"), results.titles())

        // With no word, model or label left, the list empties and nothing is asked.
        greenhouse.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(0, results.adapter!!.itemCount)
    }

    @Test
    fun withoutLoginTheHomeListIsEmptyAndASearchAsksToLogIn() {
        // Clearing the login state makes the app act as signed out for this test.
        LoginHelper.clearLoginState()
        val main = open(MainActivity::class.java)
        ShadowLooper.idleMainLooper()
        // With no login, the home list is still empty after a single pass of the looper.
        assertEquals(0, main.findViewById<RecyclerView>(R.id.rv_devices).adapter!!.itemCount)
        main.findViewById<View>(R.id.tv_search).performClick()
        ShadowLooper.idleMainLooper()
        val box = main.shown<FragmentSearch>()!!.requireView().findViewById<WatcherClearEditText>(R.id.et_search)
        box.setText("soil")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Instead of querying, a search without login starts LoginActivity from main, which
        // nextStartedActivity returns.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun scanningADeviceCodeFollowsItIntoTheChosenFarm() {
        login("alice")
        // Unfollows the device first so the follow screen offers it whatever earlier tests left;
        // it is unfollowed again at the end.
        api.unfollowDevice("ITL-0004").execute()
        val (container, scannerIntent) = openScan()
        // Runs the full path of Screens' scan: the text is drawn as a QR code into a camera
        // preview frame and decoded by the scanner.
        scan(container, scannerIntent, "https://devices.example/qrcode?xcx=2,12,4,ITL-0004,ITL40004,17")

        val follow = container.shown<FragmentFollow>()!!
        val name = follow.requireView().findViewById<TextView>(R.id.tv_name)
        waitFor { name.text == "Tractor tracker" }
        follow.requireView().findViewById<View>(R.id.fl_select_farm).performClick()
        ShadowLooper.idleMainLooper()
        // Tapping the farm field opens DialogJoinFarm as a child fragment under the JOIN_FARM tag;
        // its first farm row is the one picked.
        val dialog = follow.childFragmentManager.findFragmentByTag("JOIN_FARM") as DialogJoinFarm
        val farms = dialog.view!!.findViewById<RecyclerView>(R.id.rv_farms)
        waitFor { farms.adapter!!.itemCount > 0 }
        farms.rows()[0].performClick()
        ShadowLooper.idleMainLooper()
        // The chosen farm's name shows in tv_farm before anything is followed.
        assertEquals("North field", follow.requireView().findViewById<TextView>(R.id.tv_farm).text.toString())

        follow.requireView().findViewById<View>(R.id.btn_follow).performClick()
        // The test takes the container finishing as the sign that the follow has completed.
        waitFor { container.isFinishing }
        // The server is asked directly, and single() requires exactly one device to match the key.
        val device = api.search(mapOf("key" to "ITL-0004")).execute().body()!!.devices.single()
        // After following, the lowest bit of property_rules must be set and the device must sit in
        // the chosen farm.
        assertEquals(1, device.property_rules and 1)
        assertEquals("North field", device.scene.farm_name)
        api.unfollowDevice("ITL-0004").execute()
    }

    @Test
    fun withoutLoginAScannedDeviceShowsAndOnlyFollowingAsksToLogIn() {
        LoginHelper.clearLoginState()
        val (container, scanner) = openScan()
        // Uses scanned rather than scan, since only the handling of the result matters here.
        scanned(container, scanner, "https://devices.example/qrcode?xcx=2,12,4,ITL-0004,ITL40004,17")
        val follow = container.shown<FragmentFollow>()!!
        // The device's name loads even without a login.
        waitFor { follow.requireView().findViewById<TextView>(R.id.tv_name).text == "Tractor tracker" }
        follow.requireView().findViewById<View>(R.id.btn_follow).performClick()
        // Only the follow tap needs a login, and it starts LoginActivity for a result.
        assertEquals(LoginActivity::class.java.name, shadowOf(container).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aScannedCodeOpensAnAccountAPageOrTellsOfAnUnknownDevice() {
        login("alice")
        val (account, scan1) = openScan()
        // The account code carries the account name as URL-safe Base64 without line breaks;
        // FragmentAccount must show it decoded.
        val encoded = Base64.encodeToString("bob".toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP)
        scanned(account, scan1, "https://portal.vendor.example/qrcode?account=$encoded")
        assertEquals("bob", account.shown<FragmentAccount>()!!.requireView().findViewById<TextView>(R.id.tv_account).text.toString())

        // Each case goes through a fresh main screen and container of its own.
        val (page, scan2) = openScan()
        scanned(page, scan2, "https://portal.vendor.example/mobile/tracingCode.html?id=7")
        val web = page.shown<WebFragment>()!!
        // A page link is shown unchanged in WebFragment, titled with the app's name.
        assertEquals("https://portal.vendor.example/mobile/tracingCode.html?id=7", web.url)
        assertEquals(page.getString(R.string.app_name), web.title)

        val (unknown, scan3) = openScan()
        // An unknown device id still opens the follow screen, which then shows its reload control.
        scanned(unknown, scan3, "https://devices.example/qrcode?xcx=2,1,2,NOPE-9999,SN9,00")
        val reload = unknown.shown<FragmentFollow>()!!.requireView().findViewById<View>(R.id.tv_reload)
        waitFor { reload.visibility == View.VISIBLE }

        val (cancelled, scan4) = openScan()
        // A cancelled scan with no data finishes the container at once, without any looper idle.
        shadowOf(cancelled).receiveResult(scan4, Activity.RESULT_CANCELED, null)
        assertTrue(cancelled.isFinishing)
    }

    @Test
    fun aPushedMessageOpensTheMessagesWhereAShareIsAccepted() {
        login("alice")
        val app = RuntimeEnvironment.getApplication()
        // setPackage limits the broadcast to the app's own receivers; the JSON extra names the
        // device the message is about.
        app.sendBroadcast(Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.packageName)
            .putExtra(JPushInterface.EXTRA_EXTRA, "{\"device_id\":\"ITL-0004\"}"))
        ShadowLooper.idleMainLooper()
        val tapped = shadowOf(app).nextStartedActivity
        // Opening the notification starts an activity with a FRAGMENT extra of 3; opened as
        // ContainerActivity, that intent shows the message center.
        assertEquals(3, tapped.getIntExtra("FRAGMENT", 0))
        val container = open(ContainerActivity::class.java, tapped)
        // tv_message_auth opens the share messages in FragmentMessageDetail.
        container.shown<FragmentMessageCenter>()!!.requireView().findViewById<View>(R.id.tv_message_auth).performClick()
        ShadowLooper.idleMainLooper()
        val detail = container.shown<FragmentMessageDetail>()!!
        val list = detail.requireView().findViewById<RecyclerView>(R.id.rv_messages)
        waitFor { list.adapter!!.itemCount > 0 }
        // Accepts the first share message in the list.
        list.rows()[0].findViewById<View>(R.id.message_detail_item_auth_accept).performClick()
        // Polls the server until the first auth message's handle_flag reads 1, since the accept
        // request runs in the background; then the device must be followed, and it is unfollowed
        // again afterwards.
        waitFor { api.getMessages("auth", 0, 20).execute().body()!!.items[0].handle_flag == 1 }
        assertTrue(api.getDeviceBaseInfo("ITL-0004").execute().body()!!.follow)
        api.unfollowDevice("ITL-0004").execute()
    }

    @Test
    fun anIgnoredShareFollowsNothing() {
        login("bob")
        // The device is unfollowed first so the check after ignoring starts from not followed; it
        // is followed again at the end.
        api.unfollowDevice("FM2-0002").execute()
        // Opens the message center directly with FRAGMENT 3, the same extra that a tapped push
        // carries.
        val container = open(ContainerActivity::class.java, Intent().putExtra("FRAGMENT", 3))
        container.shown<FragmentMessageCenter>()!!.requireView().findViewById<View>(R.id.tv_message_auth).performClick()
        ShadowLooper.idleMainLooper()
        val list = container.shown<FragmentMessageDetail>()!!.requireView().findViewById<RecyclerView>(R.id.rv_messages)
        waitFor { list.adapter!!.itemCount > 0 }
        val ignore = list.rows()[0].findViewById<TextView>(R.id.message_detail_item_auth_ignore)
        ignore.performClick()
        // The row is looked up afresh on each poll because the list may rebind it; the ignore
        // button's text changing to the ignored string marks that the answer arrived.
        waitFor { list.rows()[0].findViewById<TextView>(R.id.message_detail_item_auth_ignore).text == container.getString(R.string.ignored) }
        // Ignoring sets handle_flag to 2 and leaves the device unfollowed.
        assertEquals(2, api.getMessages("auth", 0, 20).execute().body()!!.items[0].handle_flag)
        assertFalse(api.getDeviceBaseInfo("FM2-0002").execute().body()!!.follow)
        api.followDevice(mapOf("device_id" to "FM2-0002")).execute()
    }
}
