/*
 * External module described by MFR, editable name, model name, index and variable maps.
 */
package com.ralranix.iot.dm.app.data

data class ExternalModuleData(
    val MFR: String,
    var name: String,
    val modelName: String,
    val index: Int,
    val variables: List<Map<String, Any>>
)
