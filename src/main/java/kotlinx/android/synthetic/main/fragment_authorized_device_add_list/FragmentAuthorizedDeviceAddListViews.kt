// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_authorized_device_add_list,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_authorized_device_add_list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout

/**
 * view!! throws NullPointerException outside the fragment's view lifetime. Each read runs
 * findViewById again.
 */
val Fragment.btn_Right: Button
    get() = view!!.findViewById(R.id.btn_Right)

val Fragment.refreshLayout: SmartRefreshLayout
    get() = view!!.findViewById(R.id.refreshLayout)

val Fragment.rv_devices: RecyclerView
    get() = view!!.findViewById(R.id.rv_devices)

/**
 * Typed as CheckBox despite the tv_ name; if the layout's view is another type, the read throws
 * ClassCastException.
 */
val Fragment.tv_checked: CheckBox
    get() = view!!.findViewById(R.id.tv_checked)

val Fragment.tv_empty: TextView
    get() = view!!.findViewById(R.id.tv_empty)
