/*
 * Wraps a list of FlowItemBean entries in the single field items.
 */
package com.ralranix.iot.dm.app.data

data class DevicesFlowListBean(
    val items: List<FlowItemBean>
)
