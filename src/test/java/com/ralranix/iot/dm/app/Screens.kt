package com.ralranix.iot.dm.app

import android.app.Activity
import android.content.Intent
import android.hardware.Camera
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.DialogLoading
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import app.device.list.DeviceListController
import app.login.domain.LoginHelper
import app.util.JsonUtil
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ralranix.iot.dm.app.device.detail.FragmentDetailDevice
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.home.MainFragment
import com.ralranix.iot.dm.app.login.data.ReqAccount
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.ralranix.scannerlibrary.activity.CaptureActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import kotlinx.coroutines.runBlocking
import me.yokeyword.fragmentation.SupportFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/**
 * What the jobs tests share: the server stand-in started before each test, the screens a test
 * opens (closed again after it), logging in, waiting for the app, and opening its main screen and
 * a device's dashboard from its home list.
 */
abstract class Screens {

    /**
     * Each test starts the server afresh, so it starts from the same data.
     */
    @Before
    fun startServer() = StandIn.start()

    /**
     * Every activity a test opens, so closeScreens can close them all.
     */
    protected val opened = mutableListOf<ActivityController<*>>()

    protected fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    /**
     * Closes this test's screens, so that the next test's events don't reach them: first it waits
     * (10 s at most) for the loads they still show a loading dialog for, whose answers would
     * otherwise reach screens already closed.
     */
    @After
    open fun closeScreens() {
        // Looks into child fragments too, but only of fragments still added.
        fun loading(fragments: List<Fragment>): Boolean =
            fragments.any { it is DialogLoading || it.isAdded && loading(it.childFragmentManager.fragments) }
        // Activities that have finished by themselves are skipped.
        val open = opened.map { it.get() }.filterIsInstance<FragmentActivity>().filter { !it.isDestroyed }
        // Does not assert: after 10 s the screens are closed anyway.
        idleUntil { open.none { loading(it.supportFragmentManager.fragments) } }
        // Closes in lifecycle order: pause, then stop, then destroy.
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    /** Opens the login activity showing the given login screen. */
    protected fun openLogin(screen: SupportFragment): LoginActivity {
        val activity = open(LoginActivity::class.java)
        activity.loadRootFragment(R.id.fl_container, screen)
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Each account's password is its name plus "-pass": alice logs in with "alice-pass".
     */
    protected open fun login(account: String, password: String = "$account-pass") {
        // Blocks until the login has finished, so the session exists before any screen opens.
        runBlocking { LoginHelper.loginByPassword(JsonUtil.gson.toJson(ReqAccount(account, password))) }
    }

    /** Idles the main looper until what holds (10 s at most), then asserts it. */
    protected fun waitFor(what: () -> Boolean) {
        idleUntil(what)
        // The message carries the last toast, the session and the account, to show why a wait
        // failed.
        assertTrue("toast: " + ShadowToast.getTextOfLatestToast() + " session " + LoginHelper.session + " acct " + LoginHelper.getAccount(), what())
    }

    /** Idles the main looper until what holds, 10 s at most. */
    private fun idleUntil(what: () -> Boolean) {
        // Wall-clock time, since the looper's clock does not move while idling.
        val deadline = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < deadline) {
            // The sleep lets network threads progress between rounds.
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    /** Opens the app's main screen. */
    protected fun openMain(intent: Intent? = null): MainActivity {
        val main = open(MainActivity::class.java, intent)
        ShadowLooper.idleMainLooper()
        return main
    }

    /** The main screen's top fragment, which starts the screens the app opens. */
    protected fun MainActivity.top(): MainFragment =
        supportFragmentManager.findFragmentByTag(MainFragment::class.java.name) as MainFragment

    /** Opens the app's main screen and starts the given screen from its top fragment. */
    protected fun <T : SupportFragment> startFromMain(screen: T): T {
        openMain().top().start(screen)
        ShadowLooper.idleMainLooper()
        return screen
    }

    /** Opens the app's main screen on its home list and taps the device's row: its dashboard. */
    protected fun openFromHome(deviceId: String): FragmentDetailDevice {
        val main = openMain()
        val list = main.findViewById<RecyclerView>(R.id.rv_devices)
        val devices = list.adapter as DeviceListController.DeviceAdapter
        // The row is looked up afresh each time, as the list may change between calls.
        fun row() = (0 until devices.itemCount).firstOrNull { devices.getItem(it)?.id == deviceId }
        waitFor { row() != null }
        // Scrolls first, because a row off screen has no view holder to click.
        list.scrollToPosition(row()!!)
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(row()!!)!!.itemView.performClick()
        ShadowLooper.idleMainLooper()
        return main.shown<FragmentDetailDevice>()!!
    }

    protected inline fun <reified T : Fragment> FragmentActivity.shown(): T? =
        supportFragmentManager.findFragmentByTag(T::class.java.name) as T?

    /** The activity of the type the app started last, if it was of that type. */
    protected fun startedActivity(type: Class<*>): Intent? {
        // Takes the next started activity off the queue, so each one can be checked only once.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return started?.takeIf { it.component?.className == type.name }
    }

    /** A finger's tap on the row within the list, for lists that watch touches rather than clicks. */
    protected fun tap(list: RecyclerView, row: View) {
        // The touch lands in the middle of the row, in the list's coordinates.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // The finger lifts 50 ms later, a tap rather than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        ShadowLooper.idleMainLooper()
    }

    /** A finger's tap on the list's row at position. */
    protected fun tap(list: RecyclerView, position: Int) = tap(list, list.findViewHolderForAdapterPosition(position)!!.itemView)

    /**
     * Scans the QR code of text with the scanner that the intent opens, and hands its answer back
     * to from: the camera hands the decoder one preview frame (NV21), white but for the code
     * inside the scan frame.
     */
    protected fun scan(from: Activity, intent: Intent, text: String) {
        val scanner = open(CaptureActivity::class.java, intent)
        scanner.surfaceCreated(scanner.findViewById<SurfaceView>(R.id.capture_preview).holder)
        val camera = ReflectionHelpers.getField<Camera>(scanner.cameraManager, "camera")
        val size = camera.parameters.previewSize
        val rect = scanner.framingRect
        val side = minOf(rect.width(), rect.height())
        val code = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        // An NV21 frame is the brightness plane (w×h) then chroma (w×h/2): 640×480 gives 307200 +
        // 153600 = 460800 bytes. Brightness 255 is white; chroma 128 leaves it grey.
        val frame = ByteArray(size.width * size.height * 3 / 2) { (if (it < size.width * size.height) 255 else 128).toByte() }
        for (y in 0 until side) for (x in 0 until side) {
            // Dark modules go into the brightness plane at the scan frame's place, row stride
            // being the preview width.
            if (code.get(x, y)) frame[(rect.top + y) * size.width + rect.left + x] = 0
        }
        shadowOf(camera).invokePreviewCallback(frame)
        // The scanner finishes once it has decoded the code.
        waitFor { scanner.isFinishing }
        // Hands the scanner's result to the activity that asked for it.
        shadowOf(from).receiveResult(intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        ShadowLooper.idleMainLooper()
    }

    /** WeChat calling the app back with its reply to the entry activity, as only a test can make it. */
    protected fun weChatReplies(resp: BaseResp, entry: Class<out Activity>) {
        val app = RuntimeEnvironment.getApplication()
        // Sends the reply to the entry activity the way the WeChat SDK does.
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = entry.name
            bundle = Bundle().also { resp.toBundle(it) }
        })
        // WeChat marks the reply as its own.
        open(entry, shadowOf(app).nextStartedActivity.putExtra("wx_token_key", "com.tencent.mm.openapi.token"))
        ShadowLooper.idleMainLooper()
    }
}
