/*
 * Wraps a list of GroupBean entries in a single items property.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespAllLabelBean(val items: List<GroupBean>)
