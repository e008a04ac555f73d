package com.ralranix.iot.dm.app.data.net.request

/**
 * 推送消息id
 * @property ids IntArray
 * @constructor
 */
data class NotifyId(val ids: IntArray)
