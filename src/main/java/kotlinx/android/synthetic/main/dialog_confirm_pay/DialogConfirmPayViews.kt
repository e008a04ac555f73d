// Stands in for the Kotlin Android Extensions synthetic properties of layout dialog_confirm_pay,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.dialog_confirm_pay

import android.support.v4.app.Fragment
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * view!! throws NullPointerException before onCreateView returns a view and after onDestroyView.
 * Each read runs findViewById again, with no cache.
 */
val Fragment.ib_close: View
    get() = view!!.findViewById(R.id.ib_close)

val Fragment.btn_confirm_pay: View
    get() = view!!.findViewById(R.id.btn_confirm_pay)

val Fragment.tv_price: TextView
    get() = view!!.findViewById(R.id.tv_price)

val Fragment.rg_pay_method: RadioGroup
    get() = view!!.findViewById(R.id.rg_pay_method)

val Fragment.rb_voucher: RadioButton
    get() = view!!.findViewById(R.id.rb_voucher)
