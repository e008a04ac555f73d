/*
 * Holds a model name, model string and integer type as immutable values.
 */
package com.ralranix.iot.dm.app.data.net.response

data class ManufacturerModuleData(
    val model_name: String,
    val model: String,
    val type: Int
)
