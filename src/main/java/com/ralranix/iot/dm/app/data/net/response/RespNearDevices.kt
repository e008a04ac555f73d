/*
 * Wraps a mutable list of DeviceBean entries, without any paging counters.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespNearDevices(val devices: MutableList<DeviceBean>)
