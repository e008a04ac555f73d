package com.ralranix.iot.dm.app.data.net.request

/**
 * @property devices List<ViewDeviceBean>
 * @constructor
 */
data class ReqFarmViewPositionBody(
    val devices: List<ViewDeviceBean>
)
