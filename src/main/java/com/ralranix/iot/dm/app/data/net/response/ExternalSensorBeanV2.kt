package com.ralranix.iot.dm.app.data.net.response

/**
 * conf_addr and baud_rate are untyped and nullable.
 */
data class ExternalSensorBeanV2(
    var name: String,
    val model_name: String,
    val s_addr: Int,
    val new_addr: Int,
    val MFR: String,
    val conf_addr: Any?,
    val baud_rate: Any?,
    val parity: String?,
    val model: String?,
    val index:Int,
    var variable: List<Map<String, Any?>>,
    var model_id:String?=null
)
