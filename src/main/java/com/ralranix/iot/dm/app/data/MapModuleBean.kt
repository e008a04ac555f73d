/*
 * Describes a module entry with two nullable names, a type and a format that defaults to zero.
 */
package com.ralranix.iot.dm.app.data

data class MapModuleBean(
        val module_name: String?,
        val name: String?,
        val type: Int,
        val format: Int = 0
)
