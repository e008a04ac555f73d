// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_old_devices,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_old_devices

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.widget.WatcherClearEditText

/**
 * btn_Right is also declared for storage_space_used_detail, layout_comm_list and
 * layout_device_module_add_sensor. Star-import only one of them per file.
 */
val Fragment.btn_Right: Button
    get() = view!!.findViewById(R.id.btn_Right)

val Fragment.btn_cancel: View
    get() = view!!.findViewById(R.id.btn_cancel)

val Fragment.et_search: WatcherClearEditText
    get() = view!!.findViewById(R.id.et_search)

val Fragment.rv_devices: RecyclerView
    get() = view!!.findViewById(R.id.rv_devices)

val Fragment.tv_empty: TextView
    get() = view!!.findViewById(R.id.tv_empty)
