/*
 * Plays a device's live video: a WebSocketClient built from the device id and its first gateway id
 * is asked to connect, hands the stream URL back through onMessage, and that URL is fed into the
 * texture-view player. Player callbacks and client status codes both go through onStatusCode and
 * the isPlaying/needReconnect flags to drive the overlay (spinner, hint icon, message).
 * needReconnect makes the next URL reload the existing player instead of preparing a new source,
 * and onResume reconnects after an error or onStop. Full-screen mode swaps orientation, system UI
 * flags and which control bar is shown.
 */
package com.ralranix.iot.dm.app.device.live

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.ksyun.media.player.IMediaPlayer
import com.ksyun.media.player.KSYMediaPlayer
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import app.player.stream.StatusListener
import app.player.stream.StreamClient
import app.player.stream.WebSocketClient
import kotlinx.android.synthetic.main.fragment_live.*

class FragmentLive : BaseBackFragment(), StatusListener {
    // Must be set before the view is created, since onViewCreated reads its name and gateways; an
    // unset lateinit throws there.
    lateinit var deviceBean: DeviceBean
    private lateinit var liveController: StreamClient

    // Set true only once the first frame renders and false on a player error; in portrait a tap
    // toggles the bottom bar only while this is true.
    private var isPlaying = false
    private var isFullScreen = false
    private var videoWidth = 0
    private var videoHeight = 0
    // Set by a player error or status -4/10001 and cleared when rendering starts; it selects
    // reload over setDataSource in onMessage and triggers a reconnect in onResume.
    private var needReconnect = false
    // Set in onStop so the next onResume restarts the connection.
    private var wasStopped = false

    private val onPreparedListener = object : IMediaPlayer.OnPreparedListener {
        override fun onPrepared(mp: IMediaPlayer?) {
            ll_bottom.visibility = View.VISIBLE
        }
    }

    private val onInfoListener = object : IMediaPlayer.OnInfoListener {
        override fun onInfo(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
            // Only the first-rendered-frame event starts playback; every other info event is
            // ignored.
            if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START)
                startPlayback()
            return false
        }

    }

    private val onVideoSizeChangedListener = object : IMediaPlayer.OnVideoSizeChangedListener {
        override fun onVideoSizeChanged(
            mp: IMediaPlayer?,
            width: Int,
            height: Int,
            sar_num: Int,
            sar_den: Int
        ) {
            // Size changes are ignored until startPlayback has recorded a nonzero size; e.g.
            // recorded 1280x720 then an event with 640x360 stores the player's new size and
            // switches scaling mode.
            if (videoWidth > 0 && videoHeight > 0) {
                if (width != videoWidth || height != videoHeight) {
                    videoWidth = mp!!.videoWidth
                    videoHeight = mp!!.videoHeight
                    ksy_textureview.setVideoScalingMode(2)
                }
            }
        }

    }

    private val onErrorListener = object : IMediaPlayer.OnErrorListener {
        override fun onError(mp: IMediaPlayer?, what: Int, extra: Int): Boolean {
            needReconnect = true
            isPlaying = false

            // Routes player errors through the same path as a client network failure: the client
            // stream is stopped and the network-failure message is shown.
            onStatusCode(-4)

            return false
        }

    }

    private fun initPlayer() {
        ksy_textureview.setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE)
        ksy_textureview.setVideoScalingMode(1)
        ksy_textureview.keepScreenOn = true
        ksy_textureview.setScreenOnWhilePlaying(true)
        ksy_textureview.setOnPreparedListener(onPreparedListener)
        ksy_textureview.setOnErrorListener(onErrorListener)
        ksy_textureview.setOnInfoListener(onInfoListener)
        ksy_textureview.setOnVideoSizeChangedListener(onVideoSizeChangedListener)
        ksy_textureview.setTimeout(5, 30)

        // Each tap on the video toggles the overlay controls
        var isHideControl = false
        // The flag flips on every ACTION_DOWN, even when no bar changes, and is applied on
        // ACTION_UP; returning true consumes all touches on the video.
        ksy_textureview.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                    isHideControl = isHideControl.not()
                } else if (event.actionMasked == MotionEvent.ACTION_UP) {
                    if (isFullScreen) {
                        ll_top.visibility = if (isHideControl) View.GONE else View.VISIBLE
                    } else if (isPlaying) {
                        ll_bottom.visibility = if (isHideControl) View.GONE else View.VISIBLE
                    }
                }
                return true
            }

        })
    }

    // Records the video size that the size-change listener compares against, and resets scaling
    // mode before starting.
    private fun startPlayback() {
        needReconnect = false
        isPlaying = true
        ll_msg.visibility = View.GONE
        videoWidth = ksy_textureview.videoWidth
        videoHeight = ksy_textureview.videoHeight
        ksy_textureview.setVideoScalingMode(1)
        ksy_textureview.start()
    }

    private fun initLiveController() {
        // liveController is assigned only when the device has at least one gateway; without one,
        // the later startConnection and stopStreaming calls are skipped.
        deviceBean.gateways?.let { gateways ->
            if (gateways.isNotEmpty()) {
                liveController = WebSocketClient(deviceBean.id, gateways[0].id).apply {
                    callback = this@FragmentLive
                }
            }
        }
    }

    // Reverses enterFullScreen: portrait orientation, translucent status cleared, bottom bar and
    // top frame back.
    private fun exitFullScreen() {
        ll_bottom.visibility = View.VISIBLE
        fl_top.visibility = View.VISIBLE
        ll_top.visibility = View.GONE

        activity!!.window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        (activity!! as AppCompatActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        ksy_textureview.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE

        isFullScreen = false
    }

    override fun onDestroy() {
        super.onDestroy()

        // The client only exists when the device had a gateway, so the isInitialized check guards
        // each call to it.
        if (::liveController.isInitialized)
            liveController.stopStreaming()
        // The ?. skips the player when the synthetic view lookup returns null.
        ksy_textureview?.stop()
        ksy_textureview?.release()
    }

    override fun onPause() {
        super.onPause()
        ksy_textureview.runInBackground(true)
    }

    override fun onResume() {
        super.onResume()
        ksy_textureview.runInForeground()

        // Reconnects only after an error or a stop; the spinner and hint show until a new status
        // or URL arrives.
        if ((needReconnect || wasStopped) && ::liveController.isInitialized) {
            liveController.startConnection()
            wasStopped = false

            pb_loading.visibility = View.VISIBLE
            iv_Clue.visibility = View.VISIBLE
            tv_msg.text = ""
        }
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
        if (::liveController.isInitialized)
            liveController.stopStreaming()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tv_name.text = if (TextUtils.isEmpty(deviceBean.name)) "--" else deviceBean.name

        initPlayer()
        initLiveController()

        val gateways = deviceBean.gateways
        // When the first gateway reports a sim_balance under the threshold, a yes/no dialog gates
        // the connection: confirm connects, cancel closes the fragment. Otherwise the client, if
        // any, connects at once.
        if (!gateways.isNullOrEmpty() && gateways[0].sim_balance != null && (gateways[0].sim_balance as Double) < 204800) {
            DialogYesNo().apply {
                setMsg(this@FragmentLive.getString(R.string.buy_desc))

                setOnConfirm {
                    liveController.startConnection()
                }

                setOnCancel {
                    pop()
                }
            }.show(childFragmentManager, "YesNo")
        } else if (::liveController.isInitialized)
            liveController.startConnection()

        ib_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Releases the player and stops the client stream before popping, so leaving via
                // this button stops playback.
                ksy_textureview?.release()

                if (::liveController.isInitialized)
                    liveController.stopStreaming()

                pop()
            }

        })

        iv_full_screen.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                enterFullScreen()
            }

        })

        tv_name.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                exitFullScreen()
            }

        })
    }

    // Hides the bottom bar and top frame, shows the top bar, switches to sensor landscape and
    // sticky immersive mode.
    private fun enterFullScreen() {
        ll_bottom.visibility = View.GONE
        fl_top.visibility = View.GONE
        ll_top.visibility = View.VISIBLE

        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        (activity!! as AppCompatActivity).requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        ksy_textureview.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        isFullScreen = true
    }

    override fun getTitle(): String = getString(R.string.Live)

    override fun getLayoutId(): Int = R.layout.fragment_live

    // In full screen, back only leaves full screen and consumes the event; otherwise the player is
    // released before normal back handling.
    override fun onBackPressedSupport(): Boolean {
        if (isFullScreen) {
            exitFullScreen()
            return true
        } else {
            ksy_textureview?.release()

            return super.onBackPressedSupport()
        }
    }

    // Called by the client with the stream URL. After an error the existing player reloads it; the
    // first time the source is set and prepared asynchronously, with rendering then reported via
    // onInfo. Exceptions are only printed, so a failed load leaves the overlay unchanged.
    override fun onMessage(url: String) {
        try {
            if (needReconnect)
                ksy_textureview.reload(url, false)
            else {
                ksy_textureview.setDataSource(url)
                ksy_textureview.prepareAsync()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStatusCode(code: Int) {
        // Codes -4 and 10001 stop the client stream and mark a reconnect before the UI is updated.
        if (code == -4 || code == 10001) {
            needReconnect = true

            liveController.stopStreaming()
        }

        // UI changes are posted to the main thread, since status codes may arrive from the client
        // off it; nothing is shown if there is no activity or the fragment is detached.
        activity?.runOnUiThread(object : Runnable {
            override fun run() {
                if (!isAdded)
                    return

                ll_msg.visibility = View.VISIBLE
                // Codes 1..10000 mean work in progress and show the spinner; all others show the
                // hint icon. E.g. 2 shows the spinner with Loading_Livestream, while -4 shows the
                // icon with the network-failure text.
                if (code in 1..10000) {
                    pb_loading.visibility = View.VISIBLE
                    iv_Clue.visibility = View.GONE
                } else {
                    pb_loading.visibility = View.GONE
                    iv_Clue.visibility = View.VISIBLE
                }

                tv_msg.text = getErrorMessage(code)
            }
        })
    }

    // Any code not listed, such as 10001, falls through to the Insufficient_flow message.
    private fun getErrorMessage(code: Int): String = when (code) {
        1 -> getString(R.string.Initiating_Device)
        -1 -> getString(R.string.Initiating_Device_failed)
        0 -> getString(R.string.Livestream_Not_Available)
        2 -> getString(R.string.Loading_Livestream)
        -4 -> getString(R.string.login_error_network_fail)
        else -> getString(R.string.Insufficient_flow)
    }
}
