/*
 * Hosts an AMap map view and implements MapController so callers can move the camera, show the
 * user's location and place device markers. Map clicks and marker selection go to a MapCallback,
 * and location changes go to a MyLocationCallback. In onViewCreated the map view is created and
 * the AMap instance is read once, and setupMap then registers this fragment as the listener.
 * onDestroyView destroys the view and clears aMap. Every controller method reaches the map through
 * aMap?., so a call made before the view exists or after it is destroyed does nothing.
 */
package com.ralranix.iot.dm.app.near.maps

import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.XMarkerOption
import com.ralranix.iot.dm.app.map.api.MapCallback
import com.ralranix.iot.dm.app.map.api.MapController
import com.ralranix.iot.dm.app.map.api.MyLocationCallback
import app.util.CoordTransform

import kotlinx.android.synthetic.main.fragment_device_location_amap.*

class AMapFragment : Fragment(), AMap.OnMyLocationChangeListener,
        AMap.OnMarkerClickListener, AMap.OnMapLoadedListener, MapController {

    // Sets the camera at zoom 10 with no tilt or bearing, moving at once rather than animating.
    override fun moveToLocation(latitude: Double, longitude: Double) {
        aMap?.apply {
            moveCamera(
                    CameraUpdateFactory
                            .newCameraPosition(CameraPosition(LatLng(latitude, longitude),
                                    10f, 0f, 0f))
            )
        }
    }

    // Non-null only while the fragment's view exists, between onViewCreated and onDestroyView.
    private var aMap: AMap? = null

    // Configured once in setupMap and applied again each time enableMyLocation runs.
    private val locationStyle = MyLocationStyle()

    private var locationCallback: MyLocationCallback? = null

    override fun showMyLocation() {
        enableMyLocation()
    }

    // Clears the map first, so each call replaces the markers instead of adding to them. Sources
    // whose device has no location are skipped. Each position passes through
    // CoordTransform.convertGpsLatLng before it is placed.
    override fun addMarkers(sources: MutableList<XMarkerOption>) {
        clearMarkers()
        sources.forEach {
            it.device.location?.apply {
                val options = MarkerOptions()
                options.position(CoordTransform.convertGpsLatLng(requireContext() ,LatLng(latitude, longitude)))
                options.icon(BitmapDescriptorFactory.fromResource(it.icons[0])).draggable(true)
                // Needs the map to exist: with aMap null, the !! throws.
                val marker = aMap?.addMarker(options)!!
                // Stores the source on the marker so onMarkerClick can recover its icons and
                // device.
                marker.`object` = it
            }
        }
    }

    // The marker currently drawn with icons[1].
    private var selectedMarker: Marker? = null

    fun clearMarkers() {
        // Reset here because clearing the map removes the marker this field points to.
        selectedMarker = null
        aMap?.clear(true)
    }


    // Runs once per view, right after aMap is obtained. It hides the built-in location button and
    // zoom controls and keeps the scale bar.
    private fun setupMap() {
        locationStyle.strokeColor(Color.TRANSPARENT)
        locationStyle.radiusFillColor(Color.parseColor("#3093bbdb"))
        locationStyle.showMyLocation(true)
        aMap?.let {
            it.uiSettings.isMyLocationButtonEnabled = false
            it.uiSettings.isScaleControlsEnabled = true
            it.uiSettings.isZoomControlsEnabled = false
            it.setOnMarkerClickListener(this)
            it.setOnMyLocationChangeListener(this)
            it.setOnMapLoadedListener(this)
            it.setOnMapClickListener {
                callback?.onMapClick()
            }
        }
    }

    // Reached from onMapLoaded and from showMyLocation. It turns on the location layer and applies
    // locationStyle with type 1.
    private fun enableMyLocation() {
        aMap?.apply {
            isMyLocationEnabled = true
        }
        aMap?.myLocationStyle = locationStyle.myLocationType(1)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_device_location_amap, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        // amap_View exists only while the fragment has a view.
        if (view != null) amap_View.onLowMemory()
    }

    override fun onMapLoaded() {
        enableMyLocation()
    }

    // Handles three cases. With nothing selected, the clicked marker is selected. With another
    // marker selected, that one goes back to its icons[0] and the clicked one takes icons[1].
    // Clicking the selected marker again changes nothing and fires no callback. For example, with
    // A selected and B tapped, A shows A.icons[0], B shows B.icons[1], and onDeviceSelected
    // receives B's device.
    override fun onMarkerClick(marker: Marker): Boolean {
        if (selectedMarker != null) {
            if (selectedMarker != marker) {
                selectedMarker!!.apply {
                    // The cast assumes every marker was added by addMarkers.
                    val option = getObject() as XMarkerOption
                    setIcon(BitmapDescriptorFactory.fromResource(option.icons[0]))
                }
                marker.apply {
                    val option = getObject() as XMarkerOption
                    selectedMarker = this
                    setIcon(BitmapDescriptorFactory.fromResource(option.icons[1]))
                    callback?.onDeviceSelected(option.device)
                }
            }
        } else {
            marker.apply {
                val option = getObject() as XMarkerOption
                selectedMarker = this
                setIcon(BitmapDescriptorFactory.fromResource(option.icons[1]))
                callback?.onDeviceSelected(option.device)
            }
        }
        // Returns true so the click counts as handled by this listener.
        return true
    }

    override fun onMyLocationChange(location: Location?) {
        locationCallback?.onLocationChanged(location)
    }


    override fun onPause() {
        super.onPause()
        amap_View.onPause()
    }

    override fun onResume() {
        super.onResume()
        amap_View.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onPause()
        if (view != null) amap_View.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The map view must get its onCreate, with the saved state, before its map is read below.
        amap_View.onCreate(savedInstanceState)
        //Init map
        if (aMap == null) {
            aMap = amap_View.map
            setupMap()
        }
    }

    // Destroys the map view, then drops the reference so later controller calls become no-ops.
    override fun onDestroyView() {
        amap_View.onDestroy()
        aMap = null
        super.onDestroyView()
    }


    // Set through setMapCallback and receives map clicks and device selections.
    private var callback: MapCallback? = null

    override fun setMapCallback(callback: MapCallback) {
        this.callback = callback
    }

}
