/*
 * Carries a page of DeviceBean entries with offset, num and total counters.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespHomeDevice(
    val offset: Int,
    val num: Int,
    val total: Int,
    val devices: MutableList<DeviceBean>
)
