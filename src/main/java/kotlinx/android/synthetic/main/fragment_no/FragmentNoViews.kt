// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_no,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_no

import android.support.v4.app.Fragment
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * Throws through view!! when the fragment has no view. The id is looked up again on every read.
 */
val Fragment.iv_QrCode: ImageView
    get() = view!!.findViewById(R.id.iv_QrCode)

val Fragment.tv_No: TextView
    get() = view!!.findViewById(R.id.tv_No)
