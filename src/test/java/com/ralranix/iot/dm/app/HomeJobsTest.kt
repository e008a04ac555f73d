package com.ralranix.iot.dm.app

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.SurfaceView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.ralranix.scannerlibrary.activity.CaptureActivity
import com.scanner.library.camera.CameraDevice
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {

    @Before
    fun startServer() = StandIn.start()

    private val opened = mutableListOf<ActivityController<*>>()

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { opened.add(it) }.setup().get()

    @After
    fun closeScreens() {
        CameraDevice.show(null)
        opened.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    private fun waitFor(what: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!what() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
        assertTrue(what())
    }

    /** A camera frame with the QR code of text inside the scanner's frame. */
    private fun pointCameraAt(scanner: CaptureActivity, text: String) {
        val holder = scanner.findViewById<SurfaceView>(R.id.capture_preview).holder
        scanner.surfaceCreated(holder)
        val rect = scanner.framingRect
        val size = scanner.cameraManager.screenResolution
        val side = minOf(rect.width(), rect.height())
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side)
        val frame = Bitmap.createBitmap(maxOf(size.x, size.y), minOf(size.x, size.y), Bitmap.Config.ARGB_8888)
        frame.eraseColor(Color.WHITE)
        for (y in 0 until side) for (x in 0 until side) {
            if (matrix.get(x, y)) frame.setPixel(rect.left + x, rect.top + y, Color.BLACK)
        }
        CameraDevice.show(frame)
    }

    @Test
    fun scannerReturnsTheCodeItSees() {
        val scanner = open(CaptureActivity::class.java)
        pointCameraAt(scanner, "https://example.test/page")
        waitFor { scanner.isFinishing }
        assertEquals("https://example.test/page", shadowOf(scanner).resultIntent.getStringExtra("QR_CODE"))
    }
}
