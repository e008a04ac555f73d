/*
 * Pairs one device id with its new and old group-name lists.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ReqLabelSet(val device_id: String,
                       val group_names_new: List<String>,
                       val group_names_old: List<String>)
