/*
 * Describes one device's identity, integer type, model and status codes, plus four Long usage
 * totals.
 */
package com.ralranix.iot.dm.app.data

data class DeviceStorageBean(
    val device_id: String,
    val device_name: String,
    val type: Int,
    val model: Int,
    val status: Int,
    val total_used: Long,
    val device_total: Long,
    val device_used: Long,
    val account_used: Long,
)
