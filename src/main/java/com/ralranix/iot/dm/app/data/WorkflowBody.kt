package com.ralranix.iot.dm.app.data

/**
 * 工作流数据体
 */

data class WorkflowBody(
    val sub_id: Int,
    val device_list: MutableList<DeviceBody>
)
