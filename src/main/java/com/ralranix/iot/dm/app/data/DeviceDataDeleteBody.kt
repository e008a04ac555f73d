/*
 * Carries a list of begin/end ranges, each held as a DeviceDataDeleteBodyItem.
 */
package com.ralranix.iot.dm.app.data

data class DeviceDataDeleteBody(
    val range: List<DeviceDataDeleteBodyItem>
)
