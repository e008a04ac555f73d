/*
 * Holds one farm device; name and both module lists may be null.
 */
package com.ralranix.iot.dm.app.data

data class FarmDeviceBean(
    val name: String?,
    val id: String,
    val type: Int,
    val model: Int,
    val ioflag: Int,
    val modules: List<ExtendModuleBean>?,
    val internal_modules: List<InternalModuleBean>?
)
