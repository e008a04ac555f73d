// Stands in for the Kotlin Android Extensions synthetic properties of layout fragment_software_version,
// looked up in the view of the support Fragment that shows it.

package kotlinx.android.synthetic.main.fragment_software_version

import android.support.v4.app.Fragment
import android.support.v7.widget.SwitchCompat
import com.ralranix.iot.dm.app.R

/**
 * Throws NullPointerException through view!! if read when the fragment has no view.
 */
val Fragment.sw_update: SwitchCompat
    get() = view!!.findViewById(R.id.sw_update)
