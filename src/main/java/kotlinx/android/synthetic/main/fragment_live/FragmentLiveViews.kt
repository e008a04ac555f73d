// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_live,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_live

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.ksyun.media.player.KSYTextureView
import com.ralranix.iot.dm.app.R

/**
 * fl_top, ll_top, ll_bottom, pb_loading, tv_msg, tv_name and iv_Clue share names with
 * fragment_live_v2. Import from one of the two packages only.
 */
val Fragment.fl_top: View
    get() = view!!.findViewById(R.id.fl_top)

val Fragment.ll_bottom: View
    get() = view!!.findViewById(R.id.ll_bottom)

val Fragment.ll_msg: View
    get() = view!!.findViewById(R.id.ll_msg)

val Fragment.ll_top: View
    get() = view!!.findViewById(R.id.ll_top)

val Fragment.ib_back: View
    get() = view!!.findViewById(R.id.ib_back)

val Fragment.iv_Clue: ImageView
    get() = view!!.findViewById(R.id.iv_Clue)

val Fragment.iv_full_screen: ImageView
    get() = view!!.findViewById(R.id.iv_full_screen)

val Fragment.pb_loading: ProgressBar
    get() = view!!.findViewById(R.id.pb_loading)

val Fragment.tv_msg: TextView
    get() = view!!.findViewById(R.id.tv_msg)

val Fragment.tv_name: TextView
    get() = view!!.findViewById(R.id.tv_name)

/**
 * Declared KSYTextureView, so the layout must use that class or a subclass, or the read throws
 * ClassCastException.
 */
val Fragment.ksy_textureview: KSYTextureView
    get() = view!!.findViewById(R.id.ksy_textureview)
