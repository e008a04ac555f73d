package com.ralranix.iot.dm.app.data

/**
 * Rules is mutable so permissions can be changed on an existing instance.
 */
data class AuthorizedDeviceBean(
    val id: String,
    // 名称
    val name: String,
    // 类型
    val type: Int,
    // 型号
    val model: Int,
    // 权限
    var rules: Int
)
