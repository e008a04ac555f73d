/*
 * One variable of an extension module; only value and status can change after construction.
 */
package com.ralranix.iot.dm.app.data

data class ExtendModuleDetail(
    val index: Int,  // 在模块里面的位置索引排行 varidx起始
    var value: Number?,
    var status: Int,
    val type: Int,
    val key: String,  // 标签
    val groupPosition: Int,  // 第几个大模块（扩展）
    val groupVariables: List<Map<String, Any>>  // 整个变量的list
)
