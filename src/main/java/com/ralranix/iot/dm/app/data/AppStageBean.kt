/*
 * Ties a stage id to a device id, a block number and a nullable item list.
 */
package com.ralranix.iot.dm.app.data

data class AppStageBean(
    val id: String,
    val device_id: String,
    val block_id: Int,
    val item: List<ItemBean>?
)
