/*
 * Plays a device's live video in a KSYTextureView, shows a status overlay, and offers capture,
 * album and fullscreen controls. Startup runs in onLazyInitView: it may first ask for confirmation
 * through a dialog when the first gateway's SIM balance is low. requestLiveUrl then fetches a
 * stream URL on an IO thread, and playUrl either prepares the player or reloads it. Player
 * callbacks update the overlay through updateStatus and retry through requestLiveUrl, and they
 * share retryCount, liveUrl and the fullscreen flag. For owner-only devices, a background loop
 * fetches the latest photo once per second and passes it to the thumbnail through a LiveData.
 */
package com.ralranix.iot.dm.app.device.live

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Observer
import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.SystemClock
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.AppCompatImageButton
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.ksyun.media.player.IMediaPlayer
import com.ksyun.media.player.KSYMediaPlayer
import com.ksyun.media.player.KSYTextureView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.DialogYesNo
import com.ralranix.iot.dm.app.data.net.request.ReqControllersStateBody
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.PhotoBean
import com.ralranix.iot.dm.app.device.album.FragmentDeviceAlbums
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.ResourceFormatter
import app.util.ToastUtil

import com.google.android.gms.common.api.ApiException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentHttpLive : BaseBackFragment() {

    /**
     * Must be assigned before the view is created, because onViewCreated and the startup path read
     * it directly.
     */
    lateinit var deviceBean: DeviceBean

    /**
     * Counts retries after player errors since the last time the first frame rendered; the info
     * listener resets it to 0.
     */
    private var retryCount = 0
    private var fullscreen = false
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Holds the URL last passed to playUrl without error. While it is empty, playUrl prepares a
     * new source; once set, later URLs go through reload.
     */
    private var liveUrl = ""
    /**
     * Carries thumbnail URLs from the background polling loop to the main thread; postValue is
     * used because the loop runs on an IO thread.
     */
    private val photoLiveData = MutableLiveData<String>()
    /**
     * Starts as an empty string, so the first URL that is posted always differs from it and is
     * loaded.
     */
    private var lastPhotoUrl: String? = ""

    override fun getTitle(): String {
        return getString(R.string.Live)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_live
    }

    /**
     * 视频准备播放完成
     */
    private val mOnPreparedListener = IMediaPlayer.OnPreparedListener {
        // Once preparation finishes, shows the bottom control bar and starts playback.
        Log.d("TAG", "mOnPreparedListener-----")
        requireView().findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.VISIBLE
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setVideoScalingMode(1)
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).start()
    }

    /**
     * 视频宽高变化时记录视频尺寸
     */
    private val mOnVideoSizeChangedListener = IMediaPlayer.OnVideoSizeChangedListener { mp, width, height, sarNum, sarDen ->
        if (width > 0 && height > 0) {
            // Keeps only positive sizes, and writes the fields only when either dimension changes.
            if (width != videoWidth || height != videoHeight) {
                videoWidth = width
                videoHeight = height
            }
        }

    }

    /**
     * The what codes are matched against the values named in the log lines. Only code 3 (render
     * start) resets the retry budget and may show the album button. Returning false leaves the
     * event to the player's default handling.
     */
    private val mOnInfoListener = IMediaPlayer.OnInfoListener { mp, what, extra ->
        when (what) {
            3 -> {
                Log.d("TAG", "渲染视频")
                updateStatus(1)
                // Resetting here makes the retry limit apply per stretch of failures, not per
                // fragment lifetime.
                retryCount = 0
                showPhotoButton()
            }

            10002 -> {
                Log.d("TAG", "开始播放音频")
            }

            701 -> {
                Log.d("TAG", "开始缓冲数据")
            }

            702 -> {
                Log.d("TAG", "缓冲数据over")
            }

            50001 -> {
                Log.d("TAG", "reload成功")
                updateStatus(1)
            }

            40020 -> {
                Log.d("TAG", "请调用reload接口")
            }
        }
        return@OnInfoListener false
    }

    /**
     * With retryCount starting at 0, errors at counts 0, 1, 2 and 3 each request a fresh URL, so
     * there are four retries. The fifth error changes the status to -2 only when what is -10004;
     * any other code leaves the overlay as it is.
     */
    private val mOnErrorListener = IMediaPlayer.OnErrorListener { mp, what, extra ->
        Log.e("TAG", "error-->$what")
        if (retryCount <= 3) {
            requestLiveUrl()
            retryCount++
        } else if (what == -10004) {
            updateStatus(-2)
        }
        return@OnErrorListener false
    }


    /**
     * Maps a status code onto the overlay. 0 shows only the spinner. Negative values show the icon
     * and message. -5 is the only value that enables the icon. For example, updateStatus(-2) hides
     * the spinner and shows a disabled clue icon with the device-start failure text. A positive
     * value such as 1 hides all three, but ll_msg itself stays visible.
     */
    fun updateStatus(status: Int) {
        Log.i("CYC", "status =" + status)
        requireView().findViewById<LinearLayout>(R.id.ll_msg).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_loading).visibility = if (status == 0) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.iv_Clue).visibility = if (status < 0) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_msg).visibility = if (status < 0) View.VISIBLE else View.GONE
        requireView().findViewById<ImageView>(R.id.iv_Clue).isEnabled = status == -5
        requireView().findViewById<ImageView>(R.id.iv_Clue).setImageResource(getStatusIcon(status))
        requireView().findViewById<TextView>(R.id.tv_msg).text = getStatusText(status)
    }

    /**
     * Only -5 gets the pause icon; every other status, including non-negative ones, gets the clue
     * icon.
     */
    fun getStatusIcon(status: Int): Int {
        return when (status) {
            -5 -> R.drawable.live_icon_pause
            else -> R.mipmap.live_icon_clue
        }
    }

    /**
     * Status 0 and positive values also fall through to the generic live error text, which is set
     * even though the text view is hidden for them.
     */
    private fun getStatusText(status: Int): String {
        return when (status) {
            -2 -> getString(R.string.Initiating_Device_failed)
            -1 -> getString(R.string.login_error_network_fail)
            -5 -> "继续播放"
            else -> getString(R.string.live_error)
        }
    }

    /**
     * Hides the portrait chrome (bottom bar, top frame, album button) and shows the fullscreen top
     * bar. It then locks the activity to sensor landscape and sets immersive flags on the texture
     * view. The fullscreen flag set at the end changes how touches and back presses are handled.
     */
    private fun enterFullscreen() {
        requireView().findViewById<LinearLayout>(R.id.ll_bottom).visibility = View.GONE
        requireView().findViewById<FrameLayout>(R.id.fl_top).visibility = View.GONE
        // 进入全屏模式
        requireView().findViewById<LinearLayout>(R.id.ll_top).visibility = View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.fl_photo).visibility = View.GONE
        requireActivity().window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        requireActivity().let { it as AppCompatActivity }.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        fullscreen = true
    }

    private fun setupClickListeners() {

        // Releases the player before popping so the stream is not left running in the background.
        requireView().findViewById<AppCompatImageButton>(R.id.ib_back).setOnClickListener {
            requireView().findViewById<KSYTextureView>(R.id.ksy_textureview)?.release()
            pop()
        }

        requireView().findViewById<ImageView>(R.id.iv_full_screen).setOnClickListener {
            enterFullscreen()
        }

        // Falls back to "--" when the device name is null or empty.
        requireView().findViewById<TextView>(R.id.tv_name).text = if (TextUtils.isEmpty(deviceBean.name)) "--" else deviceBean.name

        // In fullscreen the device name sits in the top bar, and tapping it returns to portrait.
        requireView().findViewById<TextView>(R.id.tv_name).setOnClickListener {
            exitFullscreen()
        }

        // Replays the current liveUrl; because liveUrl is already set here, playUrl reloads rather
        // than preparing again.
        requireView().findViewById<ImageView>(R.id.iv_Clue).setOnClickListener {
            playUrl(liveUrl)
            updateStatus(1)
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_photo).setOnClickListener {
            // Opens the album at the created_at time of the device's photo datapoint, or at 0 when
            // no such datapoint is found.
            val abstractData = DeviceHelper.findAbstractData(deviceBean.datapoints, "photo", PhotoBean::class.java)
            val createdAt = abstractData?.created_at ?: 0L
            FragmentDeviceAlbums().apply {
                setTime(createdAt)
                setDevice(this@FragmentHttpLive.deviceBean)
                setCamera(false)
            }.also {
                start(it)
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_take_photo).setOnClickListener {
            takePhoto()
        }
    }

    /**
     * Sends a controller state of fc_camera = 0 on an IO thread and blocks on the call. It then
     * clears the loading indicator on the main thread on both paths. Failures are routed to
     * ErrorMessages rather than thrown.
     */
    private fun takePhoto() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                showLoading()
                withContext(Dispatchers.IO) {
                    val map = mapOf<String, Number>("fc_camera" to 0)
                    val body = ReqControllersStateBody(listOf(map))
                    CloudApiClient.instance.getApi().setControllersState(deviceBean.id, body).execute()
                }
                dismissLoading()
                ToastUtil.showToast("拍摄成功")
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
            // This runs on success and on failure, so after every capture the icon is set to the
            // -5 "continue playing" state while the view still exists.
            if (view != null) updateStatus(-5)
        }

    }


    /**
     * The album shortcut needs all three conditions: an owner-only device, portrait mode, and the
     * model name IFC16S. It is evaluated each time rendering starts.
     */
    private fun showPhotoButton() {
        //相册按钮   owner_only
        if (deviceBean.isOwnerOnly && !fullscreen) {
            val deviceType = DeviceHelper.getModelName(deviceBean.type, deviceBean.model)
            if (deviceType == "IFC16S") {
                requireView().findViewById<FrameLayout>(R.id.fl_photo).visibility = View.VISIBLE
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupPlayer() {
        // Every listener is registered here, before any URL is requested, so the first prepare and
        // error events from requestLiveUrl are already handled.
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setDecodeMode(KSYMediaPlayer.KSYDecodeMode.KSY_DECODE_MODE_HARDWARE)
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setVideoScalingMode(1)
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).keepScreenOn = true
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setScreenOnWhilePlaying(true)
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setTimeout(25, 10)
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setOnPreparedListener(mOnPreparedListener)
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setOnErrorListener(mOnErrorListener)
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setOnInfoListener(mOnInfoListener)
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setOnVideoSizeChangedListener(mOnVideoSizeChangedListener)

        // 按下时切换控件显隐状态，抬起时应用
        var toggle = true
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setOnTouchListener { v, event ->
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    toggle = !toggle
                }
                MotionEvent.ACTION_UP -> {
                    if (fullscreen) {
                        requireView().findViewById<LinearLayout>(R.id.ll_top).visibility = if (toggle) View.VISIBLE else
                            View.GONE
                    } else {
                        // In portrait, the bottom bar is only toggled while the player's state is
                        // 3.
                        if (requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).mCurrentState == 3) {
                            requireView().findViewById<LinearLayout>(R.id.ll_bottom).visibility = if (toggle) View.VISIBLE else
                                View.GONE
                        }
                    }
                }
            }
            // Returning true consumes the whole gesture, so the texture view receives no further
            // click handling.
            true
        }
    }

    /**
     * Runs only for owner-only devices. The observer is bound to the view lifecycle, so deliveries
     * stop once the view is destroyed. Comparing against lastPhotoUrl skips reloading when the
     * same URL is posted again.
     */
    private fun loadLastPhoto() {
        if (this.deviceBean.isOwnerOnly) {
            // The background color serves as both placeholder and error image. Disk caching is
            // disabled so each URL is fetched fresh.
            val options = RequestOptions().placeholder(
                ColorDrawable(
                    ResourceFormatter.instance.getColor(R.color.backgroundColor)
                )
            ).error(
                ColorDrawable(
                    ResourceFormatter.instance.getColor(R.color.backgroundColor)
                )
            ).diskCacheStrategy(DiskCacheStrategy.NONE)

            photoLiveData.observe(this.viewLifecycleOwner, Observer<String> {
                if (it != lastPhotoUrl) {
                    lastPhotoUrl = it
                    val requestBuilder: RequestBuilder<Drawable> = Glide.with(this.requireContext()).load(it)
                    requestBuilder.apply(options)
                    requestBuilder.into(requireView().findViewById<AppCompatImageView>(R.id.iv_photo))
                }
            })

            GlobalScope.launch(Dispatchers.Main) {
                try {
                    withContext(Dispatchers.IO) {
                        // 页面存在期间每秒拉取一次最新照片
                        while (isAdded) {
                            // A failed request is logged and the loop continues, so a single
                            // network error does not end the polling.
                            try {
                            val datapoint = CloudApiClient.instance.getApi().getDataPoint(deviceBean.id, "photo").execute().body()
                            if (datapoint?.data != null) {
                                val bean = DeviceHelper.convertValue(datapoint.data, PhotoBean::class.java)
                                // Appends an image-resize query so the thumbnail is requested at
                                // 500 pixels wide.
                                photoLiveData.postValue(bean.image + "?x-oss-process=image/resize,w_500")
                            }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            // Sleeping the IO thread for one second spaces out the polls; the loop
                            // ends the next time isAdded is checked after the fragment is
                            // detached.
                            SystemClock.sleep(1000)
                        }
                    }
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }

    }

    /**
     * Checks liveUrl, not the url argument, to choose between first prepare and reload. liveUrl is
     * updated only when the player call does not throw. On an exception the next call still takes
     * the same branch.
     */
    private fun playUrl(url: String) {
        try {
            if (TextUtils.isEmpty(liveUrl)) {
                requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).setDataSource(url)
                requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).prepareAsync()
            } else {
                requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).reload(url, true)
            }
            liveUrl = url
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The blocking request runs on Dispatchers.IO, and the result is handed to playUrl back on the
     * main thread. The retry path from the error listener goes through here too.
     */
    private fun requestLiveUrl() {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val bean = withContext(Dispatchers.IO) {
                    CloudApiClient.instance.getApi().getLiveUrl(deviceBean.id).execute().body()!!
                }
                playUrl(bean.live_url)
            } catch (e: Exception) {
                e.printStackTrace()
                // ApiException failures show status -2, and any other failure, including a null body
                // hitting the !! above, shows -1.
                if (view != null) updateStatus(if (e is ApiException) -2 else -1)
            }
        }
    }

    override fun onLazyInitView(bundle: Bundle?) {
        super.onLazyInitView(bundle)
        //检测sim卡余额
        val gateways = deviceBean.gateways
        // The balance check runs only when at least one gateway exists and the first one reports a
        // non-null sim_balance. Otherwise playback starts straight away.
        if (gateways.isNullOrEmpty().not() && gateways[0].sim_balance != null) {
            // The threshold works out to 100 * 2 * 1024 = 204800. For example, a balance of
            // 150000.0 shows the dialog, while 300000.0 requests the URL directly.
            if ((gateways[0].sim_balance as Double) < (100 * 2 * 1024)) {
                DialogYesNo().apply {
                    setMsg(this@FragmentHttpLive.getString(R.string.buy_desc))
                    // Confirming continues to playback, and cancelling leaves the screen without
                    // requesting a URL.
                    setOnConfirm {
                        requestLiveUrl()
                    }
                    setOnCancel {
                        pop()
                    }
                }.also {
                    it.show(childFragmentManager, "YesNo")
                }
            } else {
                requestLiveUrl()
            }
        } else {
            requestLiveUrl()
        }
    }


    /**
     * Restores the status bar, the top frame and portrait orientation, and clears the immersive
     * flags. The bottom bar stays hidden until a tap toggles it back.
     */
    private fun exitFullscreen() {
        requireActivity().window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        requireView().findViewById<FrameLayout>(R.id.fl_top).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_top).visibility = View.GONE

        requireActivity().let { it as AppCompatActivity }.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requireView().findViewById<KSYTextureView>(R.id.ksy_textureview).systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
        fullscreen = false
    }

    /**
     * In fullscreen, back only leaves fullscreen and is consumed. Otherwise the player is released
     * before normal back handling continues.
     */
    override fun onBackPressedSupport(): Boolean {
        if (fullscreen) {
            exitFullscreen()
            return true
        }
        view?.findViewById<KSYTextureView>(R.id.ksy_textureview)?.release()
        return super.onBackPressedSupport()
    }

    /**
     * Stops and releases the player while the view still exists; the safe calls mean nothing runs
     * if the view is absent.
     */
    override fun onDestroyView() {
        view?.findViewById<KSYTextureView>(R.id.ksy_textureview)?.stop()
        view?.findViewById<KSYTextureView>(R.id.ksy_textureview)?.release()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<KSYTextureView>(R.id.ksy_textureview)?.stop()
        view?.findViewById<KSYTextureView>(R.id.ksy_textureview)?.release()
    }

    /**
     * Tells the player it is moving to the background when the fragment pauses; onResume undoes
     * this with runInForeground.
     */
    override fun onPause() {
        super.onPause()
        view?.findViewById<KSYTextureView>(R.id.ksy_textureview)?.runInBackground(true)

    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<KSYTextureView>(R.id.ksy_textureview)?.runInForeground()
    }

    /**
     * Order matters here. The player listeners are registered first, then the click handlers
     * (which read deviceBean), then photo polling, which observes the view lifecycle owner created
     * just before.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPlayer()
        setupClickListeners()
        loadLastPhoto()
    }


}
