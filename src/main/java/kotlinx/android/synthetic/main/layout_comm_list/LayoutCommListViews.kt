// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_comm_list,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.layout_comm_list

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.widget.Button
import com.ralranix.iot.dm.app.R

/**
 * btn_Right is declared in several layout packages. Star-import only one of them.
 */
val Fragment.btn_Right: Button
    get() = view!!.findViewById(R.id.btn_Right)

val Fragment.rv_comm: RecyclerView
    get() = view!!.findViewById(R.id.rv_comm)
