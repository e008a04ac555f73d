/*
 * Pairs one device_id with the list of ItemBody entries belonging to it.
 */
package com.ralranix.iot.dm.app.data

data class DeviceBody(
    val device_id: String,
    val item: List<ItemBody>
)
