/*
 * Pairs a string-keyed MapDeviceBean map with a string-keyed MapModuleBean map.
 */
package com.ralranix.iot.dm.app.data

data class MappingBean constructor(
    val device_map: Map<String, MapDeviceBean>,
    val modules_map: Map<String, MapModuleBean>,
)
