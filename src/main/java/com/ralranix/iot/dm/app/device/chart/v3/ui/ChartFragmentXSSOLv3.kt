/*
 * Shows a soil chart with a depth selector. The selected depthIndex is stored per device in
 * PreferenceStore, shown on a dropdown label and passed to WeatherChartPresenter2 through
 * setRange. Changing the depth saves it, rebuilds the tabs and calls setRange again. A second
 * button opens FragmentDepthContrast for the same device.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.view.View
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import app.chart.presenter.WeatherChartPresenter2
import app.prefs.PreferenceStore

class ChartFragmentXSSOLv3 : ChartBaseFragmentV3() {

    /**
     * The default of 2 selects "20cm", the only depth that adds a conductivity tab.
     */
    private var depthIndex = 2

    override fun getTabTitles(): List<String> {
        return if (depthIndex == 2) {
            arrayListOf(getString(R.string.soil_Moisture), getString(R.string.soil_Temperature), getString(R.string.conductivity))
        } else {
            arrayListOf(getString(R.string.soil_Moisture), getString(R.string.soil_Temperature))
        }
    }

    override fun getUnit(): String {
        // Any position of 2 or more reports conductivity, and such a tab exists only at depth
        // index 2.
        return when (tabPosition) {
            0 -> "%"
            1 -> "℃"
            else -> "uS/cm"
        }
    }

    override fun initViews() {
        // The stored value is keyed by deviceId itself, with 2 as the fallback.
        depthIndex = PreferenceStore.getInt(deviceId, 2)

        setPresenter(WeatherChartPresenter2(deviceId, this))
        (getPresenter() as WeatherChartPresenter2).setRange(depthIndex, false)

        view!!.findViewById<TextView>(R.id.tv_depth).visibility = View.VISIBLE
        // depthIndex indexes this list, so it must stay within 0..4.
        val items = arrayListOf("0cm", "10cm", "20cm", "30cm", "40cm")
        view!!.findViewById<TextView>(R.id.tv_depth).text = items[depthIndex]
        view!!.findViewById<TextView>(R.id.tv_depth).text = items[depthIndex]
        view!!.findViewById<TextView>(R.id.tv_depth).setOnClickListener {
            showDropDown(view!!.findViewById<TextView>(R.id.tv_depth), items, depthIndex) {
                depthIndex = it

                PreferenceStore.putInt(deviceId, depthIndex)

                view!!.findViewById<TextView>(R.id.tv_depth).text = items[it]

                // setupTabs runs after depthIndex changes, so getTabTitles sees the new depth, for
                // example going from three tabs to two.
                setupTabs()

                (getPresenter() as WeatherChartPresenter2).setRange(it, true)
            }
        }

        view!!.findViewById<TextView>(R.id.tv_depth_contrast).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tv_depth_contrast).setOnClickListener {
            val fg = FragmentDepthContrast()
            // deviceId is copied before start so the contrast screen works on the same device.
            fg.deviceId = deviceId

            start(fg)
        }

    }

}
