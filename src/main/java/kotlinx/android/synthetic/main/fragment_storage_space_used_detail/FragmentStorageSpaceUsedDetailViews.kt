// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_storage_space_used_detail,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_storage_space_used_detail

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.ralranix.iot.dm.app.R

/**
 * Like all getters here, these throw through view!! without a view. btn_Right and tv_noData share
 * names with other layout packages.
 */
val Fragment.btn_Right: Button
    get() = view!!.findViewById(R.id.btn_Right)

val Fragment.rv_time: RecyclerView
    get() = view!!.findViewById(R.id.rv_time)

val Fragment.tv_checked: TextView
    get() = view!!.findViewById(R.id.tv_checked)

val Fragment.tv_noData: TextView
    get() = view!!.findViewById(R.id.tv_noData)
