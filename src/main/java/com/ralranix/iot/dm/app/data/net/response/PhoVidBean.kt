/*
 * Holds a url string with integer width and height, compared by value.
 */
package com.ralranix.iot.dm.app.data.net.response

data class PhoVidBean(
    val url:String,
    val width:Int,
    val height:Int
)
