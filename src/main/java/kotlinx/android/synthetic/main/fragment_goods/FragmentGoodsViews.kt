// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_goods,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_goods

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * Only valid while the fragment has a view. An id missing from the layout, or a view of another
 * class, fails at the read, not at inflation.
 */
val Fragment.btn_pay: View
    get() = view!!.findViewById(R.id.btn_pay)

val Fragment.rc_recharge: RecyclerView
    get() = view!!.findViewById(R.id.rc_recharge)

val Fragment.sv_parent: View
    get() = view!!.findViewById(R.id.sv_parent)

val Fragment.tv_buy_desc: TextView
    get() = view!!.findViewById(R.id.tv_buy_desc)

val Fragment.tv_buy_txt: TextView
    get() = view!!.findViewById(R.id.tv_buy_txt)

val Fragment.tv_noProduct: TextView
    get() = view!!.findViewById(R.id.tv_noProduct)
