/*
 * Holds one device entry, its nullable scene and an in_workflow flag.
 */
package com.ralranix.iot.dm.app.data

import com.ralranix.iot.dm.app.data.net.response.SceneBean

data class FarmDevicesBean(
    val id: String,
    val name:String="",
    val type: Int,
    val model: Int,
    val scene: SceneBean?,
    val in_workflow:Boolean
)
