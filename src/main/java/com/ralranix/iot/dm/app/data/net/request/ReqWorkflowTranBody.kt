/*
 * Bundles a Gson JsonObject stage with a mutable device list; both properties can be reassigned.
 */
package com.ralranix.iot.dm.app.data.net.request

import com.ralranix.iot.dm.app.data.net.response.WorkflowInOutputDeviceData

import com.google.gson.JsonObject

data class ReqWorkflowTranBody(var stage: JsonObject, var device_list: MutableList<WorkflowInOutputDeviceData>)
