/*
 * Pairs a device id with a gateway id, both non-null strings.
 */
package com.ralranix.iot.dm.app.data.net.request

data class ToBean(val device_id: String, val gateway_id: String)
