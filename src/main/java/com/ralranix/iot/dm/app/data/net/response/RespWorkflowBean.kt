/*
 * Keeps the workflow as a raw Gson JsonObject, plus its status string and a nullable devices list.
 */
package com.ralranix.iot.dm.app.data.net.response

import com.google.gson.JsonObject

data class RespWorkflowBean(
    val workflow: JsonObject,
    val workflow_status: String,
    val devices: MutableList<FarmInOutputDeviceData>?
)
