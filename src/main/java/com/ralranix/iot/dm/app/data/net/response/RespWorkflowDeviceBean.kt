/*
 * Wraps a mutable list of FarmInOutputDeviceData entries, declared non-null, without paging
 * counters.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespWorkflowDeviceBean(val devices: MutableList<FarmInOutputDeviceData>)
