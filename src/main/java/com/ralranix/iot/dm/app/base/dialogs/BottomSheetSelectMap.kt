/*
 * Lists map apps in a bottom sheet and, when a row is tapped, starts navigation to the latitude
 * and longitude the sheet was created with. newInstance stores the coordinates in the arguments,
 * and the host fills the rows through setMaps. onViewCreated attaches the shared adapter and a tap
 * listener. A tap resolves the row, picks a launcher by the row's package name and dismisses the
 * sheet. Key presses are mirrored to the hosting activity, and onResume stops the sheet from being
 * dragged away.
 */
package com.ralranix.iot.dm.app.base.dialogs

import android.app.Dialog
import android.os.Bundle
import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.BottomSheetDialog
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.amap.api.maps.model.LatLng
import com.ralranix.adapter.RVHolder
import com.ralranix.adapter.XAdapter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.MapBean
import com.ralranix.iot.dm.app.widget.CommonShapeButton
import com.ralranix.iot.dm.app.widget.recycler.CommonItemTouchListener
import com.ralranix.iot.dm.app.widget.recycler.DividerItemDecoration
import com.ralranix.iot.dm.app.widget.recycler.ItemClickListener
import app.util.CoordTransform

class BottomSheetSelectMap : BottomSheetDialogFragment() {

    /**
     * Created with the fragment, so setMaps can fill it before the view exists; onViewCreated
     * attaches it to the list later.
     */
    val adapter = MapAdapter()

    companion object {

        // navigateToMap reads the LAT and LNG keys back through a non-null assertion on the
        // arguments, so the sheet is meant to be built through this factory.
        fun newInstance(lat: Double, lng: Double): BottomSheetSelectMap {
            return BottomSheetSelectMap().apply {
                arguments = Bundle().apply {
                    putDouble("LAT", lat)
                    putDouble("LNG", lng)
                }
            }
        }
    }

    /**
     * Tap positions in navigateToMap index into the list passed here.
     */
    fun setMaps(data: List<MapBean>) {
        adapter.replaceItems(data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called in onCreate because the theme has to be set before onCreateDialog builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.let { win ->
                win.setDimAmount(0.6f)
            }
            // Forward key events to the hosting activity
            setOnKeyListener { _, keyCode, event ->
                if (this@BottomSheetSelectMap.isAdded) {
                    // Only down and up presses are mirrored to the activity's key handlers, and
                    // any other action is ignored.
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> {
                            activity?.onKeyDown(keyCode, event)
                        }
                        KeyEvent.ACTION_UP -> {
                            activity?.onKeyUp(keyCode, event)
                        }
                    }
                }

                // Returning false leaves the event unconsumed, so the dialog still runs its
                // default handling, such as closing on back.
                false
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottomsheet_map_navigation, container, false)
    }

    override fun onResume() {
        super.onResume()

        // Reads the dialog's private behaviour field by reflection and turns off hiding, so
        // dragging down cannot dismiss the sheet; if the field is missing or inaccessible, the
        // stack trace is printed and the default behaviour stays.
        dialog?.let {
            if (it is BottomSheetDialog) {
                try {
                    val behaviorField = BottomSheetDialog::class.java.getDeclaredField("mBehavior")
                    behaviorField.isAccessible = true
                    val behavior = behaviorField.get(it) as BottomSheetBehavior<*>

                    behavior?.apply {
                        isHideable = false
                    }
                } catch (e: NoSuchFieldException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The list is set up with a vertical linear layout, dividers in the divider_color
        // resource, the shared adapter and a tap listener.
        view.findViewById<RecyclerView>(R.id.rv_maps).apply {
            setHasFixedSize(true)
        }.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        view.findViewById<RecyclerView>(R.id.rv_maps).addItemDecoration(
            DividerItemDecoration(context!!, LinearLayoutManager.VERTICAL, resources.getColor(R.color.divider_color))
        )

        view.findViewById<RecyclerView>(R.id.rv_maps).adapter = adapter

        view.findViewById<RecyclerView>(R.id.rv_maps).addOnItemTouchListener(CommonItemTouchListener(context!!, object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // The sheet closes after the launch attempt, even when the package name matches no
                // branch.
                navigateToMap(position)
                dismiss()
            }

            override fun onItemLongClick(view: View, position: Int) {

            }

            override fun onItemChildClick(view: View, position: Int) {

            }
        }))
        view.findViewById<CommonShapeButton>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
    }

    private fun navigateToMap(position: Int) {
        // Null items are skipped; otherwise the stored coordinates become a latitude and longitude
        // pair, and the row's package name chooses the launcher.
        val item = adapter.getItem(position)
        item?.let { mapBean ->
            arguments!!.run {
                getDouble("LAT") to getDouble("LNG")
            }.let {
                when (mapBean.packageName) {
                    "com.autonavi.minimap" -> {
                        // Only this branch passes the coordinates through convertGpsLatLng before
                        // launching; the other two branches get the raw values.
                        val gpsLatLng = context!!.applicationContext.let { context ->
                            CoordTransform.convertGpsLatLng(context, LatLng(it.first, it.second))
                        }
                        CoordTransform.openAmapNavigation(context!!, gpsLatLng.latitude, gpsLatLng.longitude)
                    }
                    "com.baidu.BaiduMap" -> {
                        CoordTransform.openBaiduNavigation(context!!, it.first, it.second)
                    }
                    "com.tencent.map" -> {
                        CoordTransform.openTencentNavigation(context!!, it.first, it.second)
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    class MapAdapter : XAdapter<MapBean, RVHolder>(R.layout.layout_list_map_item) {
        /**
         * Writes the entry's name only when the row's root view is a TextView; null items leave
         * the row as inflated.
         */
        override fun onBindItem(holder: RVHolder, position: Int, item: MapBean?) {
            item?.let {
                (holder.containerView as? TextView)?.let { view ->
                    view.text = item.name
                }
            }
        }
    }
}
