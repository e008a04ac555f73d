/*
 * Read-only contact record of email, telephone, wx_nickname and a bind_wx boolean.
 */
package com.ralranix.iot.dm.app.data.net.response

data class ContactData(
    val email: String,
    val telephone: String,
    val wx_nickname: String,
    val bind_wx: Boolean
)
