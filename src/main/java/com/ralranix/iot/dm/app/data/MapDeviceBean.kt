/*
 * Describes a device entry with a nullable name plus integer model and type.
 */
package com.ralranix.iot.dm.app.data

data class MapDeviceBean(
        val name: String?,
        val model: Int,
        val type: Int
)
