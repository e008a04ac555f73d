// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_order_detail,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_order_detail

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * Each getter repeats the lookup in the fragment's view on every read, and view!! makes a read
 * before the view exists or after it is destroyed throw rather than return null.
 */
val Fragment.fl_device: View
    get() = view!!.findViewById(R.id.fl_device)

val Fragment.fl_device_date: View
    get() = view!!.findViewById(R.id.fl_device_date)

/**
 * fragment_old_devices declares rv_devices with the same name and type. Both look up
 * R.id.rv_devices, so either works on a view that contains that id, and the import chooses which
 * one is bound.
 */
val Fragment.rv_devices: RecyclerView
    get() = view!!.findViewById(R.id.rv_devices)

val Fragment.tv_copy: TextView
    get() = view!!.findViewById(R.id.tv_copy)

val Fragment.tv_device_count_desc: TextView
    get() = view!!.findViewById(R.id.tv_device_count_desc)

val Fragment.tv_device_date: TextView
    get() = view!!.findViewById(R.id.tv_device_date)

val Fragment.tv_orderNo: TextView
    get() = view!!.findViewById(R.id.tv_orderNo)

val Fragment.tv_pay_time: TextView
    get() = view!!.findViewById(R.id.tv_pay_time)

val Fragment.tv_pay_way: TextView
    get() = view!!.findViewById(R.id.tv_pay_way)

val Fragment.tv_price: TextView
    get() = view!!.findViewById(R.id.tv_price)

val Fragment.tv_product_name: TextView
    get() = view!!.findViewById(R.id.tv_product_name)

val Fragment.tv_type: TextView
    get() = view!!.findViewById(R.id.tv_type)
