/*
 * Shows one day's photos for a device, plus a button that plays that day's statistics video when a
 * URL exists. On activity creation it reuses the parent FragmentDeviceAlbums's dateMap entry for
 * the date, with photos in slot 0 and statistics in slot 1, or starts a pull-to-refresh. The
 * refresh listener fetches photos from the cloud API and, only when there are some, fetches
 * statistics. Fetches write into the shared two-slot array in dateMap before rendering, and the
 * statistics fetch depends on the photo fetch having stored that entry. Photo clicks and the video
 * button open new screens through the parent SupportFragment.
 */
package com.ralranix.iot.dm.app.device.album

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.BaseFragment
import com.ralranix.iot.dm.app.base.adapter.PhotoAdapter
import com.ralranix.iot.dm.app.data.net.response.DataPointBean
import com.ralranix.iot.dm.app.data.net.response.DataPointsBean
import com.ralranix.iot.dm.app.data.net.response.PhotoBean
import com.ralranix.iot.dm.app.data.net.response.VideoBean
import app.device.DeviceHelper
import app.net.api.CloudApiClient
import app.net.api.ErrorMessages
import app.util.AppUtils
import app.util.ResourceFormatter
import app.util.TimeUtils
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import com.ralranix.iot.dm.app.widget.recycler.MarginItemDecoration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import me.yokeyword.fragmentation.SupportFragment
import java.util.ArrayList
import java.util.Date

class FragmentAlbums : BaseFragment() {

    /**
     * Set only in onAttach, and only when the parent is a FragmentDeviceAlbums; the fetch methods
     * dereference it with !! inside their try blocks.
     */
    private var parentAlbums: FragmentDeviceAlbums? = null

    /**
     * When true, showVideo never makes the video button visible itself.
     */
    private var isCamera: Boolean = false

    private var name: String = ""
    /**
     * Both URLs are filled by showVideo and passed to the player on click; they stay empty until
     * statistics with a video arrive.
     */
    private var videoUrl: String = ""
    private var imageUrl: String = ""

    private val photoAdapter = PhotoAdapter()

    override fun getLayoutId(): Int {
        return R.layout.fragment_albums
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val parent = parentFragment
        if (parent is FragmentDeviceAlbums) {
            parentAlbums = parent
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Arguments must be set before the view is created, since the !! throws otherwise; name
        // and isCamera are read before initViews wires the button that uses name.
        name = arguments!!.getString("name", "")
        isCamera = arguments!!.getBoolean("isCamera", false)
        initViews()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        arguments?.let {
            // The "date" argument must be a Date, because the cast throws on a missing value.
            val date = it.getSerializable("date") as Date
            val parents = parentAlbums
            if (parents != null) {
                // photos and statistics already cached by the parent for this date
                if (parents.dateMap.containsKey(date)) {
                    // Slot 1 can be null, for example when the day had no photos, because the
                    // statistics fetch then never runs.
                    val datapointsBeans = parents.dateMap[date]!!
                    datapointsBeans[0]?.let { datapoint->
                        showPhotos(datapoint.datapoints)
                    }
                    datapointsBeans[1]?.let { datapoint->
                        showVideo(datapoint.datapoints)
                    }
                } else {
                    // autoRefresh fires the refresh listener set in initViews, which calls
                    // getAlbumsData.
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        }
    }

    private fun getAlbumsData(deviceId: String, date: Date) {
        // A fresh array on each fetch replaces any cached entry for the date at the dateMap store
        // below.
        val datapointsBeans = arrayOfNulls<DataPointsBean>(2)
        val from = TimeUtils.getDayStartSeconds(date)
        val to = TimeUtils.getDayEndSeconds(date)
        // The coroutine runs on Main so the code after withContext can touch views; GlobalScope is
        // not tied to the fragment, so view access is guarded by isAdded.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val photoBean = withContext(Dispatchers.IO) {
                    val api = CloudApiClient.instance.getApi()
                    // Requests up to 200 "photo" datapoints within the day's start and end
                    // seconds, from offset 0, newest first.
                    val datapointsCall = api.getDataPoints(deviceId, "photo", from, to, 0, 200, "desc")
                    val response = datapointsCall.execute()
                    // A null body throws here, and the catch below reports it.
                    response.body()!!
                }
                datapointsBeans[0] = photoBean
                // The entry is stored before showPhotos and before the statistics fetch, which
                // looks it up at getTimeLapsData's dateMap read.
                parentAlbums!!.dateMap[date] = datapointsBeans
                showPhotos(photoBean.datapoints)
                // Statistics are requested only when at least one photo came back.
                if (photoBean.datapoints != null && photoBean.datapoints.isNotEmpty()) {
                    getTimeLapsData(deviceId, date)
                }
            } catch (ex: Exception) {
                ErrorMessages.instance.showError(ex)
            }
            // Runs after both success and failure, so the refresh spinner always stops while the
            // view is still attached.
            if (isAdded) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            }
        }
    }

    private fun getTimeLapsData(deviceId: String, date: Date) {
        val from = TimeUtils.getDayStartSeconds(date)
        val to = TimeUtils.getDayEndSeconds(date)
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val statisticBean = withContext(Dispatchers.IO) {
                    val api = CloudApiClient.instance.getApi()
                    val datapointsCall = api.getDataPoints(deviceId, "statistics", from, to, 0, 200, "desc")
                    val response = datapointsCall.execute()
                    response.body()!!
                }
                // Reads the array stored by the same getAlbumsData call and fills slot 1 in place,
                // so the cache sees the statistics too.
                val datapointsBeans = parentAlbums!!.dateMap[date]!!
                datapointsBeans[1] = statisticBean
                showVideo(statisticBean.datapoints)
            } catch (ex: Exception) {
                // Failures are only printed, so the video button keeps whatever state it had.
                ex.printStackTrace()
            }
        }
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.tv_empty).text = getString(R.string.No_Image)
        requireView().findViewById<TextView>(R.id.tv_empty).setCompoundDrawablesWithIntrinsicBounds(0, R.mipmap.default_nodata, 0, 0)

        // The "FM1" model type gets a single-column vertical list; every other type gets a
        // two-column grid, and both use a 10dp margin.
        if (arguments!!.getString("model_type") == "FM1") {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(MarginItemDecoration(AppUtils.dp2px(10)))
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(context, 2)
            requireView().findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(MarginItemDecoration(AppUtils.dp2px(10)))
        }
        // Removing the animator avoids change animations when replaceItems swaps the whole list.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = null
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = photoAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnItemTouchListener(CommonItemTouchListener(context!!, object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                openPhoto(position)
            }

            override fun onItemLongClick(view: View, position: Int) {
            }

            override fun onItemChildClick(view: View, position: Int) {
            }

        }))
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // A missing deviceID becomes an empty string, while a missing date makes the cast
            // throw.
            val deviceId = arguments?.getString("deviceID") ?: ""
            val date = arguments?.getSerializable("date") as Date
            getAlbumsData(deviceId, date)
        }

        // The button opens FragmentVideoPlayer with the current name, videoUrl and imageUrl, which
        // are empty until showVideo has found a video.
        requireView().findViewById<CommonShapeButton>(R.id.btn_video).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("NAME", name)
            bundle.putString("VIDEO_URL", videoUrl)
            bundle.putString("IMAGE_URL", imageUrl)
            (parentFragment as SupportFragment).start(FragmentVideoPlayer.creator.newInstance(bundle))
        }
    }

    private fun showPhotos(list: List<DataPointBean>?) {
        if (!isAdded) {
            return
        }
        // An empty or null list clears the adapter and hides the video button, since statistics
        // are never fetched for such a day.
        if (list != null && list.isNotEmpty()) {
            photoAdapter.replaceItems(list)
        } else {
            photoAdapter.clearItems()
            requireView().findViewById<CommonShapeButton>(R.id.btn_video).visibility = View.GONE
        }
        // The empty text and the list are shown exclusively, based on the adapter's count after
        // the update.
        requireView().findViewById<TextView>(R.id.tv_empty).visibility = if (photoAdapter.itemCount == 0) View.VISIBLE else View.GONE
        requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = if (photoAdapter.itemCount > 0) View.VISIBLE else View.GONE
    }

    private fun showVideo(list: List<DataPointBean>?) {
        // Null or empty statistics leave the button exactly as it was.
        if (!isAdded || list == null || list.isEmpty()) {
            return
        }
        // Picks the "statistics" item as a VideoBean; a null result falls through to the disabled
        // style below.
        val item = DeviceHelper.findAbstractData(list, "statistics", VideoBean::class.java)
        // For cameras, visibility is left unchanged here.
        if (!isCamera) {
            requireView().findViewById<CommonShapeButton>(R.id.btn_video).visibility = View.VISIBLE
        }
        val videoBean = item?.data
        videoBean?.let {
            videoUrl = it.video
            imageUrl = it.image
            // A non-empty video URL enables the button and returns early; a missing item, missing
            // data or empty URL all end in the disabled style.
            if (!TextUtils.isEmpty(videoUrl)) {
                requireView().findViewById<CommonShapeButton>(R.id.btn_video).isEnabled = true
                requireView().findViewById<CommonShapeButton>(R.id.btn_video).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.detail_icon_video, 0, 0, 0)
                requireView().findViewById<CommonShapeButton>(R.id.btn_video).setTextColor(ResourceFormatter.getColor(R.color.colorBtn))
                return
            }
        }
        requireView().findViewById<CommonShapeButton>(R.id.btn_video).isEnabled = false
        requireView().findViewById<CommonShapeButton>(R.id.btn_video).setCompoundDrawablesWithIntrinsicBounds(R.mipmap.detail_icon_video2, 0, 0, 0)
        requireView().findViewById<CommonShapeButton>(R.id.btn_video).setTextColor(ResourceFormatter.getColor(R.color.textColorAssist))
    }


    private fun openPhoto(position: Int) {
        // Every adapter item is converted to a PhotoBean, and the !! below throws if any item has
        // no data.
        val photos = photoAdapter.getItems() as List<DataPointBean>
        val localPhotos = ArrayList<PhotoBean>()
        photos.forEach { item ->
            val photo = DeviceHelper.toAbstractData(item, PhotoBean::class.java).data
            localPhotos.add(photo!!)
        }
        val bundle = Bundle()
        // The clicked position indexes localPhotos directly, because the conversion keeps the
        // adapter's order.
        bundle.putInt("POSITION", position)
        val fragmentVideoPlayer = FragmentPhoto.newInstance(bundle)
        // The photo list is set on the instance rather than put in the bundle.
        fragmentVideoPlayer.photos = localPhotos
        (parentFragment as SupportFragment).start(fragmentVideoPlayer)
    }

    /**
     * Adds nothing beyond the superclass; coroutines still running afterwards rely on their
     * isAdded checks.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }


}
