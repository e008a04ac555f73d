// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_pw_chart_option_date,
// looked up on a View that holds it (a view inflated from the layout).

package kotlinx.android.synthetic.main.layout_pw_chart_option_date.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ralranix.iot.dm.app.R

/**
 * Looked up under the receiver view, so these work outside any fragment, on whatever view holds
 * this layout.
 */
val View.rv_date: RecyclerView
    get() = findViewById(R.id.rv_date)

val View.pw_dismiss: View
    get() = findViewById(R.id.pw_dismiss)
