/*
 * Holds three non-null strings: live_url, status and rtsp, compared by value.
 */
package com.ralranix.iot.dm.app.data.net.request

data class RespLiveDataUrlBean(val live_url: String, val status: String, val rtsp: String)
