/*
 * Holds workflow status and create flag, raw JSON stage, and nullable app_stage and mapping.
 */
package com.ralranix.iot.dm.app.data

import com.google.gson.JsonObject

data class WorkflowListBean(
    val workflow_status: String,
    val can_create: Boolean,
    val stage: JsonObject,
    val app_stage: MutableList<AppStageBean>?,
    val mapping: MappingBean?,
)
