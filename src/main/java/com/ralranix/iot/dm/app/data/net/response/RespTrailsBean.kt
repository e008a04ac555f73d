/*
 * Wraps a mutable list of TimeAxisData entries under the field trails.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespTrailsBean(val trails: MutableList<TimeAxisData>)
