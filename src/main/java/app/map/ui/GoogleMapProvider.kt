package app.map.ui

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import com.amap.api.location.AMapLocationClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.ralranix.iot.dm.app.data.XMarkerOption
import d.e.a.a.h.e_2

/**
 * Google map counterpart to AmapProvider. It keeps the same single-marker selection rules and adds
 * its own location request handling.
 */
class GoogleMapProvider(private val context: Context) : MapView2, e_2,
    d.e.a.a.h.c_2.b_2 {


    private val mapView: MapView = MapView(context)
    private var locationClient: AMapLocationClient? = null
    private lateinit var googleMap: d.e.a.a.h.c_2
    private var listener: MapEventListener? = null
    private var selectedMarker: d.e.a.a.h.k.c_2? = null
    private lateinit var fusedLocationClient: d.e.a.a.g.a_2
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: d.e.a.a.g.b_2

    /**
     * googleMap is assigned only here, and only for a non-null argument. showMarkers and
     * clearMarkers throw UninitializedPropertyAccessException if they run before this.
     */
    override fun C(p0: d.e.a.a.h.c_2?) {
        if (p0 != null) {
            googleMap = p0
            Log.e("MAP", "onMapReady---------")
            googleMap.c().b(false)
            googleMap.e(true)
            googleMap.c().a(true)
            googleMap.g(this)
            googleMap.f {
                listener?.clearSelection()
            }
            googleMap.e(true)
            enableLocationUpdates()
        }

    }

    /**
     * Same rules as onMarkerClick in AmapProvider. icons[0] marks a normal marker and icons[1] a
     * selected one, and re-tapping the selected marker does nothing.
     */
    override fun a(marker: d.e.a.a.h.k.c_2): Boolean {
        if (selectedMarker != null) {
            Log.d("TAG", "tag--->" + selectedMarker!!.a())
            if (selectedMarker != marker) {
                val o = selectedMarker!!.a() as XMarkerOption
                selectedMarker!!.b(d.e.a.a.h.k.b_2.a(o.icons[0]))
                val o2 = marker.a() as XMarkerOption
                selectedMarker = marker
                marker.b(d.e.a.a.h.k.b_2.a(o2.icons[1]))
                listener?.showDeviceInfo(o2.device)
            }
        } else {
            val o = marker.a() as XMarkerOption
            selectedMarker = marker
            marker.b(d.e.a.a.h.k.b_2.a(o.icons[1]))
            listener?.showDeviceInfo(o.device)
        }

        return true
    }

    override fun setPresenter(presenter: MapEventListener?) {
        this.listener = presenter
    }

    /**
     * Restores the selected marker's normal icon and forgets it, so no stale selection survives a
     * restart.
     */
    override fun onStart() {
        if (selectedMarker != null) {
            val o = selectedMarker!!.a() as XMarkerOption
            selectedMarker!!.b(d.e.a.a.h.k.b_2.a(o.icons[0]))
        }
        selectedMarker = null
    }

    override fun getMapView(): View = mapView

    /**
     * Device coordinates are used unchanged here, with no CoordTransform step. Each marker is
     * tagged with its XMarkerOption so selection handling can read the icons and the device.
     */
    override fun showMarkers(options: MutableList<XMarkerOption>) {
        clearMarkers()
        options.forEach {
            val device = it.device
            val latLng = LatLng(device.location.latitude, device.location.longitude)
            val markerOptions = d.e.a.a.h.k.d_2()
            markerOptions.q(latLng)
            markerOptions.m(d.e.a.a.h.k.b_2.a(it.icons[0]));
            markerOptions.b(true);
            googleMap.a(markerOptions).c(it)
        }
    }

    override fun onStop() {
        requestLocationUpdates()
    }

    /**
     * The selection is reset first because the cleared markers can no longer be restyled.
     */
    fun clearMarkers() {
        selectedMarker = null
        googleMap.b()
    }

    fun enableLocationUpdates() {
        requestLocationUpdates()
    }

    /**
     * Forwards the fix, then centers the camera on it at zoom 15.
     */
    fun handleLocation(location: Location) {
        Log.d("TAG", "\u5b9a\u4f4d\u6210\u529f-------")
        listener?.onLocationChanged(location)
        val latLng = LatLng(location.latitude, location.longitude)
        googleMap.d(d.e.a.a.h.b_2.a(latLng, 15f))
        // Only the first fix is needed to center the map.
        stopLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        // Callbacks arrive on the calling thread's looper. fusedLocationClient, locationRequest
        // and locationCallback must already be set by initLocation.
        fusedLocationClient.i(locationRequest, locationCallback, Looper.myLooper())
    }


    /**
     * Must run before any location request, because all three fields are lateinit. onCreate calls
     * it.
     */
    fun initLocation() {
        fusedLocationClient = d.e.a.a.g.d_2.a(context)
        locationRequest = LocationRequest()
        locationRequest.d(10000)
        locationRequest.c(5000)
        locationRequest.e(100)
        locationCallback = object : d.e.a.a.g.b_2() {
            override fun b(locationResult: LocationResult?) {
                // A null result is ignored, so handleLocation only ever receives a fix.
                if (locationResult != null) {
                    val location = locationResult.b()
                    handleLocation(location)
                }
            }
        }
    }


    fun stopLocationUpdates() {
        fusedLocationClient.h(locationCallback)
    }

    /**
     * initLocation runs here, so location requests made later in the lifecycle find their fields
     * initialized.
     */
    override fun onCreate(bundle: Bundle?) {

        mapView.b(bundle)

        initLocation()

    }

    override fun onDestroy() {
        mapView.c()
        locationClient?.stopLocation()
    }

    override fun onLowMemory() {
        mapView.d()
    }

    override fun onPause() {
        mapView.e()
    }

    override fun onResume() {
        mapView.f()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapView.g(outState)
    }

    override fun startLocation() {
        Log.d("TAG", "\u5f00\u59cb\u5b9a\u4f4d-------")
        mapView.a(this)
    }
}
