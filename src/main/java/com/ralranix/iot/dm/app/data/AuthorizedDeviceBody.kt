/*
 * Collects id-and-rules pairs in a mutable list that starts empty.
 */
package com.ralranix.iot.dm.app.data

class AuthorizedDeviceBody {
    val items: MutableList<Item> = ArrayList()

    data class Item(
        val id: String,
        val rules: Int,
    )
}
