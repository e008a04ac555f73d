/*
 * Groups WorkflowBody entries under one numeric workflow_id, both read-only.
 */
package com.ralranix.iot.dm.app.data

data class WorkflowExecuteBody(val workflow_id: Int, val workflow: List<WorkflowBody>)
