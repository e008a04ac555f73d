package com.ralranix.iot.dm.app.device.detail

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.device.DeviceHelper
import app.util.ResourceFormatter
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.data.net.response.DeviceBean
import com.ralranix.iot.dm.app.data.net.response.XSSOILBean2W

/**
 * The panel of the soil sensors: the newest moisture, temperature and conductivity at each of the
 * five depths, from the device's "weather" data point, and the history card that opens the soil
 * chart from the host (reload).
 */
class FragmentDetailDeviceXSSOIL : FragmentDetailChildBase() {

    override val layoutId: Int = R.layout.layout_detail_xssoil

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.cl_reload).setOnClickListener { listener?.reload() }
    }

    override fun initDevice(deviceBean: DeviceBean) {
        super.initDevice(deviceBean)
        // Without a view only the device is stored; the base class calls again after the views are
        // created.
        val table = view?.findViewById<LinearLayout>(R.id.ll_soil_depths) ?: return
        // A missing weather point leaves soil null, so every cell shows "- -".
        val soil = DeviceHelper.findAbstractData(deviceBean.datapoints, "weather", XSSOILBean2W::class.java)?.data
        // Cleared first, since each initDevice would otherwise add another set of rows.
        table.removeAllViews()
        // The header's first cell is empty, above the depth column.
        addRow(table, "", getString(R.string.soil_Moisture), getString(R.string.soil_Temperature), getString(R.string.conductivity))
        // Depth n (0 to 40 cm in steps of 10) is read from the fields ending in _(n/10 + 1).
        listOf(
            listOf(soil?.humidity_1, soil?.temperature_1, soil?.conductivity_1),
            listOf(soil?.humidity_2, soil?.temperature_2, soil?.conductivity_2),
            listOf(soil?.humidity_3, soil?.temperature_3, soil?.conductivity_3),
            listOf(soil?.humidity_4, soil?.temperature_4, soil?.conductivity_4),
            listOf(soil?.humidity_5, soil?.temperature_5, soil?.conductivity_5)
        ).forEachIndexed { depth, (moisture, temperature, conductivity) ->
            addRow(table, "${depth * 10}cm", reading(moisture, "%"), reading(temperature, "℃"), reading(conductivity, "uS/cm"))
        }
    }

    /**
     * Only null shows "- -"; zero shows as a value with its unit.
     */
    private fun reading(value: Any?, unit: String): String =
        if (value == null) "- -" else ResourceFormatter.formatValue(value) + unit

    private fun addRow(table: LinearLayout, vararg cells: String) {
        val row = LinearLayout(context)
        cells.forEach {
            // Zero width with equal weights splits the row into equal columns.
            row.addView(TextView(context).apply { text = it }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        }
        table.addView(row)
    }
}
