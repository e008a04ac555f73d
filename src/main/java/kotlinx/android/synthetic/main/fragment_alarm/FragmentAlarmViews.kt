// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_alarm,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_alarm

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * view!! throws NullPointerException outside the fragment's view lifetime. Each read runs
 * findViewById again.
 */
val Fragment.btn_Right: Button
    get() = view!!.findViewById(R.id.btn_Right)

val Fragment.rv_alarm: RecyclerView
    get() = view!!.findViewById(R.id.rv_alarm)

val Fragment.tv_external_module: TextView
    get() = view!!.findViewById(R.id.tv_external_module)
