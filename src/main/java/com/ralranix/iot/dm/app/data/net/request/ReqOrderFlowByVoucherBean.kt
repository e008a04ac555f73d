/*
 * Request body holding a list of voucher-based flow order entries.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ReqOrderFlowByVoucherBean(
    val detail: List<OrderFlowByVoucherData>
)
