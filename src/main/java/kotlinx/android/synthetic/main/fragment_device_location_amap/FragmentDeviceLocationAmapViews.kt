// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_device_location_amap,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_device_location_amap

import android.support.v4.app.Fragment
import com.amap.api.maps.TextureMapView
import com.ralranix.iot.dm.app.R

/**
 * Throws through view!! once the view is destroyed. mapView in fragment_track_map_v2 returns null
 * instead.
 */
val Fragment.amap_View: TextureMapView
    get() = view!!.findViewById(R.id.amap_View)
