/*
 * Wraps a list of sub-account entries in the sub_accounts property.
 */
package com.ralranix.iot.dm.app.data.net.response

data class ReqSubAccount(
    val sub_accounts: List<SubAccountData>
)
