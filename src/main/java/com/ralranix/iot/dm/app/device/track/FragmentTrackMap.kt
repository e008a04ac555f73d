/*
 * Shows a device's recorded positions for a time window on an AMap map, as a route line plus
 * clustered markers. Loading starts in onActivityCreated: loadPage fetches data points page by
 * page on the IO dispatcher, and addTracks turns each point into a TrackData and a route point.
 * Once the last page arrives, the camera jumps to the first track. Each finished camera move posts
 * to the handler, which calls resetMarks to redraw the route and regroup the visible tracks into
 * markers, and a new camera move cancels the job held in pendingJob. Tapping a marker opens a
 * bottom sheet listing the tracks grouped in it.
 */
package com.ralranix.iot.dm.app.device.track

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.AppCompatImageButton
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.TextureMapView
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.PolylineOptions
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.data.TrackData
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.TrackBeanS
import app.device.DeviceHelper
import app.map.marker.TrackMarkerBuilder
import app.net.api.ErrorMessages
import app.net.api.CloudApiClient
import app.util.AppUtils
import app.util.CoordTransform
import app.util.ResourceFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FragmentTrackMap : BaseFragment(), AMap.OnCameraChangeListener, AMap.OnMarkerClickListener {
    /**
     * Every converted track in load order, requested from the server with order "asc"; resetMarks
     * filters and groups this list.
     */
    private val allTracks = arrayListOf<TrackData>()
    /**
     * Converted coordinates of the same tracks, kept separately so drawPolyline draws the whole
     * route, including points that are off screen.
     */
    private val latLngs = arrayListOf<LatLng>()
    // Rebuilds the markers once the camera has stopped moving
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                // Reads the map's current camera rather than the position that
                // onCameraChangeFinish received.
                resetMarks(map!!.cameraPosition)
            }
        }
    }

    /**
     * Projects each track to screen pixels and keeps those inside 0..screenWidth by
     * 0..screenHeight. It then walks them in order, starting a new TrackMarkerBuilder whenever a
     * track lies farther than clusterDistance from the first track of the current builder. The job
     * is stored in pendingJob so that a new camera move can cancel it before the map is redrawn.
     */
    private fun resetMarks(cameraPosition: CameraPosition) {
        pendingJob = GlobalScope.launch(Dispatchers.Main) {
            try {

                val builders = arrayListOf<TrackMarkerBuilder>()


                withContext(Dispatchers.Default) {
                    val tracks = arrayListOf<TrackData>()
                    val projection = map?.projection!!
                    allTracks.forEach {
                        val p = projection.toScreenLocation(it.latLng)
                        if (p.x >= 0 && p.y >= 0 && p.x <= screenWidth && p.y <= screenHeight) {
                            tracks.add(it)
                        }
                    }

                    // At zoom 17.5 the limit is 50 m. With A first, B at 30 m from A joins A's
                    // builder, while C at 70 m from A starts a new builder, even if C is only 40 m
                    // from B.
                    val distance = clusterDistance(cameraPosition.zoom)
                    tracks.forEach { t ->
                        if (builders.isEmpty()) {
                            builders.add(TrackMarkerBuilder(requireActivity(), t))
                        } else {
                            val builder = builders.last()
                            val d = AMapUtils.calculateLineDistance(builder.getStartTrack().latLng, t.latLng)
                            if (d <= distance) {
                                if (!TextUtils.isEmpty(t.url)) {
                                    builder.setHasImage(true)
                                }
                                builder.addTrack(t)
                            } else {
                                builders.add(TrackMarkerBuilder(requireActivity(), t))
                            }
                        }
                    }
                }


                // The fragment may have been removed while the grouping ran, and the map must not
                // be touched in that case.
                if (!isAdded) return@launch
                // Clearing also removes the route along with the old markers, so the route is
                // redrawn before the new markers are added.
                map!!.clear()
                drawPolyline(latLngs)
                builders.forEach {
                    // Each marker carries its builder's track list, which onMarkerClick casts back
                    // to List<TrackData>.
                    val marks = it.buildMarkers()
                    marks.forEach { optional ->
                        map!!.addMarker(optional).also { mark ->
                            mark.`object` = it.getTracks()
                        }
                    }
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }

    // Distance in metres within which neighbouring tracks share one marker at the given zoom
    private fun clusterDistance(zoom: Float): Long {
        // Thresholds are checked from the highest zoom down, so zoom 16.4 fails the 17 check and
        // returns 100 m; any zoom below 9 returns 30000 m.
        return when {
            zoom >= 20 -> 5
            zoom >= 19 -> 10
            zoom >= 18 -> 25
            zoom >= 17 -> 50
            zoom >= 16 -> 100
            zoom >= 15 -> 200
            zoom >= 14 -> 500
            zoom >= 13 -> 1000
            zoom >= 12 -> 2000
            zoom >= 11 -> 5000L
            zoom >= 10 -> 10000L
            zoom >= 9 -> 20000L
            else -> 30000L
        }
    }

    /**
     * Holds whichever was launched last: the current page load or the current marker rebuild.
     */
    private var pendingJob: Job? = null
    /**
     * Must be set before onActivityCreated, because loadPage reads it.
     */
    lateinit var deviceId: String
    /**
     * Bounds of the requested time range, passed unchanged to getDataPoints.
     */
    var startTime: Long = 0
    var endTime: Long = 0

    /**
     * Full display size in pixels, set in onViewCreated and used by resetMarks as the visible
     * area.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    private var map: AMap? = null
    private var mapView: TextureMapView? = null

    fun setupMap() {
        map!!.uiSettings.isZoomControlsEnabled = false
        map!!.uiSettings.isTiltGesturesEnabled = false
        map!!.uiSettings.isRotateGesturesEnabled = false
        map!!.setOnMarkerClickListener(this)
    }

    fun showTrackDetail(data: List<TrackData>) {
        val dialog = BottomSheetTrackDetail()
        dialog.setTracks(data)
        dialog.show(childFragmentManager, "TRACK")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        getData2()
    }

    override fun onCameraChange(cameraPosition: CameraPosition?) {
        // Stops a grouping still in progress, so an outdated result does not replace the map
        // contents.
        pendingJob?.cancel()
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
        handler.sendEmptyMessage(0)
    }

    override fun onDestroy() {
        // The map view is destroyed before super.onDestroy through the reference kept in onViewCreated.
        mapView?.onDestroy()
        super.onDestroy()
        pendingJob?.cancel()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<TextureMapView>(R.id.mapView)?.onLowMemory()
    }

    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker != null) {
            // Every marker that resetMarks adds has its object set to a track list, so the cast
            // holds for those markers.
            val data = marker.`object` as List<TrackData>
            showTrackDetail(data)
        }
        // Returning true consumes the click, so the map's default marker handling does not run.
        return true
    }

    override fun onPause() {
        super.onPause()
        view?.findViewById<TextureMapView>(R.id.mapView)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        view?.findViewById<TextureMapView>(R.id.mapView)?.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<TextureMapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The map view must receive onCreate before its map is read.
        requireView().findViewById<TextureMapView>(R.id.mapView).onCreate(savedInstanceState)
        mapView = requireView().findViewById(R.id.mapView)
        // setupMap runs only the first time a map is obtained for this fragment instance.
        if (map == null) {
            map = requireView().findViewById<TextureMapView>(R.id.mapView).map
            setupMap()
        }

        val metrics = DisplayMetrics()
        requireActivity().windowManager.defaultDisplay.getMetrics(metrics)
        screenWidth = metrics.widthPixels
        screenHeight = metrics.heightPixels

        requireView().findViewById<AppCompatImageButton>(R.id.back).setOnClickListener { pop() }
    }

    private fun drawPolyline(latLngs: List<LatLng>) {
        val option = PolylineOptions()
            .addAll(latLngs)
            .width(AppUtils.dp2px(4).toFloat())
            .color(ResourceFormatter.instance.getColor(R.color.colorBtn))

        map!!.addPolyline(option)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_track_map
    }

    fun getData2() {
        showLoading()
        Log.d("CYC", "getData2()")
        loadPage(0, 200)
    }

    // Loads one page of track points and keeps paging while pages come back full
    private fun loadPage(start: Int, pageSize: Int) {
        pendingJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                // Only a page holding exactly pageSize points asks for another. If 200 points come
                // back, start moves to 200; if 137 come back, the loop ends. A null list also ends
                // it, and a total that is a multiple of 200 costs one extra empty request.
                val hasNext = withContext(Dispatchers.IO) {
                    // A null body makes the !! throw here, and the catch below reports the error
                    // and hides the loading indicator.
                    val body = CloudApiClient.instance.getApi().getDataPoints(
                        deviceId, "position_photo", startTime, endTime, start, pageSize, "asc"
                    ).execute().body()!!
                    val datapoints = body.datapoints
                    if (datapoints != null) {
                        addTracks(datapoints)
                        datapoints.size == pageSize
                    } else {
                        false
                    }
                }

                if (!isAdded) return@launch
                if (hasNext) {
                    // Each following page is a new coroutine, launched from this coroutine's
                    // continuation on the main thread.
                    loadPage(start + pageSize, 200)
                } else {
                    dismissLoading()
                    if (allTracks.isNotEmpty()) {
                        // The camera listener is attached only after the last page, so camera
                        // moves cannot cancel a page load through pendingJob. The moveCamera below
                        // then triggers the first resetMarks.
                        map!!.setOnCameraChangeListener(this@FragmentTrackMap)
                        val first = allTracks[0]
                        // The first track gets flag 0 and the last gets flag 1; all others keep
                        // the -1 set in addTracks.
                        first.flag = 0
                        allTracks.last().flag = 1
                        map!!.moveCamera(CameraUpdateFactory.newLatLngZoom(first.latLng, 18f))
                    }
                }
            } catch (ex: Exception) {
                ErrorMessages.instance.showError(ex)
                dismissLoading()
            }
        }
    }

    /**
     * Points that toAbstractData or its data yield as null are skipped, as are points whose
     * latitude and longitude are both 0.0. The rest keep their raw coordinates in TrackData and
     * also carry the converted LatLng, and only the converted LatLng goes into latLngs.
     */
    private fun addTracks(data: List<DataPointBean>) {
        data.forEach {
            val abstractData = DeviceHelper.toAbstractData(it, TrackBeanS::class.java)
            abstractData?.data?.let { data ->
                val latlng = LatLng(data.latitude, data.longitude)
                if (data.longitude != 0.0 || data.latitude != 0.0) {
                    val converted =
                        CoordTransform.convertGpsLatLngWithAppContext(latlng)
                    allTracks.add(
                        TrackData(
                            it.created_at, data.latitude, data.longitude, data.altitude, data.speed, data.satellite_count, data.image, -1, converted
                        )
                    )
                    latLngs.add(converted)
                }
            }
        }
    }
}
