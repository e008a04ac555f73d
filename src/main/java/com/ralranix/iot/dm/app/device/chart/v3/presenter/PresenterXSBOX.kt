package com.ralranix.iot.dm.app.device.chart.v3.presenter

import ui.chart.option.callback.ChartDataView

/** Charts one sensor of an extension box: the box presenter with that sensor alone. */
class PresenterXSBOX(deviceId: String, view: ChartDataView) : PresenterXSBOXv3(deviceId, view) {

    /**
     * Replaces any earlier list, so only this sensor is charted.
     */
    fun setExtraParams(variable: Map<String, Any?>) {
        setSensorList(listOf(variable))
    }
}
