/*
 * Holds a keyed entry with a numeric min/max range, where name and format have defaults.
 */
package com.ralranix.iot.dm.app.data

data class InternalModuleData(
        val name: String = "",
        val type: Int,
        val key: String,
        val min: Number,
        val max: Number,
        val format: Int = 0
)
