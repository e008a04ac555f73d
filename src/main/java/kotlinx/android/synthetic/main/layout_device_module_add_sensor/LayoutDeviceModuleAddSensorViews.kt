// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_device_module_add_sensor,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.layout_device_module_add_sensor

import android.support.v4.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * fragment_old_devices, fragment_storage_space_used_detail and layout_comm_list also declare
 * btn_Right, each as a Button under R.id.btn_Right, and the import picks the getter. Each read
 * searches the fragment's current view afresh and throws through view!! when there is none.
 */
val Fragment.btn_Right: Button
    get() = view!!.findViewById(R.id.btn_Right)

/**
 * The fl_ getters return plain View, so only View members such as click listeners and visibility
 * are reachable without a cast, while the tv_ getters below give TextView for the shown values.
 */
val Fragment.fl_baud_rate: View
    get() = view!!.findViewById(R.id.fl_baud_rate)

val Fragment.fl_config_addr: View
    get() = view!!.findViewById(R.id.fl_config_addr)

val Fragment.fl_data_address: View
    get() = view!!.findViewById(R.id.fl_data_address)

val Fragment.fl_data_format: View
    get() = view!!.findViewById(R.id.fl_data_format)

val Fragment.fl_formula: View
    get() = view!!.findViewById(R.id.fl_formula)

val Fragment.fl_interval: View
    get() = view!!.findViewById(R.id.fl_interval)

val Fragment.fl_module_name: View
    get() = view!!.findViewById(R.id.fl_module_name)

val Fragment.fl_name: View
    get() = view!!.findViewById(R.id.fl_name)

val Fragment.fl_parity: View
    get() = view!!.findViewById(R.id.fl_parity)

val Fragment.fl_register_type: View
    get() = view!!.findViewById(R.id.fl_register_type)

val Fragment.fl_s_addr: View
    get() = view!!.findViewById(R.id.fl_s_addr)

val Fragment.fl_type: View
    get() = view!!.findViewById(R.id.fl_type)

val Fragment.fl_unit: View
    get() = view!!.findViewById(R.id.fl_unit)

val Fragment.tv_baud_rate: TextView
    get() = view!!.findViewById(R.id.tv_baud_rate)

/**
 * The suffixes of fl_config_addr and tv_config_address differ, so one name can't be built from the
 * other by swapping the prefix. Each getter name has to match its R.id field exactly.
 */
val Fragment.tv_config_address: TextView
    get() = view!!.findViewById(R.id.tv_config_address)

val Fragment.tv_data_address: TextView
    get() = view!!.findViewById(R.id.tv_data_address)

val Fragment.tv_data_format: TextView
    get() = view!!.findViewById(R.id.tv_data_format)

val Fragment.tv_formula: TextView
    get() = view!!.findViewById(R.id.tv_formula)

val Fragment.tv_interval: TextView
    get() = view!!.findViewById(R.id.tv_interval)

val Fragment.tv_module_name: TextView
    get() = view!!.findViewById(R.id.tv_module_name)

/**
 * tv_name is declared in fragment_live_v2 too; both read R.id.tv_name.
 */
val Fragment.tv_name: TextView
    get() = view!!.findViewById(R.id.tv_name)

val Fragment.tv_parity: TextView
    get() = view!!.findViewById(R.id.tv_parity)

val Fragment.tv_register_type: TextView
    get() = view!!.findViewById(R.id.tv_register_type)

val Fragment.tv_s_addr: TextView
    get() = view!!.findViewById(R.id.tv_s_addr)

/**
 * fragment_order_detail also declares tv_type, with the same id and type.
 */
val Fragment.tv_type: TextView
    get() = view!!.findViewById(R.id.tv_type)

val Fragment.tv_unit: TextView
    get() = view!!.findViewById(R.id.tv_unit)
