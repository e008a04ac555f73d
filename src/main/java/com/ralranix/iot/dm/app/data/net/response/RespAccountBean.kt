/*
 * Account profile in which nickname can be reassigned, while platforms and sub_accounts may be
 * null.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespAccountBean(

    var nickname: String,
    val account: String,
    val contact: ContactData,
    val platforms: List<PlatformData>?,
    val sub_accounts: List<SubAccountData>?

)
