/*
 * Only key is read-only; name and every integer field can be reassigned after construction.
 */
package com.ralranix.iot.dm.app.data.net.response

data class ExternalSensorBean(
    val key: String,
    var name: String,
    var type: Int,
    var slave_addr: Int,
    var data_addr: Int,
    var data_format: Int,
    var formula: Int,
    var valid_min: Int,
    var valid_max: Int,
    var threshold_min: Int,
    var threshold_max: Int
)
