/*
 * Describes one variable by address, types, format and integer range; unit can be omitted.
 */
package com.ralranix.iot.dm.app.data

data class VariableBean (
    val name: String,
    val d_addr: Int,
    val type: Int,
    val r_type: Int,
    val format: Int,
    val formula: Int,
    val min: Int,
    val max: Int,
    val unit: String = ""
)
