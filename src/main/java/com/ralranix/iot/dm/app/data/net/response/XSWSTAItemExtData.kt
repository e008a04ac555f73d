/*
 * Holds one named reading with an integer type, optional number and unit.
 */
package com.ralranix.iot.dm.app.data.net.response

/**
 * Every field except type is nullable, so readers must handle missing values.
 */
data class XSWSTAItemExtData(
    val name: String?,
    val type: Int,
    val value: Number?,
    val unit: String?
)
