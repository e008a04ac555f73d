/*
 * Shows a full-width, content-height popup holding one list of strings for a single choice.
 * setData appends the strings and highlights the default index, and setOnItemSelected stores the
 * callback; both return the popup so calls can be chained. A row tap closes the popup and then
 * passes the tapped position to the callback. Rows are TextViews built in code and recolored by
 * the adapter's selector.
 */
package app.chart.popup

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import app.util.AppUtils
import app.util.ResourceFormatter
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.base.adapter.SimpleDataAdapter
import com.ralranix.iot.dm.app.base.adapter.selector.SelectableViewHolder
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import kotlinx.android.synthetic.main.layout_pw_chart_option_content.view.*

class OptionPopup(private val context: Context) : PopupWindow() {

    // Holds the option strings and the selection state used to highlight the current choice.
    private val adapter = OptionAdapter()

    // Receives the tapped row index. While null, a tap only closes the popup.
    private var onItemSelected: ((Int) -> Unit)? = null

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_pw_chart_option_content, null, false)
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.WRAP_CONTENT
        this.contentView = contentView
        this.isFocusable = true
        this.setBackgroundDrawable(BitmapDrawable())

        // A click on the content view itself closes the popup without reporting a selection.
        contentView.setOnClickListener {
            dismiss()
        }
        val listView = contentView.pw_listView
        listView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Item animations are turned off, so changed rows redraw in place instead of animating.
        listView.itemAnimator = null
        listView.addOnItemTouchListener(CommonItemTouchListener(context, object: ItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // The window is dismissed before the listener runs, and the tap does not change
                // the highlight, since the popup is closing anyway.
                dismiss()
                onItemSelected?.invoke(position)
            }

            override fun onItemLongClick(view: View, position: Int) {

            }

            override fun onItemTouch(view: View, position: Int) {

            }
        }))
        listView.adapter = adapter
    }

    // The strings are appended to whatever the adapter already holds, and defaultSelected is
    // passed to the selector unchanged.
    fun setData(data: List<String>, defaultSelected: Int): OptionPopup{
        adapter.addAll(data)
        adapter.selector.select(defaultSelected, true)
        return this
    }

    fun setOnItemSelected(listener: (Int) -> Unit): OptionPopup{
        this.onItemSelected = listener
        return this
    }

    // Each bound holder is registered with the selector at its position, so select calls restyle
    // the matching row.
    class OptionAdapter : SimpleDataAdapter<OptionViewHolder, String>() {

        /**
         * The paddings are converted from dp to pixels once per adapter and applied to every row
         * it creates.
         */
        private val verticalPadding: Int = AppUtils.instance.dp2px(12)
        private val horizontalPadding = AppUtils.instance.dp2px(14)

        override fun onBindViewHolder(holder: OptionViewHolder, position: Int) {
            getItem(position)?.apply {
                holder.setTitle(this)
                selector.register(holder, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionViewHolder {
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val textView = TextView(parent.context)
            textView.textSize = 14f
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            textView.layoutParams = layoutParams
            return OptionViewHolder(textView)
        }

    }

    class OptionViewHolder(itemView: View) : SelectableViewHolder(itemView) {

        /**
         * Selected rows use the backgroundColor background with colorBtn text. All other rows use
         * white with textColorAssist text.
         */
        override fun setSelected(selected: Boolean) {
            itemView as TextView
            if(selected) {
                //选中
                itemView.setBackgroundResource(R.color.backgroundColor)
                (itemView as TextView).setTextColor(ResourceFormatter.instance.getColor(R.color.colorBtn))
            }else{
                itemView.setBackgroundResource(R.color.white)
                (itemView as TextView).setTextColor(ResourceFormatter.instance.getColor(R.color.textColorAssist))
            }
        }

        fun setTitle(title: String) {
            (itemView as TextView).text = title
        }

    }

}
