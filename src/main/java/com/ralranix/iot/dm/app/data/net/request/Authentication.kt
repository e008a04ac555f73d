package com.ralranix.iot.dm.app.data.net.request

/**
 * 用来描述当前连接关心的主题
 * @property version String
 * @property account String
 * @property session String
 * @property subject Array<String>
 * @property subscribe Array<String>
 * @constructor
 */
data class Authentication(
    val version: String,
    val account: String,
    val session: String,
    val subject: Array<String>,
    val subscribe: Array<String>
)
