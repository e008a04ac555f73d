package com.ralranix.iot.dm.app.data.net.response

/**
 * item is mutable, so the module list for a device can be replaced after parsing.
 */
data class WorkflowInOutputDeviceData(
    val device_id: String,
    val group_id: String,
    var item: List<WorkflowInOutModuleData>
)
