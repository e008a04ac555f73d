/*
 * Puts a Google MapView into the given container and forwards the host's lifecycle calls to it.
 * onCreate creates the view and requests the map asynchronously. onMapReady stores the map, hides
 * the my-location button and tells the listener that the map is loaded. Positions go to the map as
 * plain GPS coordinates, and each marker also starts an address lookup.
 */
package com.ralranix.iot.dm.app.ui.map

import android.os.Bundle
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

/** Google's map in the container; it takes GPS positions as they are. */
class GoogleMapProvider(private val container: ViewGroup) : MapProvider, OnMapReadyCallback {

    private val mapView = MapView(container.context)
    /**
     * Null until onMapReady, so markers and camera moves requested before onMapLoaded are dropped.
     */
    private var map: GoogleMap? = null
    private var listener: MapLoadListener? = null

    init {
        container.addView(mapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun setMapLoadListener(listener: MapLoadListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        mapView.getMapAsync(this)
    }

    override fun onMapReady(map: GoogleMap) {
        this.map = map
        map.uiSettings.setMyLocationButtonEnabled(false)
        // The listener hears this only if it was set before the asynchronous map request
        // completed.
        listener?.onMapLoaded()
    }

    override fun addMarker(icon: Int, latitude: Double, longitude: Double) {
        map?.addMarker(MarkerOptions().position(LatLng(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(icon)))
        AddressResolver.resolve(container.context, latitude, longitude, listener)
    }

    override fun moveCamera(latitude: Double, longitude: Double) {
        // Uses the fixed zoom level 15, as AmapMapProvider does.
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 15f))
    }

    override fun onResume() = mapView.onResume()

    override fun onPause() = mapView.onPause()

    override fun onSaveInstanceState(outState: Bundle) = mapView.onSaveInstanceState(outState)

    override fun onDestroy() = mapView.onDestroy()
}
