/*
 * Serializable value class pairing a numeric id with a name.
 */
package com.ralranix.iot.dm.app.data.net.response

import java.io.Serializable

/**
 * Generated equals compares both id and name.
 */
data class GroupBean (
    val id: Int,
    val name: String) : Serializable
