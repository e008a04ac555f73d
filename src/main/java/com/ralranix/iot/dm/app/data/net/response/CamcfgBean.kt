/*
 * Five integer settings held as one immutable value with generated equals and copy.
 */
package com.ralranix.iot.dm.app.data.net.response

data class CamcfgBean(
    val quality: Int,
    val bright: Int,
    val evRatio: Int,
    val fix: Int,
    val reStitch:Int
)
