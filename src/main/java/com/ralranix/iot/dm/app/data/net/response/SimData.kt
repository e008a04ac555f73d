/*
 * Holds device, card and product fields of one record, with money as a Double and value as a Long.
 */
package com.ralranix.iot.dm.app.data.net.response

data class SimData(
    val device_id: String,
    val device_name: String,
    val money: Double,
    val value: Long,
    val iccid: String,
    val product_id: String,
    val product_name: String,
    val product_status: Int
)
