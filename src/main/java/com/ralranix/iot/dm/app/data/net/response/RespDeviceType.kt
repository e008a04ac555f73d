/*
 * Wraps a list of DeviceTypeBean entries in an items property.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespDeviceType(
    val items: List<DeviceTypeBean>
)
