/*
 * Flat record of Long usage and balance values and Int codes alongside an iccid, with no logic of
 * its own.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespFlowBean(
    val settle_date: Long,
    val iccid: String,
    val operator: Int,
    val branch: Int,
    val month_used: Long,
    val user_balance: Long,
    val user_total: Long,
    val user_used: Long,
    val user_activation: Long,
    val activity: Long
)
