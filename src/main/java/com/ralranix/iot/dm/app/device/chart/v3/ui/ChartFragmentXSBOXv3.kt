/*
 * Charts several device variables. loadItems keeps only the entries of variables whose converted
 * type falls in 0..99. That filtered items list then drives the tab titles, unit, title, tab bar
 * visibility and the sensor list handed to PresenterXSBOXv3. Tabs follow the order of items, so
 * tabPosition indexes straight into items.
 */
package com.ralranix.iot.dm.app.device.chart.v3.ui

import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.TextView
import com.ralranix.iot.dm.app.R
import com.ralranix.iot.dm.app.device.chart.v3.presenter.PresenterXSBOXv3
import app.config.ConfigRepository
import app.util.ResourceFormatter

class ChartFragmentXSBOXv3 : ChartBaseFragmentV3() {

    lateinit var variables: List<Map<String, Any?>>

    val items: MutableList<Map<String, Any?>> = ArrayList()

    override fun getTabTitles(): List<String> {
        val list = ArrayList<String>()
        // Applying the same 0..99 filter keeps the titles one-to-one with items.
        items.forEach { data ->
            if (ResourceFormatter.instance.variable(data["type"]!!) in 0..99) {
                list.add(data["name"].toString())
            }
        }
        return list
    }

    override fun getUnit(): String {
        val type = ResourceFormatter.instance.variable(items[tabPosition]["type"]!!)
        // Types 33 and 107 take their unit from the item's own "unit" entry. Other types look up
        // the sensor config by type string, and a missing entry gives "".
        return if (type == 33
            || type == 107
        ) {
            items[tabPosition]["unit"]?.toString() ?: ""
        } else {
            ConfigRepository.getSensorConfig().types[type.toString()]?.unit ?: ""
        }
    }

    override fun initViews() {
        // items must be filled before the title is read and before the presenter receives the
        // sensor list.
        loadItems()

        view!!.findViewById<TextView>(R.id.tv_top_title).text = title

        setPresenter(PresenterXSBOXv3(deviceId, this))
        //设置传感器列表
        (getPresenter() as PresenterXSBOXv3).setSensorList(items)
    }

    fun loadItems() {
        if (variables.isNotEmpty()) {
            variables.forEach { data ->
                val type = ResourceFormatter.instance.variable(data["type"]!!)
                if (type in 0..99) {
                    items.add(data)
                }
            }
        }
    }

    override fun getTitle(): String {
        // Exactly one item gives that item's name, while zero or several give the generic charts
        // label.
        return if (items.size == 1) {
            items.first()["name"].toString()
        } else {
            getString(R.string.charts)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab bar is shown only when there are two or more items.
        view.findViewById<ConstraintLayout>(R.id.cl_tab).visibility = if (items.size > 1) View.VISIBLE else View.GONE
    }

}
