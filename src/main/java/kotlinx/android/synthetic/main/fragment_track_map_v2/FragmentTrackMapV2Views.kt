// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_track_map_v2,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_track_map_v2

import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.TextureMapView
import com.ralranix.iot.dm.app.R

/**
 * These throw through view!! once the view is gone, unlike mapView below, which yields null. After
 * onDestroyView, only mapView can be read without throwing.
 */
val Fragment.date_tabLayout: TabLayout
    get() = view!!.findViewById(R.id.date_tabLayout)

val Fragment.fl_bottom: View
    get() = view!!.findViewById(R.id.fl_bottom)

val Fragment.item_selected: ImageView
    get() = view!!.findViewById(R.id.item_selected)

val Fragment.iv_arrow: ImageView
    get() = view!!.findViewById(R.id.iv_arrow)

val Fragment.ll_data: View
    get() = view!!.findViewById(R.id.ll_data)

val Fragment.ll_root: View
    get() = view!!.findViewById(R.id.ll_root)

val Fragment.rv_axis: RecyclerView
    get() = view!!.findViewById(R.id.rv_axis)

val Fragment.track_item_area: TextView
    get() = view!!.findViewById(R.id.track_item_area)

val Fragment.track_item_duration: TextView
    get() = view!!.findViewById(R.id.track_item_duration)

val Fragment.track_item_time_slot: TextView
    get() = view!!.findViewById(R.id.track_item_time_slot)

val Fragment.track_item_distance_layout: View
    get() = view!!.findViewById(R.id.track_item_distance_layout)

/**
 * tv_empty is also declared for fragment_old_devices. Star-importing both packages makes it
 * ambiguous.
 */
val Fragment.tv_empty: TextView
    get() = view!!.findViewById(R.id.tv_empty)

// Of platform type, as the real property: the fragment calls it with ?. once its view is gone.
val Fragment.mapView
    get() = ViewLookup.find<TextureMapView>(this, R.id.mapView)
