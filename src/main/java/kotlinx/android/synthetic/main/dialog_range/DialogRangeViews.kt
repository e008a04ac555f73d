// Stands in for the Kotlin Android Extensions synthetic properties of layout dialog_range,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.dialog_range

import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * view!! throws NullPointerException outside the fragment's view lifetime. Each read runs
 * findViewById again.
 */
val Fragment.btn_Right: Button
    get() = view!!.findViewById(R.id.btn_Right)

val Fragment.et_min: EditText
    get() = view!!.findViewById(R.id.et_min)

val Fragment.et_max: EditText
    get() = view!!.findViewById(R.id.et_max)

val Fragment.tv_desc: TextView
    get() = view!!.findViewById(R.id.tv_desc)
