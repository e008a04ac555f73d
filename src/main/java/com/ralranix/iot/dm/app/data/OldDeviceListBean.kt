/*
 * Wraps a read-only list of OldDeviceBean entries in one object.
 */
package com.ralranix.iot.dm.app.data

data class OldDeviceListBean(
    val devices: List<OldDeviceBean>
)
