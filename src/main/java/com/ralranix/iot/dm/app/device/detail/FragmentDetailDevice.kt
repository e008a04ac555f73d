/*
 * Shows one device's detail screen, loading it from the cloud and opening the screens the user
 * picks from it. setupListeners triggers the first load through the refresh layout, then
 * loadDetail fetches the device and hands it to applyDevice, which picks the visible panel, embeds
 * the per-device child fragment and, on the first viewable load, posts the wake message. A
 * main-looper Handler runs a small message loop shared by all of these: reloads are re-posted
 * every 5 seconds while no live data flows, and wake requests repeat every 240 seconds. Live data
 * arrives from the LiveRtsp singleton's callback, is throttled and parsed off the main thread,
 * then handed through the Handler to the child fragment.
 */
package com.ralranix.iot.dm.app.device.detail

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.AppCompatImageButton
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ralranix.iot.dm.app.App
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.AbstractFragment
import com.ralranix.iot.dm.app.base.dialogs.BottomSheetShare
import com.ralranix.iot.dm.app.base.dialogs.DialogFlowTip
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.data.LiveDataBean
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.PhotoBean
import com.ralranix.iot.dm.app.device.album.FragmentDeviceAlbums
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartBaseFragmentV3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentFM1v3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentFM2v3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentXSBOXv3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentXSSOLv3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentXSTEMPv3
import com.ralranix.iot.dm.app.device.chart.v3.ui.ChartFragmentXSWSTAv3
import com.ralranix.iot.dm.app.device.ext.ExtModuleAddFragment
import com.ralranix.iot.dm.app.device.ext.FragmentExtModuleManager
import com.ralranix.iot.dm.app.device.info.FragmentDeviceInfo
import com.ralranix.iot.dm.app.device.live.FragmentLiveV2
import com.ralranix.iot.dm.app.device.track.FragmentTrackMapV2
import com.ralranix.iot.dm.app.me.FlowGoodsFragment
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import com.ralranix.iot.dm.app.widget.DeviceBaseInfoPanelView
import com.ralranix.iot.dm.app.wxapi.WX
import com.ralranix.iot.dm.live.ILiveCallback
import com.ralranix.iot.dm.live.LiveRtsp
import com.google.gson.reflect.TypeToken
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.device.DeviceHelper
import app.device.SensorNames
import app.bridge.core.JsBridge
import app.config.ConfigRepository
import app.config.MainView
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.ui.dialog.DialogHelper
import app.util.ByteSizeFormatter
import app.util.EventBusHelper
import app.util.JsonUtil
import app.view.ViewClickHelper

class FragmentDetailDevice : AbstractFragment(), MainView {
    /**
     * Assigned only in applyDevice, so methods that can run before the first successful load check
     * isInitialized or rely on being reachable only from the loaded UI.
     */
    private lateinit var device: DeviceBean
    private lateinit var configSetting: JsBridge
    private var deviceId = ""
    /**
     * A non-empty value means a stream has already been prepared; toGetLiveData refuses to start
     * another until this is cleared on live error or when the screen is hidden.
     */
    private var rtspUrl = ""
    private var handler: Handler? = null
    /**
     * Guards loadDetail so a pull-to-refresh and a scheduled reload never run two fetches at once.
     */
    private var loading = false
    private var firstLoad = true
    /**
     * Set true by the first accepted live message; while true, onRefresh skips reloading and
     * loadDetail does not schedule the next 5-second poll.
     */
    var liveActive = false
    private var detailChild: FragmentDetailChildBase? = null


    override fun showError() {
        start(FragmentLiveV2().apply {
            this.deviceBean = device
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.detail_device_base, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveRtsp.getInstance().stopLive()
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * Callers that request a refresh get nothing while live data is flowing.
     */
    override fun onRefresh() {
        if (!liveActive) loadDetail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupLiveCallback()

    }

    override fun deleteItem(deviceId: Long) {
        start(
            FragmentTrackMapV2.newInstance(
                device.id,
                device.isOwnerOnly,
                deviceId
            )
        )
    }

    /**
     * Returning to this screen asks for the live stream again, but only once a device has been
     * loaded, since toGetLiveData reads the device field.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        if (!this::device.isInitialized) return
        sendHandlerMessage(2)
    }

    override fun showHeader(view: View) {
        val bottomSheetShare = BottomSheetShare()
        bottomSheetShare.setCallback {
            val bitmap = WX.drawWXMiniBitmap(WX.viewShot(view))
            WX.shareByMiniProgram(device.id, device.name, bitmap)
        }
        bottomSheetShare.show(childFragmentManager, "SHARE")
    }

    /**
     * Maps the model name to a chart screen; any model not listed yields null and nothing is
     * opened.
     */
    override fun reload() {
        val chartFragment: ChartBaseFragmentV3? = when (DeviceHelper.getModelName(
            device.type,
            device.model
        )) {
            "ISM50S", "ISM50" -> ChartFragmentXSSOLv3()
            "IWS3", "IWS3S" -> ChartFragmentXSTEMPv3()
            "IWS7", "IWS7S" -> ChartFragmentXSWSTAv3()
            "FM1" -> ChartFragmentFM1v3()
            "FM2" -> ChartFragmentFM2v3()
            else -> null
        }
        chartFragment?.apply {
            this.deviceId = device.id
            this.dataStore = this@FragmentDetailDevice.configSetting
        }
        chartFragment?.let { start(it) }
    }

    private fun setupLiveCallback() {
        // 0: wake the device, 1: reload the detail, 2: request the live stream, 3: deliver live data
        handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                Log.i("MSG", "handleMessage = ${msg.what}")
                when (msg.what) {
                    0 -> toAwakenDevice()
                    1 -> loadDetail()
                    2 -> toGetLiveData()
                    3 -> {
                        // Drops messages without a LiveDataBean payload and data arriving after
                        // the fragment is detached, so the child is only fed while attached.
                        val data = msg.obj ?: return
                        if (data !is LiveDataBean) return

                        val thread = Thread.currentThread()
                        Log.i("MSG", "Thread = ${thread.name}")
                        if (!isAdded) return
                        detailChild?.onLiveData(data)
                    }
                }
            }
        }

        // Shared by every onReceived call through the closure and updated only after a message is
        // handled, so a message within 500 ms of the last handled one is dropped; e.g. handled at
        // 1000, dropped at 1300, handled at 1600.
        var lastTime: Long = 0
        LiveRtsp.getInstance().setLiveCallback(object : ILiveCallback {
            override fun onReceived(jsonStr: String?) {
                if (TextUtils.isEmpty(jsonStr)) return
                val curTime = System.currentTimeMillis()
                if (curTime - lastTime < 500)
                    return
                Log.e("LIVE", "jsonStr =" + jsonStr)
                liveActive = true
                try {
                    if (isAdded) {
                        // Parsing happens on the callback's thread; only the parsed bean crosses
                        // to the main thread through message 3, and a parse failure is caught and
                        // logged.
                        val liveData: LiveDataBean = JsonUtil.gson.fromJson(
                            jsonStr,
                            object : TypeToken<LiveDataBean>() {}.type
                        )
                        val msg = Message.obtain()
                        msg.what = 3
                        msg.obj = liveData
                        handler?.sendMessage(msg)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                lastTime = System.currentTimeMillis()
            }

            // Clears the stream state so toGetLiveData may prepare a new URL, then resumes
            // 5-second polling only if this screen is still attached and visible.
            override fun onLiveError() {
                LiveRtsp.getInstance().stopLive()
                rtspUrl = ""
                liveActive = false
                if (!isAdded || !isSupportVisible())
                    return
                sendHandlerMessageDelayed(1, 5000L)
            }
        })
    }

    private fun setupListeners() {
        requireView().findViewById<AppCompatImageButton>(R.id.backButton).setOnClickListener {
            pop()
        }
        // The same top-right button either opens a menu (iHub model with module management) or
        // goes straight to device info.
        requireView().findViewById<AppCompatImageButton>(R.id.topRight).setOnClickListener {
            if (SensorNames.isIHubModel(
                    device.type,
                    device.model
                ) && device.isModuleManager
            )
                showPopup(it)
            else
                openDeviceInfo()
        }
        val refreshLayout =
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadDetail()
            }
        })
        // Triggers the listener above, which performs the first loadDetail of the screen.
        refreshLayout.autoRefresh()

        ViewClickHelper.setOnClick(
            requireView().findViewById<CommonShapeButton>(R.id.netRetryButton)
        ) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
        ViewClickHelper.setOnClick(
            requireView().findViewById<CommonShapeButton>(R.id.unFollowButton)
        ) {
            DialogHelper.showYesNo(
                childFragmentManager,
                "",
                getString(R.string.confirm_Unfollowing)
            ) {
                // On success the unfollow event (code 3 with this device id) is posted before
                // leaving the screen; any failure shows the error and keeps the screen open.
                GlobalScope.launch(Dispatchers.Main) {
                    showLoading()
                    try {
                        withContext(Dispatchers.IO) {
                            CloudApiClient.instance.getApi().unfollowDevice(
                                deviceId
                            ).execute()
                        }
                        dismissLoading()
                        EventBusHelper.postEvent(
                            EventOperateNotify(
                                3,
                                deviceId
                            )
                        )
                        pop()
                    } catch (e: Exception) {
                        ErrorMessages.instance.showError(e)
                        dismissLoading()
                    }
                }
            }
        }
        requireView().findViewById<DeviceBaseInfoPanelView>(R.id.deviceBasePanel)
            .setOnClickFlowTip {
                showFlowTip(device)
            }
    }

    override fun setLoading(openCamera: Boolean) {
        // Uses the creation time of the device's "photo" datapoint as the album's starting time,
        // falling back to 0 when no such datapoint exists.
        val createAt =
            DeviceHelper.findAbstractData(
                device.datapoints,
                "photo",
                PhotoBean::class.java
            )?.created_at ?: 0L
        val fragmentDeviceAlbums = FragmentDeviceAlbums()
        fragmentDeviceAlbums.time = createAt
        fragmentDeviceAlbums.setDevice(device)
        fragmentDeviceAlbums.isCamera = openCamera
        start(fragmentDeviceAlbums)
    }

    override fun showItems(items: List<Map<String, Any>>) {
        start(ChartFragmentXSBOXv3().apply {
            this.variables = items
            this.deviceId = device.id
        })
    }

    /**
     * Fetches the device off the main thread and applies it on the main thread. A null response
     * body throws at the non-null assertion and is handled like any other failure, showing the
     * error panel.
     */
    private fun loadDetail() {
        if (loading) return
        // Read on every load from the argument set by newInstance; a missing argument becomes an
        // empty id.
        deviceId = arguments?.getString("deviceId") ?: ""
        GlobalScope.launch(Dispatchers.Main) {
            try {
                loading = true
                val devBean = withContext(Dispatchers.IO) {
                    ConfigRepository.loadConfig()
                    val resp = CloudApiClient.instance.getApi().getDeviceDetail(
                        deviceId
                    ).execute()
                    resp.body()!!
                }
                applyDevice(devBean)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                if (isAdded)
                    updateViewState(-1)
            }
            loading = false
            // Keeps the polling loop alive: each finished load, successful or not, schedules the
            // next one in 5 seconds unless live data is active or the screen is hidden.
            if (!liveActive && isSupportVisible())
                sendHandlerMessageDelayed(1, 5000L)
        }
    }

    private fun applyDevice(devBean: DeviceBean) {
        // Stored before the attachment check so later calls see the newest device even if the
        // views are gone.
        device = devBean
        if (!isAdded) return
        if (!devBean.isViewableDetail) {
            updateViewState(0)
        } else {
            configSetting = DeviceHelper.createDeviceItem(
                devBean.id,
                devBean.config
            )
            updateViewState(2)
            showBaseInfo(devBean)
            showDetailChild(devBean)
            updateModuleIcon(devBean)
            // Only the first viewable load wakes the device and checks registerDeviceId for the
            // data tip; firstLoad stays true while the device is not viewable, so these run on the
            // first load that is.
            if (firstLoad) {
                sendHandlerMessage(0)
                if (App.instance.registerDeviceId(devBean.id)) {
                    showFlowTip(devBean)
                }
            }
            firstLoad = false
        }
    }

    private fun showBaseInfo(devBean: DeviceBean) {
        val deviceBasePanel =
            requireView().findViewById<DeviceBaseInfoPanelView>(R.id.deviceBasePanel)
        deviceBasePanel.setData(devBean)
    }

    /**
     * Keeps one child for the screen's lifetime: later loads only pass the new device to it, while
     * the first creates it, sets this fragment as listener, initializes it and commits it
     * synchronously so it is in place before returning.
     */
    private fun showDetailChild(devBean: DeviceBean) {
        detailChild?.run {
            this.initDevice(devBean)
            return
        }
        detailChild = FragmentDetailChildBase.create(devBean).apply {
            this.listener = this@FragmentDetailDevice
        }
        detailChild!!.initDevice(devBean)
        childFragmentManager.beginTransaction()
            .replace(R.id.fl_detail, detailChild!!)
            .commitNow()
    }

    /**
     * State codes: -1 shows the network error panel, 0 the not-viewable panel, 2 the detail panel
     * and top-right button; every call also ends the refresh animation.
     */
    private fun updateViewState(i: Int) {
        requireView().findViewById<LinearLayout>(R.id.netErrorPanel).visibility =
            if (i == -1) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.closeSharePanel).visibility =
            if (i == 0) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.detailPanel).visibility =
            if (i == 2) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<AppCompatImageButton>(R.id.topRight).visibility =
            if (i == 2) View.VISIBLE else View.INVISIBLE
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(true)
    }

    /**
     * All three helpers are no-ops once onDestroy has cleared the handler, so background
     * coroutines finishing late post nothing.
     */
    private fun removeHandlerMessages(what: Int) {
        handler?.removeMessages(what)
    }

    private fun sendHandlerMessage(what: Int) {
        handler?.sendEmptyMessage(what)
    }

    private fun sendHandlerMessageDelayed(what: Int, delay: Long) {
        handler?.sendEmptyMessageDelayed(what, delay)
    }


    private fun updateModuleIcon(devBean: DeviceBean) {
        val resId =
            if (SensorNames.isIHubModel(device.type, device.model) && devBean.isModuleManager) {
                R.mipmap.nav_more
            } else {
                R.mipmap.nav_settin
            }
        requireView().findViewById<AppCompatImageButton>(R.id.topRight).setImageResource(resId)
    }

    /**
     * Shows the data tip only for an online device with built_in equal to 1 whose remaining data,
     * converted by toMegabytes and truncated by toInt, is 200 or less; e.g. 150 shows it, 250
     * returns early.
     */
    private fun showFlowTip(devBean: DeviceBean) {
        if (!devBean.isOnline) return
        if (devBean.built_in != 1) {
            return
        }
        if (ByteSizeFormatter.toMegabytes(devBean.remaining_data)
                .toInt() > 200
        ) {
            return
        }
        val dialogFlowTip = DialogFlowTip()
        dialogFlowTip.setListener {
            val deviceId = devBean.id
            // Result code 1000 is shared with the module screens, so returning OK from the data
            // purchase screen also triggers a refresh.
            startForResult(FlowGoodsFragment().apply {
                selectedIds = mutableListOf(deviceId)
            }, 1000)
        }
        dialogFlowTip.show(childFragmentManager, "FLOW")
    }

    override fun setRefreshing(refreshing: Boolean) {
        startForResult(ExtModuleAddFragment().apply {
            this.allowSkip = refreshing
            this.config = configSetting
        }, 1000)
    }

    private fun showPopup(anchor: View) {
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_pw_detail, null, false)
        // The popup is focusable and its background is removed; both entries dismiss it before
        // opening their screen.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        view.findViewById<TextView>(R.id.tv_info).setOnClickListener {
            popupWindow.dismiss()
            openDeviceInfo()
        }
        view.findViewById<TextView>(R.id.tv_manage).setOnClickListener {
            popupWindow.dismiss()
            openModuleManager()
        }
        popupWindow.setBackgroundDrawable(null)
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(anchor)
    }

    override fun openDeviceInfo() {
        // Request code 999 makes onFragmentResult redraw the base panel and pass the device back
        // to the caller.
        startForResult(FragmentDeviceInfo().apply {
            deviceInfo = device
        }, 999)
    }

    override fun openModuleManager() {
        startForResult(FragmentExtModuleManager().apply {
            this.config = configSetting
            this.deviceType = DeviceHelper.getModelName(
                device.type,
                device.model
            )
        }, 1000)
    }

    /**
     * Only GPS models whose device allows module management or control operations are woken, and
     * only while online.
     */
    private fun toAwakenDevice() {
        if (!DeviceHelper.isGpsModel(device.type, device.model)) return
        if (!device.isModuleManager && !device.isControlOperation) return
        if (device.isOnline) {
            GlobalScope.async(Dispatchers.IO) {//子线程
                // Allows up to three failed wake calls; a successful one stops the loop after
                // asking for live data (when visible) and scheduling the next wake in 240 seconds.
                var cnt = 3
                while (cnt > 0) {
                    try {
                        CloudApiClient.instance.getApi().awakenDevice(
                            deviceId,
                            mapOf("timeout" to 300)
                        ).execute()
                    } catch (e: Exception) {
                        cnt--
                        e.printStackTrace()
                        continue
                    }
                    try {
                        if (isSupportVisible())
                            sendHandlerMessage(2)
                        // Re-posting message 0 keeps the device awake every 240 seconds until the
                        // handler is cleared in onDestroy.
                        sendHandlerMessageDelayed(0, 240 * 1000L)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    break
                }
            }
        }

    }

    /**
     * Requests the stream URL only for online hub models, only while visible and only when no URL
     * is already prepared.
     */
    private fun toGetLiveData() {
        if (!DeviceHelper.isHubModel(device.type, device.model)) return
        if (!device.isOnline) return
        if (!TextUtils.isEmpty(rtspUrl)) return
        if (isSupportVisible()) {
            GlobalScope.async(Dispatchers.IO) {
                val blResp =
                    CloudApiClient.instance.getApi().getLiveDataUrl(
                        device.id
                    ).execute()
                // A null body simply ends the request without changing any state.
                val respBody = blResp.body() ?: return@async
                withContext(Dispatchers.Main) {
                    // Visibility is checked again because the network call may finish after the
                    // screen was hidden.
                    if (!isSupportVisible()) return@withContext
                    // Once a stream is being prepared the pending 5-second reload is cancelled,
                    // pausing polling while live data is expected.
                    removeHandlerMessages(1)
                    rtspUrl = respBody.rtsp
                    LiveRtsp.getInstance().prepare(rtspUrl)
                }
            }
        }
    }

    /**
     * Hidden hub screens stop the stream and drop queued live data; for every model the pending
     * reload is cancelled, stopping the polling loop until the screen is refreshed again.
     */
    override fun onSupportInvisible() {
        super.onSupportInvisible()
        if (this::device.isInitialized) {
            if (DeviceHelper.isHubModel(device.type, device.model)) {
                LiveRtsp.getInstance().stopLive()
                rtspUrl = ""
                liveActive = false
                removeHandlerMessages(3)
            }
        }
        removeHandlerMessages(1)
    }

    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        // Result code 10001 from a child is passed upward as RESULT_OK and this screen is closed
        // as well.
        if (resultCode == 10001) {
            setFragmentResult(Activity.RESULT_OK, null)
            pop()
            return
        }
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Shared by the data purchase, module add and module manager screens; any OK result
            // reloads the detail through the refresh layout.
            1000 -> {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
            999 -> {
                (requireView().findViewById<DeviceBaseInfoPanelView>(R.id.deviceBasePanel)).setData(
                    device
                )
                val intent = Bundle()
                intent.putSerializable("DATA", device)
                // Returns the possibly edited device under "DATA" with result code 103.
                setFragmentResult(103, intent)
            }
        }
    }

    companion object {
        /**
         * Stores the id under "deviceId", the key loadDetail reads on every load.
         */
        fun newInstance(deviceId: String): FragmentDetailDevice {
            val arguments = Bundle()
            arguments.putString("deviceId", deviceId)
            return FragmentDetailDevice().apply {
                this.arguments = arguments
            }
        }
    }
}
