/*
 * Holds a condition string, a key and a value of any Number type.
 */
package com.ralranix.iot.dm.app.data

data class ConditionBean(
    val condition: String,
    val key: String,
    val value: Number
)
