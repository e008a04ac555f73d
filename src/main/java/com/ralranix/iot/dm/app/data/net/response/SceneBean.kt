/*
 * Holds a farm's id, name and group name, and implements Serializable so instances can go through
 * Java object serialization.
 */
package com.ralranix.iot.dm.app.data.net.response

import java.io.Serializable

data class SceneBean(
    val farm_id: Int,
    val farm_name: String,
    val group_name: String
) : Serializable
