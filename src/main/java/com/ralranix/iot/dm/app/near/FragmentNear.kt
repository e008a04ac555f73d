/*
 * Shows devices near the user's coarse location as map markers and lets the user follow one from a
 * detail panel. onViewCreated picks a Google or Amap provider, adds its view and asks for location
 * permission. Each location update reaches onLocationChanged, which calls loadContent; that
 * fetches devices in a coroutine and turns them into markers. The follow button's tag holds the id
 * of the device in the open panel, and bindDeviceItem, refreshDeviceList and the follow click all
 * share it. Every lifecycle callback is forwarded to mIMap, so initMap must run before any of
 * them.
 */
package com.ralranix.iot.dm.app.near

import android.Manifest
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.EventOperateNotify
import com.ralranix.iot.dm.app.data.XMarkerOption
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.home.TabBaseFragment
import com.ralranix.iot.dm.app.login.ui.LoginActivity
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import app.device.DeviceHelper
import app.login.domain.LoginHelper
import app.map.ui.AmapProvider
import app.map.ui.GoogleMapProvider
import app.map.ui.MapEventListener
import app.map.ui.MapView2
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.CoordTransform
import app.util.EventBusHelper
import app.util.PermissionUtil
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentNear : TabBaseFragment(), MapEventListener {
    companion object {
        fun create(): FragmentNear {
            return FragmentNear()
        }
    }

    /**
     * Assigned only in initMap, so every other use depends on onViewCreated having run first.
     */
    private lateinit var mIMap: MapView2

    /**
     * Set false while a nearby request is in flight so that loadContent does not start a second
     * one. It is set true again on success or on the next location update, so a failed request
     * blocks reloads until the location changes.
     */
    private var locationReady = false
    private var curLocation: Location? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initMap must come first because the permission check may call mIMap.startLocation
        // straight away.
        initMap(savedInstanceState)
        ensureLocationPermission()
        bindClickListeners()
    }

    private fun initMap(savedInstanceState: Bundle?) {
        if (CoordTransform.shouldUseGoogleMap(context!!)) {
            mIMap = GoogleMapProvider(context!!)
        } else {
            mIMap = AmapProvider(context!!)
        }
        // Registers this fragment for the MapEventListener callbacks below, such as
        // onLocationChanged and showDeviceInfo.
        mIMap.setPresenter(this)

        val mapView = mIMap.getMapView()
        val params =
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        requireView().findViewById<FrameLayout>(R.id.fl_map).addView(mapView, params)

        // The saved state goes to the provider only after its view is attached to fl_map.
        mIMap.onCreate(savedInstanceState)
    }

    private fun ensureLocationPermission() {
        if (PermissionUtil.hasAllPermissions(context!!, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            mIMap.startLocation()
        } else {
            // The result arrives in onRequestPermissionsResult under the same code 99.
            PermissionUtil.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION),
                99
            )
        }
    }

    override fun onResume() {
        super.onResume()
        mIMap.onResume()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            99 -> if (PermissionUtil.allGranted(grantResults)) {
                mIMap.startLocation()
            } else {
                ToastUtil.showToast(getString(R.string.forbidden_use_location))
            }
        }
    }

    /**
     * Null locations are ignored, and every non-null update triggers a fresh load.
     */
    override fun onLocationChanged(location: Location?) {
        if (null != location) {
            locationReady = true
            curLocation = location
            loadContent()
        }
    }

    override fun onPause() {
        super.onPause()
        mIMap.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mIMap.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()

        mIMap.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showDeviceInfo(bean: DeviceBean) {
        bindDeviceItem(bean)
    }

    override fun onLowMemory() {
        super.onLowMemory()

        mIMap.onLowMemory()
    }

    override fun onTabSelected() {
        super.onTabSelected()

        val tabIndex = getTabIndex()
        // Only tab indexes 0, 1, 2, 3 and 6 cause a reload. The index is then reset to -1, so each
        // one is acted on once.
        if (tabIndex == 0 || tabIndex == 1 || tabIndex == 2 || tabIndex == 3 || tabIndex == 6) {
            loadContent()
        }
        setTabIndex(-1)
    }

    /**
     * With permission granted but no location yet, nothing is loaded; the first onLocationChanged
     * call starts the load instead.
     */
    override fun loadContent() {
        hideDevicePanel()
        if (PermissionUtil.hasAllPermissions(context!!, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION))) {
            if (locationReady && null != curLocation) {
                showLoading()
                requestNearDevices(curLocation!!)
            }
        } else {
            ensureLocationPermission()
        }
    }

    override fun getLayoutId() = R.layout.fragment_main_near2

    override fun onMapLoaded() {
        requireView().findViewById<ImageView>(R.id.btn_location).visibility = View.VISIBLE
    }

    override fun clearSelection() {
        hideDevicePanel()
        mIMap.onStart()
    }

    private fun hideDevicePanel() {
        // Clearing the tag keeps the follow button from carrying the id of a device whose panel is
        // closed.
        requireView().findViewById<CommonShapeButton>(R.id.btn_follow).tag = null
        requireView().findViewById<ConstraintLayout>(R.id.cl_device_item).visibility = View.GONE
    }

    /**
     * Keeps an open panel in step with fresh data by finding the shown device again by the id
     * stored in the follow tag. If that device is missing from the new list, the panel keeps its
     * old contents.
     */
    private fun refreshDeviceList(deviceList: List<DeviceBean>) {

        deviceList?.let {
            if (requireView().findViewById<ConstraintLayout>(R.id.cl_device_item).visibility == View.VISIBLE) {

                // This cast assumes the tag is a String; bindDeviceItem sets it each time it makes
                // the panel visible.
                val id: String = requireView().findViewById<CommonShapeButton>(R.id.btn_follow).tag as String
                val findBean = deviceList.firstOrNull { it.id == id }
                findBean?.let { bindDeviceItem(findBean) }
            }
        }
    }

    private fun requestNearDevices(location: Location) {
        // Setting this false before launching means any loadContent call made while the request
        // runs is skipped.
        locationReady = false
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val deviceList = withContext(Dispatchers.IO) {
                    // A null body makes the !! throw, and the catch below reports that like any
                    // network error.
                    CloudApiClient.instance.api
                        .getNearbyDevices(location.latitude, location.longitude, 20000)
                        .execute().body()!!
                }

                dismissLoading()
                locationReady = true
                // A null device list leaves the existing markers and panel unchanged.
                deviceList.devices?.let {
                    // The same sorted list feeds both the markers and the panel refresh.
                    val dataList = DeviceHelper.sortDevices(it)
                    val markers = dataList.map { device ->
                        XMarkerOption(
                            DeviceHelper.getNearDeviceIcons(
                                device.isOwnerOnly,
                                device.type,
                                device.model
                            ), device
                        )
                    }
                    mIMap.showMarkers(markers)
                    refreshDeviceList(dataList)
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.btn_location).setOnClickListener {
            if (PermissionUtil.hasAllPermissions(
                    context!!,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION)
                )
            ) {
                // With permission, the panel is closed before the map's onStop is called. Without
                // it, permission is requested again.
                hideDevicePanel()
                mIMap.onStop()
            } else {
                ensureLocationPermission()
            }
        }
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            hideDevicePanel()
        }
        requireView().findViewById<CommonShapeButton>(R.id.btn_follow).setOnClickListener {
            // The follow tag was set by bindDeviceItem. Users without a session are sent to
            // LoginActivity instead.
            if (!LoginHelper.session.isNullOrBlank()) {
                doFollow(it.tag as String)
            } else {
                startActivity(Intent(context, LoginActivity::class.java))
            }
        }
    }

    /**
     * Fills the panel for one device. The follow button is disabled when isFollow is true, so
     * doFollow is reached only for devices not yet followed.
     */
    private fun bindDeviceItem(bean: DeviceBean) {
        val isFollow = bean.isFollow
        requireView().findViewById<ConstraintLayout>(R.id.cl_device_item).visibility = View.VISIBLE

        // The first argument is always true here, while markers pass device.isOwnerOnly to
        // getNearDeviceIcons.
        val iconId = DeviceHelper.getDeviceIcon(true, bean.type, bean.model)

        requireView().findViewById<TextView>(R.id.tv_device_name).apply {
            text = DeviceHelper.valueOrDefault(bean.name)
            setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0)
        }

        requireView().findViewById<CommonShapeButton>(R.id.btn_follow).apply {
            isEnabled = !isFollow
            text = getText(if (isFollow) R.string.followed else R.string.follow)
            setCompoundDrawablesWithIntrinsicBounds(
                if (isFollow) R.mipmap.icon_followed else R.mipmap.icon_attention,
                0,
                0,
                0
            )
            // Stores the id that refreshDeviceList and the follow click read back.
            tag = bean.id
        }
    }

    /**
     * Success is assumed once execute returns without throwing, because the response is never
     * read.
     */
    private fun doFollow(deviceId: String) {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    CloudApiClient.instance.api.followDevice(
                        mapOf(
                            "device_id" to deviceId
                        )
                    ).execute()
                }
                // After the follow call, an EventOperateNotify with code 2 is posted. The nearby
                // list is then reloaded so that refreshDeviceList redraws the open panel in its
                // followed state.
                EventBusHelper.postEvent(EventOperateNotify(2, null))
                requestNearDevices(curLocation!!)
                setTabIndex(-1)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            // This runs on both the success and the error path. The reload started above dismisses
            // loading again when it finishes.
            dismissLoading()
        }
    }
}
