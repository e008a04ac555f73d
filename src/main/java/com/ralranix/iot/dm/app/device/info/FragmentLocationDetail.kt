/*
 * Shows one device's position on an embedded map and lets the user hand that position to an
 * installed navigation app. When the view is created, the code picks a map provider, forwards
 * lifecycle calls to it and collects the installed navigation apps. The device is fetched from the
 * cloud API only after the map reports that it has loaded. A recent device report is drawn from
 * its stored coordinates, while a stale one is resolved through the first gateway's cell station
 * by a separate service. Either path writes latitude and longitude, which the navigation button
 * needs to be non-zero.
 */
package com.ralranix.iot.dm.app.device.info

import android.os.Bundle
import android.support.annotation.DrawableRes
import android.support.v7.widget.AppCompatImageButton
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.base.dialogs.BottomSheetSelectMap
import com.ralranix.iot.dm.app.data.MapBean
import com.ralranix.iot.dm.app.data.net.response.LocationBean
import app.device.DeviceHelper
import app.net.api.CellLocationApi
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.net.api.ServiceFactory
import com.ralranix.iot.dm.app.ui.map.AmapMapProvider
import com.ralranix.iot.dm.app.ui.map.GoogleMapProvider
import com.ralranix.iot.dm.app.ui.map.MapLoadListener
import com.ralranix.iot.dm.app.ui.map.MapProvider
import app.util.AppUtils
import app.util.CoordTransform
import app.util.ToastUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentLocationDetail : BaseBackFragment(), MapLoadListener {

    /**
     * Must be set before the map finishes loading. loadDeviceInfo dereferences it with !!, so a
     * null value ends in the catch block's error message.
     */
    var deviceId: String? = null
    private lateinit var mapProvider: MapProvider
    private var location: LocationBean? = null
    private val mapList = ArrayList<MapBean>()
    /**
     * A value of 0.0 means no position yet. The navigation button refuses to open unless both
     * values are non-zero.
     */
    private var latitude = 0.0
    private var longitude = 0.0

    override fun getTitle(): String {
        return getString(R.string.location_Detail)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_location_detail2
    }

    override fun onDestroy() {
        mapProvider.onDestroy()
        super.onDestroy()
    }

    /**
     * The timestamp is in seconds and is scaled to milliseconds, so the window is five minutes.
     * For example, with now = 1,000,000,000 ms and timestamp = 999,800 s, the difference is
     * 200,000, which counts as recent. A timestamp in the future gives a negative difference and
     * also counts as recent.
     */
    private fun isRecent(timestamp: Long): Boolean {
        return System.currentTimeMillis() - timestamp * 1000 <= 300_000
    }

    /**
     * The device is loaded only from this callback, so markers and camera moves always target a
     * map that is ready. This is also when the address row and navigation button become visible.
     */
    override fun onMapLoaded() {
        loadDeviceInfo()
        requireView().findViewById<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.ib_Navigation).visibility = View.VISIBLE
    }

    override fun onAddressResolved(address: String?, extra: String?) {
        // A null or empty address leaves the text already shown, such as the unavailable message.
        if (!TextUtils.isEmpty(address)) {
            val addressView = requireView().findViewById<TextView>(R.id.location_address)
            addressView.text = address
            addressView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_map, 0, R.mipmap.icon_gps, 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Creating the provider here is required before the lifecycle overrides below forward to
        // it, because it is lateinit.
        mapProvider = createMapProvider(view.findViewById<FrameLayout>(R.id.map_location))
        mapProvider.setMapLoadListener(this)
        mapProvider.onCreate(savedInstanceState)
        addAvailableMaps()
        view.findViewById<AppCompatImageButton>(R.id.ib_Navigation).setOnClickListener {
            // The check needs at least one navigation app from addAvailableMaps and coordinates
            // written by showLocation or loadStationLocation.
            if (mapList.isNotEmpty()) {
                if (latitude != 0.0 && longitude != 0.0) {
                    val dialog = BottomSheetSelectMap.newInstance(latitude, longitude)
                    dialog.setMaps(mapList)
                    dialog.show(childFragmentManager, "NAVIGATION")
                } else {
                    ToastUtil.showToast("获取位置失败")
                }
            } else {
                ToastUtil.showToast("尚未安装任何地图APP", true)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        mapProvider.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapProvider.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapProvider.onSaveInstanceState(outState)
    }

    private fun loadDeviceInfo() {
        // Runs on the main dispatcher so views can be updated directly, while the network call
        // moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                val device = withContext(Dispatchers.IO) {
                    // A response without a body makes !! throw, which lands in the catch block.
                    CloudApiClient.api.getDevice(deviceId!!).execute().body()!!
                }
                
                requireView().findViewById<TextView>(R.id.location_title).text =
                    if (TextUtils.isEmpty(device.name)) "- -" else device.name
                
                // A status of 0 or a missing location skips the map and shows the unavailable
                // text.
                if (device.status != 0 && device.location != null) {
                    val deviceIcon = DeviceHelper.getNearDeviceIcon(
                        device.isOwnerOnly,
                        device.type,
                        device.model
                    )
                    
                    if (isRecent(device.activity)) {
                        dismissLoading()
                        location = device.location
                        showLocation(deviceIcon, location)
                    } else {
                        // For a stale report only the first gateway's station is used. With no
                        // gateways nothing is drawn and the address text stays unchanged.
                        val gatewayBeans = device.gateways
                        if (!gatewayBeans.isNullOrEmpty()) {
                            loadStationLocation(deviceIcon, gatewayBeans[0].station)
                        }
                    }
                } else {
                    dismissLoading()
                    requireView().findViewById<TextView>(R.id.location_address).text =
                        getString(R.string.location_Unavailable)
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            
            // Reached after every branch, including the exception path.
            dismissLoading()
        }
    }

    private fun loadStationLocation(@DrawableRes iconId: Int, station: String) {
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val stationInfo = withContext(Dispatchers.IO) {
                    // the station string is comma-separated
                    val splitStation = station.split(",")
                    ServiceFactory.instance.createService("https://cell-location.example/", CellLocationApi::class.java)
                        .getCellLocation(
                            splitStation[1],
                            splitStation[0],
                            splitStation[2],
                            splitStation[3]
                        ).execute().body()!!
                }

                dismissLoading()
                
                if (stationInfo.errcode == 0) {
                    val lat = stationInfo.lat.toDouble()
                    val lng = stationInfo.lon.toDouble()
                    latitude = lat
                    longitude = lng
                    mapProvider.addMarker(iconId, lat, lng)
                    requireView().findViewById<TextView>(R.id.location_address).run {
                        text = stationInfo.address
                        setCompoundDrawablesWithIntrinsicBounds(R.mipmap.icon_map, 0, R.mipmap.icon_station, 0)
                    }
                } else {
                    // Falls back to the stored location field, and showLocation draws nothing when
                    // that is null.
                    showLocation(iconId, location)
                }
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
                dismissLoading()
            }
        }
    }

    private fun showLocation(@DrawableRes icon: Int, locationBean: LocationBean?) {
        Log.d("TAG", "showLocation->$locationBean")
        // A null bean draws nothing. A zero latitude or longitude is treated as missing and shows
        // the unavailable text instead.
        if (null != locationBean) {
            val lat = locationBean.latitude
            val lng = locationBean.longitude
            
            if (lat != 0.0 && lng != 0.0) {
                latitude = lat
                longitude = lng
                mapProvider.addMarker(icon, lat, lng)
                mapProvider.moveCamera(lat, lng)
            } else {
                requireView().findViewById<TextView>(R.id.location_address).text =
                    getString(R.string.location_Unavailable)
            }
        }
    }

    private fun createMapProvider(container: ViewGroup): MapProvider {
        // Needs the fragment to be attached, because context is dereferenced with !!.
        return if (CoordTransform.shouldUseGoogleMap(context!!)) {
            GoogleMapProvider(container)
        } else {
            AmapMapProvider(container)
        }
    }

    private fun addAvailableMaps() {
        // The apps are checked in a fixed order and only installed ones are appended. An empty
        // list therefore means none of the three is present, which the navigation button reports
        // with a toast.
        if (AppUtils.isAppInstalled("com.autonavi.minimap")) {
            mapList.add(MapBean(getString(R.string.Amap), "com.autonavi.minimap"))
        }

        if (AppUtils.isAppInstalled("com.baidu.BaiduMap")) {
            mapList.add(MapBean(getString(R.string.Baidu), "com.baidu.BaiduMap"))
        }

        if (AppUtils.isAppInstalled("com.tencent.map")) {
            mapList.add(MapBean(getString(R.string.Tencent), "com.tencent.map"))
        }
    }

}
