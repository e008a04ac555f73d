// Stands in for the Kotlin Android Extensions synthetic properties of layout layout_pw_chart_option_content,
// looked up on a View that holds it (a view inflated from the layout).

package kotlinx.android.synthetic.main.layout_pw_chart_option_content.view

import android.support.v7.widget.RecyclerView
import android.view.View
import com.ralranix.iot.dm.app.R

/**
 * No view!! here: the search runs under the receiver, which must be a view holding this layout. A
 * missing id surfaces on read.
 */
val View.pw_listView: RecyclerView
    get() = findViewById(R.id.pw_listView)
