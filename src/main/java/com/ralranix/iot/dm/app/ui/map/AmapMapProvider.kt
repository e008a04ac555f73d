/*
 * Puts an AMap TextureMapView into the given container and forwards the host's lifecycle calls to
 * it. onCreate must be called first: it creates the view and takes its map, turns off the zoom
 * buttons and sets this as the load listener, which passes the event on to the MapLoadListener.
 * Markers and camera moves convert GPS coordinates through CoordTransform before they reach the
 * map. The address lookup uses the raw GPS position.
 */
package com.ralranix.iot.dm.app.ui.map

import android.os.Bundle
import android.view.ViewGroup
import app.util.CoordTransform
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions

/** AMap in the container. Positions are GPS ones, converted for AMap's tiles. */
class AmapMapProvider(private val container: ViewGroup) : MapProvider, AMap.OnMapLoadedListener {

    private val mapView = TextureMapView(container.context)
    /**
     * Null until onCreate, so markers and camera moves requested before then are dropped.
     */
    private var map: AMap? = null
    private var listener: MapLoadListener? = null

    init {
        container.addView(mapView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun setMapLoadListener(listener: MapLoadListener?) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        mapView.onCreate(savedInstanceState)
        // The map is taken only once, so calling onCreate again does not set up the map a second
        // time.
        if (map == null) {
            map = mapView.map
            map?.uiSettings?.isZoomControlsEnabled = false
            map?.setOnMapLoadedListener(this)
        }
    }

    override fun onMapLoaded() {
        listener?.onMapLoaded()
    }

    override fun addMarker(icon: Int, latitude: Double, longitude: Double) {
        map?.addMarker(MarkerOptions().position(toMap(latitude, longitude)).icon(BitmapDescriptorFactory.fromResource(icon)))
        // The lookup uses the unconverted GPS position and does nothing when no listener is set.
        AddressResolver.resolve(container.context, latitude, longitude, listener)
    }

    override fun moveCamera(latitude: Double, longitude: Double) {
        // Every camera move uses the fixed zoom level 15.
        map?.moveCamera(CameraUpdateFactory.newLatLngZoom(toMap(latitude, longitude), 15f))
    }

    private fun toMap(latitude: Double, longitude: Double): LatLng =
        CoordTransform.convertGpsLatLng(container.context, LatLng(latitude, longitude))

    override fun onResume() = mapView.onResume()

    override fun onPause() = mapView.onPause()

    override fun onSaveInstanceState(outState: Bundle) = mapView.onSaveInstanceState(outState)

    override fun onDestroy() = mapView.onDestroy()
}
