/*
 * Holds a single live_url string; data-class equality compares only that value.
 */
package com.ralranix.iot.dm.app.data.net.request

data class RespLiveUrlBean(val live_url: String)
