// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_live_v2,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_live_v2

import android.support.v4.app.Fragment
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * Every getter here searches the fragment's current view again on each read and caches nothing.
 * view!! throws when the fragment has no view, that is before onCreateView or after onDestroyView.
 * The type argument of findViewById comes from the declared property type, so a view of another
 * class under this id fails with ClassCastException when it is read.
 */
val Fragment.video_player: SurfaceView
    get() = view!!.findViewById(R.id.video_player)

val Fragment.fl_photo: View
    get() = view!!.findViewById(R.id.fl_photo)

val Fragment.fl_player: View
    get() = view!!.findViewById(R.id.fl_player)

val Fragment.fl_top: View
    get() = view!!.findViewById(R.id.fl_top)

val Fragment.iv_Clue: ImageView
    get() = view!!.findViewById(R.id.iv_Clue)

val Fragment.iv_full_screen: ImageView
    get() = view!!.findViewById(R.id.iv_full_screen)

val Fragment.iv_photo: ImageView
    get() = view!!.findViewById(R.id.iv_photo)

val Fragment.iv_take_photo: ImageView
    get() = view!!.findViewById(R.id.iv_take_photo)

val Fragment.ll_bottom: View
    get() = view!!.findViewById(R.id.ll_bottom)

val Fragment.ll_top: View
    get() = view!!.findViewById(R.id.ll_top)

val Fragment.pb_loading: ProgressBar
    get() = view!!.findViewById(R.id.pb_loading)

val Fragment.tv_msg: TextView
    get() = view!!.findViewById(R.id.tv_msg)

/**
 * The layout_device_module_add_sensor package declares a tv_name too, and the import decides which
 * getter a file uses.
 */
val Fragment.tv_name: TextView
    get() = view!!.findViewById(R.id.tv_name)
