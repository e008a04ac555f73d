/*
 * Holds two strings, action and status, as one immutable value.
 */
package com.ralranix.iot.dm.app.data.net.request

data class BodyJson(val action: String, val status: String)
