/*
 * Module name, nullable with a default, plus a required list of variable maps.
 */
package com.ralranix.iot.dm.app.data

data class ExtendModuleData(
    val name: String? = "",
    val variable: List<Map<String, Any>>
)
