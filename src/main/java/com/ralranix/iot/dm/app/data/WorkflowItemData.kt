/*
 * Bundles a string id with one InputData and one OutputData.
 */
package com.ralranix.iot.dm.app.data

data class WorkflowItemData(
    val id: String,
    val input: InputData,
    val output: OutputData,
)
