// Stands in for the Kotlin Android Extensions synthetic properties of layout fragmant_modify_name,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragmant_modify_name

import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.widget.WatcherClearEditText

/**
 * view!! throws NullPointerException outside the fragment's view lifetime. Each read runs
 * findViewById again.
 */
val Fragment.btn_Right: Button
    get() = view!!.findViewById(R.id.btn_Right)

val Fragment.et_Name: WatcherClearEditText
    get() = view!!.findViewById(R.id.et_Name)

val Fragment.tv_length: TextView
    get() = view!!.findViewById(R.id.tv_length)
