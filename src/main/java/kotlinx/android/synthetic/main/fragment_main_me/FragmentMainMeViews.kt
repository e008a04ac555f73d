// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_main_me,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_main_me

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * As in the other layout packages, each getter looks its id up anew in the fragment's view on
 * every read and throws through view!! when that view is absent, such as in onDestroy after
 * onDestroyView. A caller that keeps a returned view past a recreation of the fragment's view
 * holds the old view, not the new one.
 */
val Fragment.btn_logout: View
    get() = view!!.findViewById(R.id.btn_logout)

val Fragment.fl_language: View
    get() = view!!.findViewById(R.id.fl_language)

val Fragment.iv_avater: ImageView
    get() = view!!.findViewById(R.id.iv_avater)

val Fragment.ll_account_manage: View
    get() = view!!.findViewById(R.id.ll_account_manage)

/**
 * me_tv_name and the tv_name of other packages look up different R.id fields, so they never return
 * the same view.
 */
val Fragment.me_tv_name: TextView
    get() = view!!.findViewById(R.id.me_tv_name)

val Fragment.tv_about: TextView
    get() = view!!.findViewById(R.id.tv_about)

val Fragment.tv_account_security: TextView
    get() = view!!.findViewById(R.id.tv_account_security)

val Fragment.tv_bill_record: TextView
    get() = view!!.findViewById(R.id.tv_bill_record)

val Fragment.tv_help: TextView
    get() = view!!.findViewById(R.id.tv_help)

val Fragment.tv_language: TextView
    get() = view!!.findViewById(R.id.tv_language)

val Fragment.tv_owner_device: TextView
    get() = view!!.findViewById(R.id.tv_owner_device)

val Fragment.tv_version: TextView
    get() = view!!.findViewById(R.id.tv_version)

val Fragment.tv_version_name: TextView
    get() = view!!.findViewById(R.id.tv_version_name)
