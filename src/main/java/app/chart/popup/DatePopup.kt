/*
 * Shows a full-screen popup with two vertical lists: date options, and a month list used only when
 * the date row at index 3 is chosen. Tapping any other date row reports (position, -1) to the
 * listener and dismisses. Tapping index 3 highlights that row and makes the month list visible,
 * and a month tap then reports (3, monthPosition) and dismisses. setData fills both adapters and
 * applies the default selections, and setSelectListener stores the callback; both return the popup
 * so calls can be chained.
 */
package app.chart.popup

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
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
import kotlinx.android.synthetic.main.layout_pw_chart_option_date.view.*

class DatePopup(context: Context) : PopupWindow() {

    // Receives (date index, month index), where the month index is -1 unless date 3 was chosen.
    // While null, taps only dismiss the popup.
    private var onDateSelected: ((Int,Int) -> Unit)? = null

    private val dateAdapter: DateItemAdapter = DateItemAdapter()
    private val monthAdapter: DateItemAdapter = DateItemAdapter()
    // Kept as a field because the date click handler and setData change its visibility after init.
    private var monthList: RecyclerView

    init {
        val contentView = LayoutInflater.from(context).inflate(R.layout.layout_pw_chart_option_date, null, false)
        this.width = ViewGroup.LayoutParams.MATCH_PARENT
        this.height = ViewGroup.LayoutParams.MATCH_PARENT
        this.contentView = contentView
        // The popup is made focusable and given a background drawable so that it can receive key
        // events and be closed from outside as a normal focused popup.
        this.isFocusable = true
        this.setBackgroundDrawable(BitmapDrawable())
        val dateList = contentView.rv_date
        monthList = contentView.findViewById<RecyclerView>(R.id.rv_moth)
        dateList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        dateList.addOnItemTouchListener(CommonItemTouchListener(context, object: ItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // Index 3 is the one date entry that needs a month. It stays open, is marked
                // selected and shows the months instead of reporting. For example, tapping row 1
                // calls listener(1, -1) and then closes.
                if(position == 3){
                    dateAdapter.selector.select(position, true)
                    monthList.visibility = View.VISIBLE
                }else {
                    onDateSelected?.invoke(position,-1)
                    dismiss()
                }
            }

            override fun onItemLongClick(view: View, position: Int) {

            }

            override fun onItemTouch(view: View, position: Int) {

            }
        }))
        dateList.adapter = dateAdapter

        monthList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        monthList.addOnItemTouchListener(CommonItemTouchListener(context, object: ItemClickListener{
            override fun onItemClick(view: View, position: Int) {
                // A month pick always reports date index 3, since the month list is only made
                // visible through that date row.
                onDateSelected?.invoke(3, position)
                dismiss()
            }

            override fun onItemLongClick(view: View, position: Int) {

            }

            override fun onItemTouch(view: View, position: Int) {

            }
        }))
        monthList.adapter = monthAdapter

        // Closes the popup without calling the listener.
        contentView.pw_dismiss.setOnClickListener{
            dismiss()
        }
    }

    // Items are appended to both adapters before any selection is applied. defaultDate is selected
    // as given, while a defaultMonth of -1 or less leaves no month highlighted. When defaultDate
    // is 3, the month list is shown at once so the preset month is visible.
    fun setData(date: List<String>, defaultDate: Int, moths: List<String>, defaultMonth: Int): DatePopup{
        dateAdapter.addAll(date)
        dateAdapter.selector.select(defaultDate, true)
        monthAdapter.addAll(moths)
        if(defaultDate == 3) {
            monthList.visibility = View.VISIBLE
        }
        if(defaultMonth > -1){
            monthAdapter.selector.select(defaultMonth, true)
        }
        return this
    }

    fun setSelectListener(listener: ((Int,Int) -> Unit)): DatePopup{
        this.onDateSelected = listener
        return this
    }

    // Used for both lists. Binding registers each holder with the adapter's selector at its
    // position, so later select calls restyle the matching row.
    class DateItemAdapter : SimpleDataAdapter<DateItemViewHolder, String>() {

        /**
         * The dp paddings are converted to pixels once per adapter and reused for every row
         * created.
         */
        private val verticalPadding: Int = AppUtils.instance.dp2px(12)
        private val horizontalPadding = AppUtils.instance.dp2px(14)

        override fun onBindViewHolder(holder: DateItemViewHolder, position: Int) {
            getItem(position)?.apply {
                holder.setTitle(this)
                selector.register(holder, position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateItemViewHolder {
            val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val textView = TextView(parent.context)
            textView.textSize = 14f
            textView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
            textView.layoutParams = layoutParams
            return DateItemViewHolder(textView)
        }

    }

    class DateItemViewHolder(itemView: View) : SelectableViewHolder(itemView) {

        /**
         * Selected rows get the backgroundColor background and colorBtn text. Unselected rows get
         * a white background and textColorAssist text.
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

        fun setTitle(title: String){
            (itemView as TextView).text = title
        }

    }

}
