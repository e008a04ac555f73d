/*
 * Plays a device's live video stream on a SurfaceView and keeps a small preview of the device's
 * latest photo. When the surface is created, `request` fetches a live URL off the main thread and
 * hands it with the surface to `VideoPlayer`. Player callbacks and request failures go through
 * `updatePlaybackState`, which turns an integer state into the spinner, retry icon, message and
 * bottom bar. For device owners, a coroutine polls the newest photo once a second into
 * `lastPhotoLiveData`, and Glide shows it. `toggleFullScreen` swaps between a 200dp portrait
 * player and a landscape player that fills the screen.
 */
package com.ralranix.iot.dm.app.device.live

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import app.device.DeviceHelper
import app.player.PanelCallbacks
import app.player.VideoPlayer
import com.ralranix.iot.dm.app.data.net.request.ReqControllersStateBody
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.PhotoBean
import com.ralranix.iot.dm.app.device.album.FragmentDeviceAlbums
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.net.api.exception.HttpStatusException
import app.util.AppUtils
import app.util.ResourceFormatter
import app.util.ToastUtil
import kotlinx.android.synthetic.main.fragment_live_v2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentLiveV2 : BaseBackFragment() {
    override fun getLayoutId(): Int {
        return com.ralranix.iot.dm.app.R.layout.fragment_live_v2
    }

    /**
     * In full screen, Back only leaves full screen and reports the event as handled; otherwise the
     * base class decides.
     */
    override fun onBackPressedSupport(): Boolean {
        if (fullScreen) {
            toggleFullScreen()
            return true
        }
        return super.onBackPressedSupport()
    }

    override fun getTitle(): String {
        return getString(R.string.Live)
    }

    private val player = VideoPlayer()

    /**
     * Must be assigned before the view is created, because `onViewCreated` reads it at once for
     * the name label and listeners.
     */
    lateinit var deviceBean: DeviceBean

    /**
     * Read before it is flipped by `updateSystemUiVisibility`, and also read by
     * `updatePlaybackState` and `showPhotoEntryIfSupported` to keep the bottom bar and photo entry
     * hidden in landscape.
     */
    private var fullScreen = false
    override fun onPause() {
        super.onPause()

        // Playback stops whenever the fragment pauses; it resumes only through a new `request`,
        // from the surface callback or the retry icon.
        player.release()

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initPlayerListener()

        video_player.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                // Kept so the retry icon can call `request` again without waiting for a new
                // surface.
                this@FragmentLiveV2.surface = holder.surface
                request(holder.surface)


            }

            override fun surfaceChanged(
                holder: SurfaceHolder, format: Int, width: Int, height: Int
            ) {

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                player.release()

            }
        })


        iv_full_screen.setOnClickListener {
            toggleFullScreen()
        }


        tv_name.let {
            it.text = deviceBean.name
            it.setOnClickListener {
                toggleFullScreen()
            }
        }


        iv_Clue.setOnClickListener {
            // Before the first `surfaceCreated` the stored surface is null and the click does
            // nothing.
            surface?.let {
                request(it)
            }

        }


        iv_photo.setOnClickListener {
            // Uses the creation time of the device's "photo" datapoint, or 0 when the device has
            // no such datapoint, to position the album.
            val time = DeviceHelper.findAbstractData(
                deviceBean.datapoints,
                "photo",
                PhotoBean::class.java
            )?.created_at ?: 0L


            val fragment = FragmentDeviceAlbums().apply {
                setTime(time)
                setDevice(deviceBean)
                setCamera(false)
            }


            start(fragment)


        }


        iv_take_photo.setOnClickListener {
            takePhoto()
        }


        loadLastPhoto()
    }

    private fun initPlayerListener() {
        player.setListener(object : PanelCallbacks {
            override fun onOpen() {
                Log.i("IJK", "onError====")
            }

            override fun onClose() {
                Log.i("IJK", "onInfo====")
            }

            override fun onRetry() {
                // Retry maps to state -1, which shows the pause icon and its message over the
                // video.
                updatePlaybackState(-1)

            }

            override fun onCancel() {
                Log.i("IJK", "onVideoSizeChanged====")
            }

            override fun onFinish() {
                Log.i("IJK", "onPrepared====")

                // State 1 hides the spinner, icon and message and shows the bottom bar unless in
                // full screen.
                updatePlaybackState(1)
                showPhotoEntryIfSupported()
            }
        })
    }

    // Only the owner of an IFC16S or IFC13S sees the photo entry, and not in full screen
    private fun showPhotoEntryIfSupported() {
        val data = deviceBean.type
        // The model is resolved from the type and raw model together, so the check below compares
        // the resolved name.
        val model = DeviceHelper.getModelName(data, deviceBean.model)

        if (deviceBean.isOwnerOnly && !fullScreen) {
            if (model == "IFC16S" || model == "IFC13S")
                fl_photo.visibility = View.VISIBLE

        }
    }

    private fun loadLastPhoto() {
        if (deviceBean.isOwnerOnly) {
            val formatter = ResourceFormatter.instance
            val options = RequestOptions()
                .placeholder(ColorDrawable(formatter.getColor(R.color.backgroundColor)))
                .error(ColorDrawable(formatter.getColor(R.color.backgroundColor)))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
            // Registered on the view lifecycle, so updates stop when the view is destroyed even
            // though polling runs until `isAdded` turns false.
            lastPhotoLiveData.observe(viewLifecycleOwner, Observer { url ->
                if (url == currentPhotoUrl) {
                    return@Observer
                }
                currentPhotoUrl = url


                Glide.with(requireContext()).load(url).apply(options)
                    .into(iv_photo)
            })


            GlobalScope.launch(Dispatchers.Main) {
                try {
                    kotlinx.coroutines.withContext(Dispatchers.IO) {

                        // Polls the latest photo once a second while the fragment is attached
                        while (this@FragmentLiveV2.isAdded) {
                            // This inner catch keeps one failed request or bad payload from ending
                            // the loop; the outer catch only sees errors outside it.
                            try {
                            val response = CloudApiClient.instance.api.getLatestDataPoint(
                                deviceId = deviceBean.id,
                                name = "photo"
                            ).execute()
                            response.body()?.data?.let {
                                val data = DeviceHelper.convertValue(
                                    it,
                                    PhotoBean::class.java
                                )

                                // Appends an image resize query to the URL, so the preview asks
                                // for a smaller image. `postValue` is used because this runs on an
                                // IO thread.
                                lastPhotoLiveData.postValue(data.image + "?x-oss-process=image/resize,w_500")


                            }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            SystemClock.sleep(1000)
                        }

                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private fun updateSystemUiVisibility() {
        (requireActivity() as AppCompatActivity).supportActionBar?.let {
            it.setShowHideAnimationEnabled(false)

            // Called before `fullScreen` is flipped, so the checks test the old value: going into
            // full screen hides the action bar and sets FLAG_FULLSCREEN, and leaving it does the
            // opposite.
            if (fullScreen) {
                it.show()
            } else {
                it.hide()
            }
        }

        (requireActivity() as AppCompatActivity).window.let {
            if (!fullScreen) {
                it.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
                )
            } else {
                it.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }

    }

    private fun toggleFullScreen() {
        updateSystemUiVisibility()

        // Both branches set the flag first, then orientation, then layout. The photo entry is
        // shown again on exit based on ownership alone.
        if (fullScreen) {
            fullScreen = false
            (requireActivity() as AppCompatActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT


            fl_top.visibility = View.VISIBLE
            // The portrait player is 200dp high, full width and centred, with the top bar
            // (`fl_top`) shown above it.
            val params = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.instance.dp2px(
                    200
                )
            )
            params.gravity = Gravity.CENTER
            fl_player.layoutParams = params

            ll_bottom.visibility = View.VISIBLE
            ll_top.visibility = View.GONE
            fl_photo.visibility =
                if (deviceBean.isOwnerOnly) View.VISIBLE else View.GONE
        } else {
            fullScreen = true
            (activity as AppCompatActivity).requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE


            fl_top.visibility = View.GONE
            // In landscape the player fills its parent, and only the overlay top row (`ll_top`)
            // stays visible.
            fl_player.layoutParams =
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                )

            ll_top.visibility = View.VISIBLE
            ll_bottom.visibility = View.GONE
            fl_photo.visibility = View.GONE
        }


    }

    private fun takePhoto() {


        // Runs on Main so the loading dialog and toast are shown from the UI thread; only the
        // network call moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    // Sends a single controller entry setting "fc_camera" to 0, wrapped in a
                    // one-element list.
                    val map = mapOf("fc_camera" to 0)
                    CloudApiClient.instance.api.setControllersState(
                        deviceId = deviceBean.id,
                        body = ReqControllersStateBody(listOf(map))
                    ).execute()
                }
                dismissLoading()
                ToastUtil.showToast("已完成，左下角可查看", true)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }


            // Runs after both success and failure, so the overlay always ends in state -1 (pause
            // icon and message).
            updatePlaybackState(-1)


        }
    }

    /**
     * States: 0 = connecting (spinner and message), 1 = playing (bottom bar), -1 = paused or
     * retry, -2 = HTTP status failure, -3 = any other failure. Example: -3 hides the spinner,
     * shows `iv_Clue` with the clue icon, shows its message, and hides the bottom bar.
     */
    private fun updatePlaybackState(state: Int) {
        // Guards against callbacks or coroutines that finish after the fragment is detached, when
        // touching the synthetic views would fail.
        if (this@FragmentLiveV2.isAdded) {
            pb_loading.visibility =
                if (state == 0) View.VISIBLE else View.GONE

            iv_Clue.let {
                it.visibility = if (state < 0) View.VISIBLE else View.GONE

                val resource = when (state) {
                    -3, -2 -> {
                        R.mipmap.live_icon_clue
                    }
                    -1 -> {
                        R.drawable.live_icon_pause
                    }
                    else -> 0
                }
                it.setImageResource(resource)
            }

            tv_msg.let {
                it.text = when (state) {
                    -2 -> {
                        "唤醒设备失败"
                    }
                    -3 -> {
                        "网络连接失败"
                    }
                    0 -> {
                        "唤醒设备..."
                    }
                    -1 -> {
                        "继续播放"
                    }
                    else -> ""
                }
                // Hides the message view for states with no text, which covers 1 and any other
                // value.
                it.visibility = if (TextUtils.isEmpty(it.text)) View.GONE else View.VISIBLE
            }

            ll_bottom.visibility =
                if (state == 1 && !fullScreen) View.VISIBLE else View.GONE
        }
    }

    private var surface: Surface? = null

    private fun request(surface: Surface) {
        // Launched on `GlobalScope`, so it is not cancelled with the fragment;
        // `updatePlaybackState` checks `isAdded` to cope with that.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                updatePlaybackState(0)
                val result = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.getLiveUrl(
                        deviceBean.id
                    ).execute().body()!!
                }
                player.play(surface, result.live_url)
            } catch (e: Throwable) {
                e.printStackTrace()

                updatePlaybackState(
                    if (e is HttpStatusException) -2 else -3
                )
            }
        }
    }

    /**
     * Starts as an empty string, so the first posted URL always differs and is loaded.
     */
    private var currentPhotoUrl: String? = ""
    private val lastPhotoLiveData = MutableLiveData<String>()
}
