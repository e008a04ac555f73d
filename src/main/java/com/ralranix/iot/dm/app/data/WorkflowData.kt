/*
 * Pairs a device and sub_id with mutable condition and action maps.
 */
package com.ralranix.iot.dm.app.data

data class WorkflowData(
    var deviceId: String,
    var sub_id: String,
    var conditionData: MutableMap<String, Any>,
    var actionData: MutableMap<String, Any>,
)
