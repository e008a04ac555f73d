/*
 * Describes one device and works out ownership from the bits of property_rules, separately from
 * the is_owner field.
 */
package com.ralranix.iot.dm.app.data.net.response

data class RespDeviceStatue(

    val id: String,
    val name: String,
    val type: Int,
    val model: Int,
    val model_name: String,
    val sn: String,
    val software: String,
    val is_owner: Boolean,
    val follow: Boolean,
    val shared: Boolean,
    val property_rules: Int
) {
    // Bit 5 or bit 7 of property_rules marks ownership
    fun isOwner(): Boolean {
        return property_rules shr 5 and 1 == 1 || property_rules shr 7 and 1 == 1
    }

    /**
     * Checks bit 7 alone, so 128 returns true here and in isOwner, while 32 passes only isOwner.
     */
    fun isOwnerOnly(): Boolean {
        return property_rules shr 7 and 1 == 1
    }
}
