/*
 * Implements the same marker and selection behavior on a Google MapView, and also centers the
 * camera on a location fix. onCreate builds the fused location client, request and callback.
 * startLocation asks for the map asynchronously, and onMapReady stores it, enables the my-location
 * layer, wires click listeners and starts location updates. The first result reaches
 * handleLocation, which forwards it to the listener, zooms to it and removes the callback. Several
 * fields are lateinit, so calling showMarkers, clearMarkers or the location methods before their
 * setup step throws.
 */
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
import com.google.android.gms.maps.OnMapReadyCallback

class GoogleMapProvider(private val context: Context) : MapView2, OnMapReadyCallback,
    com.google.android.gms.maps.GoogleMap.OnMarkerClickListener {


    private val mapView: MapView = MapView(context)
    private var locationClient: AMapLocationClient? = null
    /**
     * Assigned only in onMapReady; showMarkers and clearMarkers read it and so must follow a
     * completed getMapAsync round trip.
     */
    private lateinit var googleMap: com.google.android.gms.maps.GoogleMap
    private var listener: MapEventListener? = null
    private var selectedMarker: com.google.android.gms.maps.model.Marker? = null
    private lateinit var fusedLocationClient: com.google.android.gms.location.FusedLocationProviderClient
    private lateinit var locationRequest: LocationRequest
    private lateinit var locationCallback: com.google.android.gms.location.LocationCallback

    /**
     * A null map is ignored, which leaves googleMap unassigned and starts no location updates.
     */
    override fun onMapReady(map: com.google.android.gms.maps.GoogleMap?) {
        if (map != null) {
            googleMap = map
            Log.e("MAP", "onMapReady---------")
            googleMap.uiSettings.setMyLocationButtonEnabled(false)
            googleMap.setMyLocationEnabled(true)
            googleMap.uiSettings.setCompassEnabled(true)
            googleMap.setOnMarkerClickListener(this)
            googleMap.setOnMapClickListener {
                listener?.clearSelection()
            }
            googleMap.setMyLocationEnabled(true)
            enableLocationUpdates()
        }

    }

    /**
     * Follows the AMap click handling but reads the XMarkerOption from the marker tag. icons[1]
     * marks the new selection, icons[0] restores the previous one, and a repeat tap on the same
     * marker does nothing. Returning true consumes the click.
     */
    override fun onMarkerClick(marker: com.google.android.gms.maps.model.Marker): Boolean {
        if (selectedMarker != null) {
            Log.d("TAG", "tag--->" + selectedMarker!!.tag)
            if (selectedMarker != marker) {
                val o = selectedMarker!!.tag as XMarkerOption
                selectedMarker!!.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(o.icons[0]))
                val o2 = marker.tag as XMarkerOption
                selectedMarker = marker
                marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(o2.icons[1]))
                listener?.showDeviceInfo(o2.device)
            }
        } else {
            val o = marker.tag as XMarkerOption
            selectedMarker = marker
            marker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(o.icons[1]))
            listener?.showDeviceInfo(o.device)
        }

        return true
    }

    override fun setPresenter(presenter: MapEventListener?) {
        this.listener = presenter
    }

    /**
     * Resets any highlighted marker to its normal icon and forgets it, so a later click starts
     * from the no-selection case.
     */
    override fun onStart() {
        if (selectedMarker != null) {
            val o = selectedMarker!!.tag as XMarkerOption
            selectedMarker!!.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(o.icons[0]))
        }
        selectedMarker = null
    }

    override fun getMapView(): View = mapView

    override fun showMarkers(options: MutableList<XMarkerOption>) {
        clearMarkers()
        options.forEach {
            val device = it.device
            val latLng = LatLng(device.location.latitude, device.location.longitude)
            val markerOptions = com.google.android.gms.maps.model.MarkerOptions()
            // Coordinates are used exactly as stored on the device, with no conversion.
            markerOptions.position(latLng)
            markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(it.icons[0]));
            markerOptions.draggable(true);
            // The tag carries the option, so click handling and onStart can read its icons and
            // device later.
            googleMap.addMarker(markerOptions).setTag(it)
        }
    }

    /**
     * Registers the location callback again, so a later fix will re-center the camera through
     * handleLocation.
     */
    override fun onStop() {
        requestLocationUpdates()
    }

    fun clearMarkers() {
        selectedMarker = null
        googleMap.clear()
    }

    fun enableLocationUpdates() {
        requestLocationUpdates()
    }

    fun handleLocation(location: Location) {
        Log.d("TAG", "\u5b9a\u4f4d\u6210\u529f-------")
        listener?.onLocationChanged(location)
        val latLng = LatLng(location.latitude, location.longitude)
        // Zoom level 15 is fixed, so each handled fix replaces both the position and any zoom the
        // user had chosen.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(latLng, 15f))
        // Only the first fix is needed to center the map.
        stopLocationUpdates()
    }

    @SuppressLint("MissingPermission")
    fun requestLocationUpdates() {
        // Throws UninitializedPropertyAccessException if initLocation has not run; results are
        // delivered on the looper of the thread that makes this call.
        fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper())
    }


    fun initLocation() {
        fusedLocationClient = com.google.android.gms.location.LocationServices.getFusedLocationProviderClient(context)
        locationRequest = LocationRequest()
        // Updates are requested every 10000 ms, but they may arrive as often as every 5000 ms.
        locationRequest.setInterval(10000)
        locationRequest.setFastestInterval(5000)
        locationRequest.setPriority(100)
        locationCallback = object : com.google.android.gms.location.LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult?) {
                // A null result is skipped, so updates stay registered until a non-null result
                // arrives and handleLocation removes them.
                if (locationResult != null) {
                    val location = locationResult.lastLocation
                    handleLocation(location)
                }
            }
        }
    }


    fun stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
    }

    override fun onCreate(bundle: Bundle?) {

        mapView.onCreate(bundle)

        // Must complete before startLocation, because onMapReady immediately calls
        // requestLocationUpdates, which reads these lateinit fields.
        initLocation()

    }

    override fun onDestroy() {
        mapView.onDestroy()
        locationClient?.stopLocation()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
    }

    override fun onPause() {
        mapView.onPause()
    }

    override fun onResume() {
        mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        mapView.onSaveInstanceState(outState)
    }

    override fun startLocation() {
        Log.d("TAG", "\u5f00\u59cb\u5b9a\u4f4d-------")
        // Location work starts only once the map is delivered to onMapReady, not here.
        mapView.getMapAsync(this)
    }
}
