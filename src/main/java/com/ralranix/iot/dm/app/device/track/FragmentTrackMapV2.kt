/*
 * Shows a device's recorded trips on an AMap map, one day at a time, across thirty date tabs that
 * end on the day of beginTime. onViewCreated reads the arguments and builds the list, the map and
 * the tabs. Selecting a tab loads that day's trip segments (time-axis items) into TrackAdapter,
 * using a cache when it can. The first segment's data points are then paged in and converted into
 * trackData and latLngs, and resetMarks groups the visible points into markers over a polyline.
 * loadJob and markJob are cancelled whenever a newer load or camera move supersedes them, and
 * owners can change a segment's distance through setDistance.
 */
package com.ralranix.iot.dm.app.device.track

import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.TabLayout
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.SparseArray
import android.view.View
import app.device.DeviceHelper
import app.map.marker.TrackMarkerBuilder
import app.net.api.ErrorMessages
import app.net.api.CloudApiClient
import app.util.AppUtils
import app.util.CoordTransform
import app.util.NumberFormatUtil
import app.util.ResourceFormatter
import app.util.TimeUtils
import app.util.ToastUtil
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.PolylineOptions
import com.ralranix.adapter.OnItemClickListener
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseBackFragment
import com.ralranix.iot.dm.app.data.TrackData
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.TimeAxisData
import com.ralranix.iot.dm.app.data.net.response.TrackBeanS
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import kotlinx.android.synthetic.main.fragment_track_map_v2.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Date

class FragmentTrackMapV2 : BaseBackFragment(), AMap.OnMarkerClickListener, AMap.OnCameraChangeListener {

    companion object {
        /**
         * The argument keys must match those read in onViewCreated; beginTime is in seconds, and 0
         * makes the screen show only the empty view.
         */
        fun newInstance(deviceId: String, isOwner: Boolean, beginTime: Long): FragmentTrackMapV2 {
            val args = Bundle()
            args.putString("deviceId", deviceId)
            args.putBoolean("isOwner", isOwner)
            args.putLong("beginTime", beginTime)
            val fragment = FragmentTrackMapV2()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * 设备Id
     */
    private var deviceId = ""

    /**
     * 当前设备是否我创建的
     */
    var isOwner = false

    /**
     * 开始时间（秒）
     */
    private var beginTime = 0L

    /**
     * 时间轴列表适配器
     */
    lateinit var mTrackAdapter: TrackAdapter

    /**
     * 时间表
     */
    val dates = ArrayList<Date>(30)

    /**
     * 地图上显示的轨迹
     */
    private val trackData = ArrayList<TrackData>()

    /**
     * 简单的点集合，用来绘制路途
     */
    private val latLngs = ArrayList<LatLng>()

    /**
     * 底部弹出面板行为
     */
    lateinit var behavior: BottomSheetBehavior<*>

    /**
     * 当前高德地图
     */
    private var mMap: AMap? = null

    /**
     * Used in resetMarks as the bounds that count as on-screen; they are only measured when
     * beginTime is positive.
     */
    private var screenHeight: Int = 0
    private var screenWidth: Int = 0

    /**
     * Holds the job that pages in data points for one segment; it is cancelled before any new
     * segment or tab loads, so stale points never reach the map.
     */
    private var loadJob: Job? = null

    /**
     * Holds the marker-grouping job from resetMarks; any camera move or new load cancels it.
     */
    private var markJob: Job? = null

    override fun getTitle(): String = getString(R.string.track)

    override fun getLayoutId(): Int = R.layout.fragment_track_map_v2

    /**
     * 时间轴数据缓存，最多30条数据
     */
    private val timeAxisCache = SparseArray<List<TimeAxisData>>()

    /**
     * 初始化数据
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        deviceId = arguments?.getString("deviceId") ?: ""
        isOwner = arguments?.getBoolean("isOwner") ?: false
        beginTime = arguments?.getLong("beginTime") ?: 0L

        // With beginTime 0 the rest of setup is skipped, so mTrackAdapter and behavior stay
        // uninitialised and nothing that touches them may run.
        tv_empty.visibility = if (beginTime == 0L) View.VISIBLE else View.GONE
        ll_data.visibility = if (beginTime == 0L) View.GONE else View.VISIBLE

        if (beginTime > 0L) {
            val dm = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(dm)
            screenWidth = dm.widthPixels
            screenHeight = dm.heightPixels

            /* 这几个初始化顺序不能颠倒 */
            initAxisList()
            initMap(savedInstanceState)
            // Must run last: selecting tab 29 there calls getTimeAxis, which already uses
            // behavior, mTrackAdapter and mMap.
            initDateTabs()
        }
    }

    override fun onDestroyView() {
        loadJob?.cancel()
        markJob?.cancel()
        mapView?.onDestroy()
        mMap = null
        super.onDestroyView()
    }

    private fun initAxisList() {
        mTrackAdapter = TrackAdapter()

        rv_axis.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_axis.addItemDecoration(DividerItemDecoration(requireContext(), RecyclerView.VERTICAL, resources.getColor(R.color.divider_color)))
        rv_axis.adapter = mTrackAdapter

        // Tapping a row shows it in the collapsed header and replaces the map contents with that
        // segment's points.
        mTrackAdapter.setListener(object : OnItemClickListener {

            override fun onItemLongClick(view: View, pos: Int): Boolean = false

            override fun onItemChildClick(view: View, pos: Int) {}
            override fun onItemClick(view: View, pos: Int) {
                mTrackAdapter.getItem(pos)?.let {
                    showTimeItem(pos)
                    getTrackDataPotion(it)
                }
            }
        })

        behavior = BottomSheetBehavior.from(ll_root)
        behavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            // When collapsed, only the selected segment's summary shows; in any other state, the
            // full segment list shows.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                rv_axis.visibility = if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                item_selected.visibility = if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            }
        })
    }

    private fun initMap(savedInstanceState: Bundle?) {
        // 初始化地图
        mapView.onCreate(savedInstanceState)
        // The guard applies the UI settings and listeners only once for each map instance; mMap is
        // reset to null in onDestroyView.
        if (mMap == null) {
            mMap = mapView.map

            val settings = mMap!!.uiSettings
            settings.isZoomControlsEnabled = false
            settings.isTiltGesturesEnabled = false
            settings.isRotateGesturesEnabled = false

            mMap!!.setOnMarkerClickListener(this)//AMap监听
            mMap!!.setOnCameraChangeListener(this)//AMap监听
        }
    }

    /**
     * 当前选中的日期TAB
     */
    private var selectedTab = 29

    /**
     * 选中TAB
     *
     */
    private fun getTimeAxis(position: Int) {
        // Resets the sheet, map, jobs and point lists before the new day's data arrives, so no
        // points from the previous day remain.
        fl_bottom.visibility = View.GONE
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        mMap?.clear()
        loadJob?.cancel()
        markJob?.cancel()
        trackData.clear()
        latLngs.clear()
        // On a cache hit with at least one segment, the first segment is shown and loaded; an
        // empty cached day leaves the list and map as they are.
        val cache = timeAxisCache.get(position)
        if (cache != null) {
            if (cache.isNotEmpty()) {
                mTrackAdapter.replaceItems(cache)
                showTimeItem(0)
                getTrackDataPotion(cache[0])
            }
        } else {
            //获取日期开始时间和结束时间
            val date = dates[position]
            // The request covers the whole calendar day of the tab, from the start to the end of
            // the day, in seconds.
            val dateStartTime = TimeUtils.getDayStartSeconds(date)
            val dateEndTime = TimeUtils.getDayEndSeconds(date)

            GlobalScope.launch(Dispatchers.Main) {
                try {
                    showLoading()
                    val result = withContext(Dispatchers.IO) {
                        CloudApiClient.instance.getApi().getTrails(deviceId, dateStartTime, dateEndTime).execute().body()!!
                    }
                    dismissLoading()
                    //页面退出
                    if (!isAdded) {
                        return@launch
                    }
                    val trails = result.trails ?: emptyList()
                    // The result is cached before the tab check, so a fetch for a tab the user has
                    // left still fills the cache for later.
                    timeAxisCache.put(position, trails)
                    if (position != selectedTab) return@launch
                    mTrackAdapter.replaceItems(trails)
                    if (mTrackAdapter.itemCount > 0) {
                        showTimeItem(0)
                        getTrackDataPotion(trails[0])
                    } else {
                        ToastUtil.showToast("无运行轨迹", true)
                    }
                } catch (e:Throwable){
                    ErrorMessages.instance.showError(e)
                    dismissLoading()
                }
            }
        }
    }

    /**
     * 加载并显示轨迹
     */
    private fun getTrackDataPotion(trails: TimeAxisData) {
        // Cancels any earlier load and marker work, and clears both point lists, so the map only
        // ever holds one segment.
        dismissLoading()
        loadJob?.cancel()
        loadJob = null
        markJob?.cancel()
        trackData.clear()
        latLngs.clear()
        mMap?.clear()

        val begin = trails.begin
        val end = trails.end

        showLoading()
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            try {
                val result = toTrackData(withContext(Dispatchers.IO) {
                    // Pages of 200 ordered ascending, with the offset taken from list.size. For
                    // 450 points the requests start at 0, 200 and 400; the last returns 50, so the
                    // loop stops. isActive lets a cancel end the loop between pages.
                    val list = ArrayList<DataPointBean>()
                    // 无限分页
                    var addMore = true
                    while (addMore && isActive) {
                        val datapoints = CloudApiClient.instance.getApi().getDataPoints(deviceId,
                                "position_photo",
                                begin, end, list.size, 200, "asc").execute().body()?.datapoints
                        if (datapoints == null || datapoints.isEmpty()) {
                            addMore = false
                        } else {
                            addMore = datapoints.size == 200
                            list.addAll(datapoints)
                        }
                    }
                    list
                })
                // Empty here also covers segments whose points all failed to decode or sat at 0,0,
                // since toTrackData drops those.
                if (result.isEmpty()) {
                    ToastUtil.showToast("无运行轨迹", true)
                    dismissLoading()
                    return@launch
                }
                trackData.addAll(result)
                //设置头尾Flag
                var headFlag = 1
                var tailFlag = 1
                when (trails.status) {
                    1 -> {
                        headFlag = 0
                        tailFlag = 1
                    }
                    2 -> {
                        headFlag = 1
                        tailFlag = 2
                    }
                    3 -> {
                        headFlag = 0
                        tailFlag = 2
                    }
                }
                trackData.first().flag = headFlag
                trackData.last().flag = tailFlag
                // moveCamera is followed by a direct resetMarks call with the new camera position,
                // so markers are drawn straight after loading.
                mMap?.moveCamera(CameraUpdateFactory.newLatLngZoom(trackData.first().latLng, 18f))
                resetMarks(mMap!!.cameraPosition)
            } catch (e: Exception) {
                ErrorMessages.instance.showError(e)
            }
            dismissLoading()
        }
    }

    private fun initDateTabs() {
        val dateFormatted = getString(R.string.format_Month_to_Day2)
        // beginTime is in seconds and Date expects milliseconds.
        val todayStart = Date(beginTime * 1000)

        val calendar = Calendar.getInstance()
        // diff 29 becomes tab 0 and diff 0 becomes tab 29, so dates[position] always matches the
        // tab at that position.
        for (diff in 29 downTo 0) {
            //计算tab对应的日期
            calendar.time = todayStart
            // Calendar is lenient by default, so a day below 1 rolls into the earlier month; for
            // example, the 5th minus 29 days lands late in the previous month.
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - diff)
            val date = calendar.time

            dates.add(date)
            date_tabLayout
                    .addTab(date_tabLayout
                            .newTab()
                            .setText(
                                    TimeUtils.getWeekdayName(date) + "\n" + if (TimeUtils.isSameFormatted(date, Date(), "yyyy-MM-dd")) {
                                        ResourceFormatter.getString(R.string.Today)
                                    } else {
                                        TimeUtils.formatDate(date, dateFormatted)
                                    }
                            ))
        }
        date_tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {}

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabSelected(tab: TabLayout.Tab) {
                selectedTab = tab.position
                getTimeAxis(selectedTab)
            }
        })
        // The listener is registered before this select, so selecting tab 29 triggers the first
        // load. The post waits for layout so the scroll can bring the last tab into view.
        val tab = date_tabLayout.getTabAt(selectedTab)
        tab?.select()
        date_tabLayout.post {
            date_tabLayout.setScrollPosition(selectedTab, 0f, false)
        }
    }

    /**
     * 将轨迹列表转为高德地图支持的Latlng
     */
    private fun toTrackData(trackList: List<DataPointBean>): List<TrackData> {
        // Runs on the main thread once the paging block returns. Each kept point is also appended
        // to latLngs, which keeps the polyline in step with trackData.
        if (trackList.isEmpty()) {
            return emptyList()
        }
        val track = ArrayList<TrackData>()
        for (event in trackList) {
            val position = DeviceHelper.toAbstractData(event, TrackBeanS::class.java)
                    ?.data ?: continue
            if (position.longitude == 0.0 && position.latitude == 0.0) continue

            // The converted point is used both for markers and for the polyline; the raw latitude
            // and longitude stay in TrackData as they were received.
            val convertToWgs84 = CoordTransform.convertGpsLatLngWithAppContext(LatLng(position.latitude, position.longitude))
            track.add(TrackData(
                    event.created_at,
                    position.latitude,
                    position.longitude,
                    position.altitude,
                    position.speed,
                    position.satellite_count,
                    position.image,
                    -1,
                    convertToWgs84))

            latLngs.add(convertToWgs84)
        }
        return track
    }

    /**
     * Any camera movement cancels pending marker work. onCameraChangeFinish then
     * rebuilds the markers for the new view.
     */
    override fun onCameraChange(cameraPosition: CameraPosition?) {
        markJob?.cancel()
        markJob = null
    }

    override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
        resetMarks(cameraPosition)
    }

    /**
     * 按地图范围及缩放比过滤轨迹
     */
    private fun resetMarks(cameraPosition: CameraPosition) {
        // The marker job is kept in markJob, so a later camera move cancels it before it redraws.
        // Grouping runs off the main thread, but drawing is done back in this launch.
        markJob = GlobalScope.launch(Dispatchers.Main) {
            // Working on a copy lets the background grouping run while the main thread clears or
            // refills trackData.
            val markerList = ArrayList<TrackMarkerBuilder>()
            val tracks = ArrayList(trackData)
            try {
                withContext(Dispatchers.Default) {
                    //只显示屏幕内的数据
                    val list = ArrayList<TrackData>()
                    // A point is dropped when its screen position falls outside 0..screenWidth by
                    // 0..screenHeight, measured against the full display size.
                    mMap!!.projection.run {
                        tracks.forEach { item ->
                            val point = toScreenLocation(item.latLng)
                            if (point.x < 0 || point.y < 0 || point.x > screenWidth || point.y > screenHeight) return@forEach
                            list.add(item)
                        }
                    }
                    val zoom = cameraPosition.zoom
                    // Points are grouped greedily against the first point of the last group only.
                    // At zoom 18.5 the interval is 25 m, so points 10 m and 30 m from a group's
                    // start give one join and one new group.
                    for (track in list) {
                        if (markerList.isEmpty()) {
                            markerList.add(TrackMarkerBuilder(requireActivity(), track))
                            continue
                        }
                        val lastMark = markerList.last()
                        //在指定距离内
                        if (AMapUtils.calculateLineDistance(lastMark.startTrack.latLng, track.latLng) <= zoomToInterval(zoom)) {
                            // A group is marked as having an image as soon as any point that joins
                            // it carries an image URL.
                            if (!TextUtils.isEmpty(track.url)) {
                                lastMark.setHasImage(true)
                            }
                            lastMark.addTrack(track)
                        } else {
                            markerList.add(TrackMarkerBuilder(requireActivity(), track))
                        }
                    }
                }
                // The whole polyline from latLngs is redrawn, not just the visible part, and each
                // marker's object holds its group's tracks for onMarkerClick.
                if (isAdded) {
                    mMap!!.clear()
                    drawTrackPolyline(latLngs)
                    for (markBuilder in markerList) {
                        for (markerOptions in markBuilder.buildMarkers()) {
                            val marker = mMap!!.addMarker(markerOptions)
                            marker.`object` = markBuilder.getTracks()
                        }
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 根据缩放比返回对应的最小间隔
     */
    private fun zoomToInterval(zoom: Float): Long {
        // The values are metres, since they are compared with calculateLineDistance. Zoom 16.7
        // gives 100, and anything below 9 gives 30000.
        val i = when {
            zoom >= 20 -> 5L
            zoom >= 19 -> 10L
            zoom >= 18 -> 25L
            zoom >= 17 -> 50L
            zoom >= 16 -> 100L
            zoom >= 15 -> 200L
            zoom >= 14 -> 500L
            zoom >= 13 -> 1000L
            zoom >= 12 -> 2000L
            zoom >= 11 -> 5000L
            zoom >= 10 -> 10000L
            zoom >= 9 -> 20000L
            else -> 30000L
        }
        return i
    }

    /**
     * 点击marker: 弹窗显示Marker包含的数据
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        // Returning true marks the click as handled. The cast relies on resetMarks having set
        // every marker's object to a list of TrackData.
        if (marker != null) {
            @Suppress("UNCHECKED_CAST")
            showTrackDetail(marker.`object` as List<TrackData>)
        }
        return true
    }

    /**
     * 展示轨迹
     */
    private fun showTrackDetail(tracks: List<TrackData>) {
        val dialog = BottomSheetTrackDetail()
        dialog.setTracks(tracks)
        dialog.show(childFragmentManager, "TRACK")
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView?.onLowMemory()
    }

    /**
     * The MapView lifecycle calls mirror the fragment's own, and the MapView is destroyed in
     * onDestroyView before super.
     */
    override fun onDestroy() {
        mapView?.onDestroy()
        super.onDestroy()
        loadJob?.cancel()
        loadJob = null
    }

    /**
     * MapView needs the host's resume, pause, low-memory and save calls forwarded so it can manage
     * its own rendering and state.
     */
    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView?.onSaveInstanceState(outState)
    }

    /**
     * Draws a single 4 dp line through every converted point of the loaded segment, in point
     * order.
     */
    private fun drawTrackPolyline(latLngs: List<LatLng>) {
        mMap?.addPolyline(PolylineOptions()
                .addAll(latLngs)
                .width(AppUtils.dp2px(4).toFloat())
                .color(ResourceFormatter.getColor(R.color.colorBtn)))
    }

    /**
     * 时间轴列表适配器
     */
    class TrackAdapter : XAdapter<TimeAxisData, RVHolder>(R.layout.fragment_track_map_item) {
        /**
         * The times are formatted from begin and end seconds, and the duration is their
         * difference. The selected state comes from multiHelper, which showTimeItem updates.
         */
        override fun onBindItem(rvHolder: RVHolder, pos: Int, item: TimeAxisData?) {
            if (item == null) {
                return
            }
            val slot = rvHolder.getView<AppCompatTextView>(R.id.track_item_time_slot)
            val duration = rvHolder.getView<AppCompatTextView>(R.id.track_item_duration)
            val area = rvHolder.getView<AppCompatTextView>(R.id.track_item_area)

            val dur = item.end - item.begin
            slot.text = "${TimeUtils.formatSeconds(item.begin, "HH:mm:ss")} - ${TimeUtils.formatSeconds(item.end, "HH:mm:ss")}"
            duration.text = TimeUtils.formatDuration(dur)
            slot.isSelected = multiHelper.isSelected(pos)
            area.text = NumberFormatUtil.trimTrailingZeros(item.area.toString())
        }
    }

    /**
     * Collapses the sheet, marks row pos as selected and fills the collapsed header from that row.
     * For owners, each call replaces the distance click listener, so the dialog (range 0 to 20)
     * always edits the row shown last.
     */
    private fun showTimeItem(pos: Int) {
        behavior.state = BottomSheetBehavior.STATE_COLLAPSED
        fl_bottom.visibility = View.VISIBLE
        rv_axis.scrollToPosition(0)
        mTrackAdapter.multiHelper.select(pos, true)
        mTrackAdapter.notifyItemChanged(pos)
        val item = mTrackAdapter.getItem(pos) ?: return
        val dur = item.end - item.begin

        track_item_time_slot.text = "${TimeUtils.formatSeconds(item.begin, "HH:mm:ss")} - ${TimeUtils.formatSeconds(item.end, "HH:mm:ss")}"
        track_item_duration.text = TimeUtils.formatDuration(dur)
        track_item_time_slot.isSelected = true

        track_item_area.isSelected = true
        track_item_area.text = NumberFormatUtil.trimTrailingZeros(item.area.toString())

        if (isOwner) {
            iv_arrow.visibility = View.VISIBLE
            track_item_distance_layout.setOnClickListener {
                val builder = DialogSetDistance.DialogSetDistanceBuilder()
                builder.setValues(0f, 20f, item.distance)
                builder.setListener { distance ->
                    setDistance(distance.toInt(), pos, item)
                }
                builder.show(childFragmentManager)
            }
        }
    }

    /**
     * Sends the body {distance, trails:[{begin, end}]}. Only when that succeeds does it re-read
     * the area for the segment's begin time and update the item in place. The row and the header
     * refresh either way, so on failure they keep showing the old values.
     */
    private fun setDistance(distance: Int, pos: Int, item: TimeAxisData) {
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            try {
                withContext(Dispatchers.IO) {
                    val trail = mapOf("begin" to item.begin, "end" to item.end)
                    val body = mapOf("distance" to distance.toInt(), "trails" to listOf(trail))
                    val result = CloudApiClient.instance.getApi().setTrailAreas(deviceId, body).execute()
                    if (result.isSuccessful) {
                        val singleResult = CloudApiClient.instance.getApi().getTrailArea(deviceId,
                                item.begin).execute().body()
                        singleResult?.let {
                            item.distance = singleResult.distance
                            item.area = singleResult.area
                        }
                    }
                }
                mTrackAdapter.notifyItemChanged(pos)
                showTimeItem(pos)
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorMessages.instance.showError(e)
            }
            dismissLoading()
        }
    }
}
