package com.ralranix.iot.dm.app.data.net.response

/**
 * module_type is Any because its payload shape is not fixed; callers must check its type before
 * use.
 */
data class WorkflowInOutModuleData(
    val mode: Int,
    var input: List<InputConditionData>,
    var output: OutputActionData?,
    val to_device: String,
    val key: String,
    val kind: String,
    var action: String,
    val sub_id: String,
    val module_type: Any
)
