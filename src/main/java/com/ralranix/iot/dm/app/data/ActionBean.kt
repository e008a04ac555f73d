/*
 * Holds one string key paired with a value of any Number type.
 */
package com.ralranix.iot.dm.app.data

data class ActionBean(
    val key: String,
    val value: Number
)
