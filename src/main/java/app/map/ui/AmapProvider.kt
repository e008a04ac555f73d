/*
 * Renders device markers on an AMap TextureMapView and reports map events to a MapEventListener.
 * The host forwards Android lifecycle calls to it. onCreate must run first, because it obtains the
 * AMap instance and registers this object as the marker-click, location-change and map-loaded
 * listener. showMarkers places one marker per XMarkerOption and stores the option on the marker.
 * onMarkerClick then swaps icons between index 0 (normal) and index 1 (selected) and tracks the
 * single selected marker, which onStart and clearMarkers reset.
 */
package app.map.ui

import android.content.Context
import android.graphics.Color
import android.location.Location
import android.os.Bundle
import android.view.View
import app.util.CoordTransform
import com.amap.api.maps.AMap
import com.amap.api.maps.AMap.OnMapLoadedListener
import com.amap.api.maps.AMap.OnMarkerClickListener
import com.amap.api.maps.AMap.OnMyLocationChangeListener
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.ralranix.iot.dm.app.data.XMarkerOption

/** 高德地图实现. */
class AmapProvider(private val context: Context) : MapView2, OnMyLocationChangeListener,
    OnMarkerClickListener, OnMapLoadedListener {

    override fun setPresenter(presenter: MapEventListener?) {
        this.listener = presenter
    }

    /**
     * Created eagerly with the context; each lifecycle method here forwards to it, and getMapView
     * hands it to the host for layout.
     */
    private val mapView: TextureMapView = TextureMapView(context)
    /**
     * Null until onCreate reads it from mapView; startLocation and setupMap dereference it with !!
     * and so depend on onCreate having run.
     */
    private var map: AMap? = null
    private val locationStyle = MyLocationStyle()
    /**
     * At most one marker is highlighted at a time; it shows icons[1] while held here and goes back
     * to icons[0] when replaced or reset.
     */
    private var selectedMarker: Marker? = null
    private var listener: MapEventListener? = null

    /**
     * Un-highlights any selected marker before dropping it, so afterwards no marker still shows
     * the selected icon.
     */
    override fun onStart() {
        if (selectedMarker != null) {
            val o = selectedMarker!!.getObject() as XMarkerOption
            selectedMarker?.setIcon(BitmapDescriptorFactory.fromResource(o.icons[0]))
        }
        selectedMarker = null
    }

    override fun getMapView(): View = mapView

    /**
     * Replaces all markers; clearMarkers also drops the selection, since the old Marker objects no
     * longer exist after clear.
     */
    override fun showMarkers(options: MutableList<XMarkerOption>) {
        clearMarkers()

        options.forEach {
            val device = it.device
            val latLng = LatLng(device.location.latitude, device.location.longitude)
            val markerOptions = MarkerOptions()
            // Device coordinates pass through CoordTransform.convertGpsLatLng before placement,
            // unlike the plain LatLng used by GoogleMapProvider.
            markerOptions.position(CoordTransform.convertGpsLatLng(context, latLng))
            // Each option needs a first icon for the normal look and a second one that
            // onMarkerClick uses for selection.
            val iconId = it.icons[0]
            markerOptions.icon(BitmapDescriptorFactory.fromResource(iconId)).draggable(true)
            // Attaching the option as the marker object is what lets onMarkerClick and onStart
            // recover its icons and device; the !! throws if onCreate has not yet set map.
            map?.addMarker(markerOptions)!!.`object` = it
        }

    }

    override fun onStop() {
        map?.setMyLocationStyle(locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE))
    }


    fun clearMarkers() {
        selectedMarker = null
        map?.clear(true)
    }

    override fun startLocation() {
        map!!.setMyLocationEnabled(true)
        map!!.setMyLocationStyle(
            locationStyle.myLocationType(
                MyLocationStyle.LOCATION_TYPE_LOCATE
            )
        )
    }

    private fun setupMap() {

        locationStyle.strokeColor(Color.TRANSPARENT)
        locationStyle.radiusFillColor(Color.parseColor("#3093bbdb"))
        locationStyle.showMyLocation(true)
        map!!.run {
            uiSettings.isMyLocationButtonEnabled = false
            uiSettings.isScaleControlsEnabled = true
            uiSettings.isZoomControlsEnabled = false
            setOnMarkerClickListener(this@AmapProvider)
            setOnMyLocationChangeListener(this@AmapProvider)
            setOnMapLoadedListener(this@AmapProvider)
            // A tap on empty map space only asks the listener to clear its selection; the
            // highlighted marker icon is not reset here.
            setOnMapClickListener { listener?.clearSelection() }
        }

    }

    override fun onCreate(bundle: Bundle?) {
        mapView.onCreate(bundle)
        // The null check keeps setupMap from registering listeners a second time if onCreate runs
        // again on the same instance.
        if (map == null) {
            map = mapView.map
            setupMap()
        }

    }

    override fun onDestroy() {
        mapView.onDestroy()
    }

    override fun onLowMemory() {
        mapView.onLowMemory()
    }

    override fun onMapLoaded() {
        listener?.onMapLoaded()
    }

    /**
     * There are three cases. With no selection yet, the tapped marker is highlighted. A different
     * marker takes over the highlight and reports its device. Tapping the already selected marker
     * changes nothing. Returning true marks the click as handled.
     */
    override fun onMarkerClick(marker: Marker): Boolean {

        if (selectedMarker != null) {
            if (selectedMarker != marker) {
                val o = selectedMarker!!.`object` as XMarkerOption
                selectedMarker?.setIcon(BitmapDescriptorFactory.fromResource(o.icons[0]))
                val o2 = marker.`object` as XMarkerOption
                selectedMarker = marker
                marker.setIcon(BitmapDescriptorFactory.fromResource(o2.icons[1]))
                listener?.showDeviceInfo(o2.device)
            }
        } else {
            val o = marker.`object` as XMarkerOption
            selectedMarker = marker
            marker.setIcon(BitmapDescriptorFactory.fromResource(o.icons[1]))
            listener?.showDeviceInfo(o.device)
        }

        return true
    }

    override fun onMyLocationChange(location: Location?) {
        listener?.onLocationChanged(location)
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
}
