/*
 * These Robolectric tests cover the device media screens: day albums, the full-screen photo pager,
 * saving to the gallery, the time-lapse player, the photo preview dialog and the live video
 * screen. Two lower-level checks cover stream handling in LiveRtsp and WebSocketClient. Each
 * screen test logs in, opens main and starts the screen from main's top fragment, the way the
 * device detail would. It then waits for data from the server named by the iot.server property.
 * Saves are detected by counting DCIM/Camera before and after, and by comparing the newest file's
 * length with the served file under stubs/standin/media.
 */
package com.ralranix.iot.dm.app

import android.Manifest
import android.app.Activity
import android.os.Environment
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.TextView
import app.net.api.CloudApiClient
import app.util.JsonUtil
import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager
import com.ralranix.iot.dm.app.base.dialogs.DialogImagePreview
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.PhotoBean
import com.ralranix.iot.dm.app.home.MainActivity
import com.ralranix.iot.dm.app.device.album.FragmentAlbums
import com.ralranix.iot.dm.app.device.album.FragmentDeviceAlbums
import com.ralranix.iot.dm.app.device.album.FragmentPhoto
import com.ralranix.iot.dm.app.device.album.FragmentVideoPlayer
import com.ralranix.iot.dm.app.device.live.FragmentLiveV2
import app.device.DeviceHelper
import me.yokeyword.fragmentation.SupportFragment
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
import java.io.File
import android.util.Base64
import app.player.stream.StatusListener
import app.player.stream.WebSocketClient
import com.ralranix.iot.dm.live.ILiveCallback
import com.ralranix.iot.dm.live.LiveRtsp
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import android.graphics.SurfaceTexture
import android.os.Looper
import android.support.v4.view.ViewPager
import android.view.Surface
import com.ralranix.iot.dm.app.base.dialogs.BottomSheetSaveImage
import com.ralranix.iot.dm.app.widget.MyJzvdStd
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaJobsTest : Screens() {

    /** Logs in, opens the app's main screen and hands back its top fragment, which detail starts screens from. */
    private fun mainScreen(account: String = "alice"): SupportFragment {
        login(account)
        // The returned fragment is what the tests call start on, so new screens stack above it.
        return openMain().top()
    }

    /**
     * Fetches the device as the server returns it, including the data points that openAlbums
     * reads.
     */
    private fun device(id: String): DeviceBean = CloudApiClient.instance.api.getDeviceDetail(id).execute().body()!!

    private fun photoCount(id: String): Int =
        CloudApiClient.instance.api.getDataPoints(id, "photo", 0, Long.MAX_VALUE / 2, 0, 200, "desc").execute().body()!!.datapoints.size

    /** The screen on top of the stack main started screens on. */
    private fun top(main: SupportFragment): Fragment =
        main.requireFragmentManager().fragments.filterIsInstance<SupportFragment>().last()

    /** Opens the albums the way the device detail does (setLoading): at the day of the latest photo. */
    private fun openAlbums(main: SupportFragment, device: DeviceBean): FragmentDeviceAlbums {
        val albums = FragmentDeviceAlbums()
        // Uses the time of the device's latest photo, or 0 when it has no photo data point. The
        // albums screen picks its day from this time.
        albums.setTime(DeviceHelper.findAbstractData(device.datapoints, "photo", PhotoBean::class.java)?.created_at ?: 0L)
        albums.setDevice(device)
        albums.setCamera(false)
        main.start(albums)
        ShadowLooper.idleMainLooper()
        return albums
    }

    /** The page of the day shown, once its photos have come. */
    private fun shownDay(albums: FragmentDeviceAlbums): FragmentAlbums {
        var page: FragmentAlbums? = null
        waitFor {
            // The page wanted is the one whose date argument equals the last entry of dates, the
            // day shown on opening. It counts only once its list has at least one item.
            page = albums.childFragmentManager.fragments.filterIsInstance<FragmentAlbums>()
                .firstOrNull { (it.arguments!!.getSerializable("date")) == albums.dates.last() }
            page?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount ?: 0 > 0
        }
        return page!!
    }

    private fun downloads(): List<File> =
        File(Environment.getExternalStorageDirectory(), "DCIM/Camera").apply { mkdirs() }.listFiles()!!.toList()

    /**
     * Advances the main looper's clock, so delayed posts within the given seconds run.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun visible(v: View) = v.visibility == View.VISIBLE

    private fun grantStorage() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)

    /** Presses save on the save sheet a long press opened, and waits for the file it downloads. */
    private fun saveFromSheet(host: Fragment, before: Int): File {
        val sheet = host.childFragmentManager.findFragmentByTag("SAVE") as BottomSheetSaveImage
        grantStorage()
        sheet.dialog!!.findViewById<View>(R.id.saveButton).performClick()
        // The file shows while it is written; the toast comes once it is whole.
        val saved = RuntimeEnvironment.getApplication().getString(R.string.saved)
        // Both conditions are needed because the file appears while it is still being written.
        // Only the toast shows that it is complete.
        waitFor { downloads().size > before && ShadowToast.getTextOfLatestToast() == saved }
        // The newest file by modification time is taken as the one just saved.
        return downloads().maxByOrNull { it.lastModified() }!!
    }

    private fun media(name: String) = File("stubs/standin/media/$name")

    @Test
    fun albumsShowTheDaysPhotosAndOneOpensFullScreen() {
        val main = mainScreen()
        val albums = openAlbums(main, device("HUB-0003"))

        val tabs = albums.requireView().findViewById<TabLayout>(R.id.tab_layout)
        // 30 day tabs, with the last one (index 29) selected, because the albums open on the
        // latest photo's day.
        assertEquals(30, tabs.tabCount)
        assertEquals(29, tabs.selectedTabPosition)
        val list = shownDay(albums).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // Two photos a row for every model but FM1.
        assertTrue(list.layoutManager is GridLayoutManager)

        tap(list, 0)
        val photo = top(main) as FragmentPhoto
        waitFor { photo.view != null }
        // With 5 photos, for example, the title reads "1/5" here. After moving to item 4 it reads
        // "5/5".
        val count = list.adapter!!.itemCount
        assertEquals("1/$count", photo.requireView().findViewById<TextView>(R.id.tv_top_title).text.toString())
        photo.requireView().findViewById<ViewPager>(R.id.photoViewPager).currentItem = count - 1
        ShadowLooper.idleMainLooper()
        assertEquals("$count/$count", photo.requireView().findViewById<TextView>(R.id.tv_top_title).text.toString())
    }

    @Test
    fun aLongPressOnAPhotoSavesItToTheGallery() {
        val main = mainScreen()
        val list = shownDay(openAlbums(main, device("HUB-0003"))).requireView().findViewById<RecyclerView>(R.id.recyclerView)
        tap(list, 0)
        val photo = top(main) as FragmentPhoto
        waitFor { photo.view?.findViewById<View>(R.id.pv_preview) != null }
        val before = downloads().size

        photo.requireView().findViewById<View>(R.id.pv_preview).performLongClick()
        ShadowLooper.idleMainLooper()

        // The saved file must have the same length as the served file, which is found by the last
        // path segment of the first photo's url.
        assertEquals(media(photo.photos[0].image.substringAfterLast('/')).length(), saveFromSheet(photo, before).length())
    }

    @Test
    fun theDaysTimeLapseVideoPlaysAndIsDownloaded() {
        val main = mainScreen()
        val page = shownDay(openAlbums(main, device("HUB-0003")))
        val video = page.requireView().findViewById<View>(R.id.btn_video)
        // The video button becomes usable only once the day's video is known, so the wait checks
        // both visible and enabled.
        waitFor { visible(video) && video.isEnabled }
        video.performClick()
        ShadowLooper.idleMainLooper()
        val player = top(main) as FragmentVideoPlayer
        waitFor { player.view != null }
        val jz = player.requireView().findViewById<MyJzvdStd>(R.id.jz_video_std)
        // The player must be given the day's time-lapse file.
        assertTrue(jz.jzDataSource.currentUrl.toString().endsWith("/media/timelapse.mp4"))
        val before = downloads().size

        player.requireView().findViewById<View>(R.id.btn_download).performClick()

        waitFor { downloads().size > before }
        // The download must match the served time-lapse file byte for byte in length.
        assertEquals(media("timelapse.mp4").length(), downloads().maxByOrNull { it.lastModified() }!!.length())
    }

    @Test
    fun thePhotoPreviewShowsOnePhotoAndSavesIt() {
        val main = mainScreen()
        val latest = CloudApiClient.instance.api.getLatestDataPoint("HUB-0003", "photo").execute().body()!!
        // Turns the data point's raw value into a PhotoBean, the same way the albums are filled.
        val photo = DeviceHelper.convertValue(latest.data!!, PhotoBean::class.java)
        val preview = DialogImagePreview().apply { setPhoto(photo) }
        preview.show(main.childFragmentManager, "PREVIEW")
        ShadowLooper.idleMainLooper()
        val before = downloads().size

        preview.view!!.findViewById<View>(R.id.pv_preview).performLongClick()
        ShadowLooper.idleMainLooper()
        assertEquals(media(photo.image.substringAfterLast('/')).length(), saveFromSheet(preview, before).length())

        // A plain tap, unlike a long press, closes the preview.
        preview.view!!.findViewById<View>(R.id.pv_preview).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(preview.isAdded)
    }

    @Test
    fun aPhotoPreviewRecreatedWithoutItsPhotoClosesItself() {
        mainScreen()
        // The photo url is built from the iot.server property, so it points at the same server the
        // app uses.
        val photo = PhotoBean(System.getProperty("iot.server") + "/media/photo-1.png", 64, 36)
        DialogImagePreview().apply { setPhoto(photo) }.show((opened.single().get() as MainActivity).top().childFragmentManager, "PREVIEW")
        ShadowLooper.idleMainLooper()

        // The phone turns: the app's screens are made anew from their saved state.
        val again = (opened.single().recreate().get() as MainActivity).top()
        ShadowLooper.idleMainLooper()
        assertEquals(null, again.childFragmentManager.findFragmentByTag("PREVIEW"))
    }

    @Test
    fun aPhotoThatCanNotBeFetchedIsNotSaved() {
        val main = mainScreen()
        // This url names no file on the server, so fetching it fails.
        val gone = PhotoBean(System.getProperty("iot.server") + "/media/no-such-photo.png", 64, 36)
        val preview = DialogImagePreview().apply { setPhoto(gone) }
        preview.show(main.childFragmentManager, "PREVIEW")
        ShadowLooper.idleMainLooper()
        val before = downloads().size
        grantStorage()

        preview.view!!.findViewById<View>(R.id.pv_preview).performLongClick()
        ShadowLooper.idleMainLooper()
        (preview.childFragmentManager.findFragmentByTag("SAVE") as BottomSheetSaveImage).dialog!!.findViewById<View>(R.id.saveButton).performClick()

        val failed = RuntimeEnvironment.getApplication().getString(R.string.save_fail)
        // The failure shows the save_fail toast and leaves the gallery count unchanged.
        waitFor { ShadowToast.getTextOfLatestToast() == failed }
        assertEquals(before, downloads().size)
    }

    @Test
    fun albumsOfADeviceWithoutPhotosOrOfADayWithoutThemAreEmpty() {
        val main = mainScreen()
        val none = openAlbums(main, device("FM2-0002"))
        // FM2-0002 has no photos, so only the empty text shows.
        assertTrue(visible(none.requireView().findViewById(R.id.tv_empty)))
        assertFalse(visible(none.requireView().findViewById(R.id.ll_data)))
        // Pops the empty albums so the next start sits directly on main again.
        none.pop()
        ShadowLooper.idleMainLooper()

        val albums = openAlbums(main, device("HUB-0003"))
        shownDay(albums)
        albums.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.select()
        var first: FragmentAlbums? = null
        waitFor {
            // Each poll advances one second, letting the pager scroll and the first day's page
            // load.
            idle(1)
            first = albums.childFragmentManager.fragments.filterIsInstance<FragmentAlbums>()
                .firstOrNull { it.arguments!!.getSerializable("date") == albums.dates.first() && it.view != null }
            first?.view?.findViewById<View>(R.id.tv_empty)?.let { visible(it) } ?: false
        }
        // Selecting tab 0 must also move the day pager to position 0.
        assertEquals(0, albums.requireView().findViewById<RecyclerViewPager>(R.id.viewpager).currentPosition)
        assertFalse(visible(first!!.requireView().findViewById(R.id.btn_video)))
    }

    @Test
    fun fm1AlbumsListPhotosOneARowWithoutAVideo() {
        val main = mainScreen()
        val page = shownDay(openAlbums(main, device("FM1-0001")))
        val list = page.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // FM1 lists photos one per row, so its layout manager is not the grid.
        assertFalse(list.layoutManager is GridLayoutManager)
        // Lets the check for the day's video finish before asserting that its button stays hidden.
        idle(1)
        assertFalse(visible(page.requireView().findViewById(R.id.btn_video)))
    }

    /** Opens the live video the way the device detail does (showError), and lets the surface come. */
    private fun openLive(main: SupportFragment, device: DeviceBean): FragmentLiveV2 {
        val live = FragmentLiveV2().apply { deviceBean = device }
        main.start(live)
        ShadowLooper.idleMainLooper()
        val view = live.requireView().findViewById<SurfaceView>(R.id.video_player)
        // The fake holder has no real surface. The delegate below hands the player a Surface made
        // from a SurfaceTexture, with every other call passed on to the holder.
        val holder = shadowOf(view).fakeSurfaceHolder
        val surface = Surface(SurfaceTexture(0))
        val created = object : SurfaceHolder by holder {
            override fun getSurface() = surface
        }
        // Calling surfaceCreated on every registered callback plays the part of the system
        // announcing the surface.
        holder.callbacks.toList().forEach { it.surfaceCreated(created) }
        return live
    }

    /**
     * Gives "" for a hidden view, so the tests compare only text that the user can see.
     */
    private fun text(f: Fragment, id: Int) = f.view!!.findViewById<TextView>(id).let { if (visible(it)) it.text.toString() else "" }

    @Test
    fun theLiveVideoOfADevicePlays() {
        val main = mainScreen()
        val live = openLive(main, device("HUB-0003"))

        // The bottom bar shows once playback starts. By then loading, the clue and the message
        // must all be gone.
        waitFor { visible(live.requireView().findViewById(R.id.ll_bottom)) }
        assertFalse(visible(live.requireView().findViewById(R.id.pb_loading)))
        assertFalse(visible(live.requireView().findViewById(R.id.iv_Clue)))
        assertEquals("", text(live, R.id.tv_msg))
    }

    @Test
    fun aPhotoTakenFromTheLiveVideoIsTheNewestInTheAlbums() {
        val main = mainScreen()
        val live = openLive(main, device("HUB-0003"))
        waitFor { visible(live.requireView().findViewById(R.id.ll_bottom)) }

        live.requireView().findViewById<View>(R.id.iv_take_photo).performClick()

        // The exact toast text marks the snapshot as stored.
        waitFor { ShadowToast.getTextOfLatestToast() == "已完成，左下角可查看" }
        val latest = CloudApiClient.instance.api.getLatestDataPoint("HUB-0003", "photo").execute().body()!!
        // The newest photo data point must now be the snapshot file.
        assertTrue(DeviceHelper.convertValue(latest.data!!, PhotoBean::class.java).image.endsWith("/media/snapshot.png"))
        // After the snapshot the message shows this resume text, and the clue is visible again.
        assertEquals("继续播放", text(live, R.id.tv_msg))
        assertTrue(visible(live.requireView().findViewById(R.id.iv_Clue)))

        live.requireView().findViewById<View>(R.id.iv_photo).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(top(main) is FragmentDeviceAlbums)
    }

    @Test
    fun theLiveVideoOfAnOfflineDeviceFailsToWakeAndCanBeRetried() {
        // ITL-0004 is reached as bob, and waking it fails.
        val main = mainScreen("bob")
        val live = openLive(main, device("ITL-0004"))
        waitFor { text(live, R.id.tv_msg) == "唤醒设备失败" }
        assertTrue(visible(live.requireView().findViewById(R.id.iv_Clue)))

        // Tapping the clue retries. The same failure text must come back, with the bottom bar
        // still hidden.
        live.requireView().findViewById<View>(R.id.iv_Clue).performClick()
        ShadowLooper.idleMainLooper()
        waitFor { text(live, R.id.tv_msg) == "唤醒设备失败" }
        assertFalse(visible(live.requireView().findViewById(R.id.ll_bottom)))
    }

    @Test
    fun fullScreenHidesTheTopBarUntilBackIsPressed() {
        val main = mainScreen()
        val live = openLive(main, device("HUB-0003"))
        waitFor { visible(live.requireView().findViewById(R.id.ll_bottom)) }

        live.requireView().findViewById<View>(R.id.iv_full_screen).performClick()
        // Full screen hides fl_top and shows ll_top instead.
        assertFalse(visible(live.requireView().findViewById(R.id.fl_top)))
        assertTrue(visible(live.requireView().findViewById(R.id.ll_top)))

        // Back leaves full screen instead of popping the live screen, so the live screen stays on
        // top with the bars restored.
        live.requireActivity().onBackPressed()
        ShadowLooper.idleMainLooper()
        assertTrue(top(main) === live)
        assertTrue(visible(live.requireView().findViewById(R.id.fl_top)))
        assertFalse(visible(live.requireView().findViewById(R.id.ll_top)))
    }

    @Test
    fun liveDataFramesAreHandedOnFromTheirJsonOnceEach() {
        // Port 0 lets the system pick a free port, and the loopback address keeps the socket
        // local.
        val stream = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        val frame = "\u0000\u0001hdr{\n\t\"data\": {\"0\": 24.6}}".toByteArray()
        // Sends a chunk without the marker, then the same frame twice, 200 ms apart, and then
        // closes the connection.
        Thread {
            stream.accept().use { s ->
                for (bytes in listOf("no marker here".toByteArray(), frame, frame)) {
                    s.getOutputStream().write(bytes)
                    s.getOutputStream().flush()
                    Thread.sleep(200)
                }
            }
        }.start()
        // A blocking queue lets the test wait for data delivered on the stream's own thread.
        val heard = LinkedBlockingQueue<String>()
        val live = LiveRtsp.getInstance()
        live.setLiveCallback(object : ILiveCallback {
            override fun onReceived(data: String) { heard.add(data) }
            override fun onLiveError() { heard.add("error") }
        })

        live.prepare("rtsp://127.0.0.1:${stream.localPort}/HUB-0003")

        // The first chunk yields nothing. The frame is delivered as its JSON part only, with the
        // leading bytes left off.
        assertEquals("{\n\t\"data\": {\"0\": 24.6}}", heard.poll(5, TimeUnit.SECONDS))
        // The same frame again and the end of the stream: the end is an error, the repeat is dropped.
        assertEquals("error", heard.poll(5, TimeUnit.SECONDS))
        // Stops the stream and frees the port so later tests start clean.
        live.stopLive()
        stream.close()
    }

    @Test
    fun theStreamServersAnswersGiveTheLiveUrlOnceAndReportTheirCodes() {
        val codes = mutableListOf<Int>()
        val urls = mutableListOf<String>()
        val client = WebSocketClient("CAM-1", "GW-1").apply {
            callback = object : StatusListener {
                override fun onMessage(message: String) { urls.add(message) }
                override fun onStatusCode(code: Int) { codes.add(code) }
            }
        }
        // Wraps the answer as Base64 in a body field, the form that handleResponse reads.
        fun body(json: String) = JsonUtil.gson.toJson(mapOf("body" to Base64.encodeToString(json.toByteArray(), Base64.NO_WRAP)))

        client.handleResponse(body("""{"code":0,"status":"playing","url":"rtmp://127.0.0.1/live/CAM-1"}"""))
        client.handleResponse(body("""{"code":0,"status":"playing","url":"rtmp://127.0.0.1/live/CAM-1"}"""))
        client.handleResponse(body("""{"code":10001,"status":"playing","url":""}"""))

        // Two identical playing answers give the url only once. The second is reported as code 2,
        // and the non-zero code 10001 is reported as it is, with no url.
        assertEquals(listOf("rtmp://127.0.0.1/live/CAM-1"), urls)
        assertEquals(listOf(2, 10001), codes)
    }
}
