/*
 * Charts a single device variable whose description is a map held in variable. variable must be
 * assigned before any override runs, because the title, tab, unit and presenter setup all read it.
 * The tab bar is hidden because there is only one tab.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import com.ralranix.iot.dm.app.R
import app.device.DeviceHelper
import com.ralranix.iot.dm.app.device.chart.v3.presenter.PresenterXSBOX
import app.util.ResourceFormatter

class ChartFragmentXSBOXv2 : ChartBaseFragmentV3() {

    lateinit var variable: Map<String, Any?>

    override fun getTabTitles(): List<String> {
        return arrayListOf(variable["name"].toString())
    }

    override fun getUnit(): String {
        // The "type" entry must be non-null; it is converted by ResourceFormatter and then mapped
        // to a unit symbol.
        return DeviceHelper.getUnitSymbol(ResourceFormatter.instance.variable(variable["type"]!!))
    }

    override fun initViews() {
        // The presenter is registered first and then given the same variable map.
        setPresenter(PresenterXSBOX(deviceId, this))
        (getPresenter() as PresenterXSBOX).setExtraParams(variable)
    }

    override fun getTitle(): String {
        return variable["name"].toString()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ConstraintLayout>(R.id.cl_tab).visibility = View.GONE
    }

}
