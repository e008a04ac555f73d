/*
 * Holds one order's identifiers, amount, status, payment fields and timestamps as values.
 */
package com.ralranix.iot.dm.app.data.net.response

/**
 * Only the three detail lists are nullable, so readers must handle null as well as empty.
 */
data class OrderBean(
    val sn: String,
    val type: String,
    val iccid: String,
    val device_id: String,
    val device_name: String,
    val product_id: String,
    val iot_id: String,
    val money: Double,
    val status: Int,
    val created_at: Long,
    val pay_method: Int,
    val pay_time: Long,
    val pay_sn: String,
    val product_name: String,
    val disk_detail: List<DiskData>?,
    val sim_detail: List<SimData>?,
    val cash_detail: List<CashData>?
)
