/*
 * Holds a mutable, nullable status string, so callers must handle null.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespWorkflowStateBean(var status: String?)
