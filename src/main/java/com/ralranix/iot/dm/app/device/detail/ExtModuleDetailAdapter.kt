/*
 * Each item's itemType picks the view type and layout, and onBindItem fills the row by the item's
 * class, so the two must agree. Detail cells take their name from the group variable and their
 * value text from status, sensor config and unit. controllable gates only the controller cells.
 * Taps report the holder's position at the moment of the tap.
 */
package com.ralranix.iot.dm.app.device.detail

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.config.ConfigRepository
import app.device.DeviceHelper
import app.device.SensorNames
import app.util.ImageLoader
import app.util.NumberFormatUtil
import com.ralranix.adapter.MultiAdapter
import com.ralranix.adapter.OnItemClickListener
import com.ralranix.adapter.RVHolder
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.ExtModuleItemDetail
import com.ralranix.iot.dm.app.data.ExtModuleItemPhoto
import com.ralranix.iot.dm.app.data.ExtModuleItemTitle
import com.ralranix.iot.dm.app.data.ExtendKt
import com.ralranix.iot.dm.app.data.ExtendModuleDetail
import com.ralranix.iot.dm.app.data.IExtModuleItemData

/**
 * Rows of the extension-module panel: titles, photos, and detail rows of one or two cells. A tap on
 * a cell or photo reaches the click listener with that view.
 */
class ExtModuleDetailAdapter : MultiAdapter<IExtModuleItemData, RVHolder>() {
    /**
     * The flag starts false, so controller cells are disabled until setControllable(true).
     */
    private var controllable = false
    private var clickListener: OnItemClickListener? = null

    fun setControllable(controllable: Boolean) {
        this.controllable = controllable
        // Rebinds every row, since each cell reads the flag while it is bound.
        notifyDataSetChanged()
    }

    fun setItems(list: List<IExtModuleItemData>) {
        replaceItems(list)
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.clickListener = listener
    }

    /**
     * A null item falls back to the decoration type.
     */
    override fun getItemViewType(position: Int): Int = getItem(position)?.itemType ?: ExtendKt.EXT_ITEM_DECORATION

    /**
     * Any other type, decoration included, inflates the decoration layout. onBindItem leaves those
     * rows as inflated.
     */
    override fun getLayoutRes(viewType: Int): Int = when (viewType) {
        ExtendKt.EXT_ITEM_TITLE -> R.layout.item_ext_module_title
        ExtendKt.EXT_ITEM_PHOTO -> R.layout.item_ext_module_photo
        ExtendKt.EXT_ITEM_CONTENT -> R.layout.item_ext_module_detail
        else -> R.layout.item_ext_module_decoration
    }

    override fun onBindItem(rvHolder: RVHolder, position: Int, item: IExtModuleItemData?) {
        when (item) {
            is ExtModuleItemTitle -> {
                val title = rvHolder.getView<TextView>(R.id.tv_title)
                title.text = item.title
                // Places the icon at the start edge. An id of 0 shows no icon.
                title.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconResId, 0, 0, 0)
            }
            is ExtModuleItemPhoto -> {
                val photo = rvHolder.getView<ImageView>(R.id.xsbox_item_photo)
                // A null URL is passed on as an empty string, and the placeholder image is given.
                ImageLoader.loadImageWithPlaceholder(photo.context, item.url ?: "", R.mipmap.img_xscamnopictures, photo)
                // adapterPosition is read when the tap happens, not when the row was bound.
                photo.setOnClickListener { clickListener?.onItemClick(it, rvHolder.adapterPosition) }
            }
            is ExtModuleItemDetail -> {
                bindCell(rvHolder, rvHolder.getView(R.id.xsbox_item_left), item.left)
                val right = rvHolder.getView<View>(R.id.xsbox_item_right)
                val detail = item.right
                // A one-cell row keeps the right cell's space (INVISIBLE, not GONE). It also
                // clears a listener left over from an earlier binding of the recycled view.
                if (detail == null) {
                    right.visibility = View.INVISIBLE
                    right.setOnClickListener(null)
                } else {
                    right.visibility = View.VISIBLE
                    bindCell(rvHolder, right, detail)
                }
            }
        }
    }

    private fun bindCell(rvHolder: RVHolder, cell: View, detail: ExtendModuleDetail) {
        // The name comes from the variable at groupPosition; without a "name" the cell shows "-
        // -".
        val variable = detail.groupVariables[detail.groupPosition]
        cell.findViewById<TextView>(R.id.tv_item_name).text = variable["name"]?.toString() ?: "- -"
        val value = detail.value
        // Cases are checked in this order. A status that isLargeValue accepts shows the error text
        // even when a value exists, and a null value shows "- -". A switch-type sensor shows ON
        // for 1 and OFF for anything else. Any other value is formatted and followed by the type's
        // unit symbol.
        val text = when {
            SensorNames.isLargeValue(detail.status) -> cell.context.getString(R.string.module_error_other)
            value == null -> "- -"
            // switch_type is looked up in the sensor config's types by the detail's type converted
            // to text.
            ConfigRepository.getSensorConfig().types[detail.type.toString()]?.switch_type == 1 -> if (value.toInt() == 1) "ON" else "OFF"
            else -> NumberFormatUtil.formatSmart(value.toDouble()) + DeviceHelper.getUnitSymbol(detail.type)
        }
        cell.findViewById<TextView>(R.id.tv_item_value).text = text
        // Controllers can be set only while the device is online and the user may control it.
        cell.isEnabled = controllable || !DeviceHelper.isControllerType(detail.type)
        // Disabled cells get the listener too, but Android doesn't deliver clicks to a disabled
        // view.
        cell.setOnClickListener { clickListener?.onItemClick(it, rvHolder.adapterPosition) }
    }
}
