/*
 * Holds a single integer balance, with no paging or list fields.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespVoucherCountBean(val balance: Int)
