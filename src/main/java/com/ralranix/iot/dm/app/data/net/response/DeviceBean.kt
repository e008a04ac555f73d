/*
 * Carries one device's fields as a Serializable data class and decodes access rights from two bit
 * fields. In property_rules, bit 7 marks the owner, bit 5 access by permission, bit 0 following
 * and bit 6 sharing. authorized_rules holds per-action grants at bits 4 to 10, and isOwner lets
 * the owner pass every one of them. ownerWay feeds getOwnerIcon to choose a badge.
 */
package com.ralranix.iot.dm.app.data.net.response

import android.support.annotation.DrawableRes
import com.ralranix.iot.dm.app.R
import java.io.Serializable

data class DeviceBean(
    val id: String,
    var name: String,
    val type: Int,
    val model: Int,
    val type_name: String,
    val model_name: String,
    var location: LocationBean,
    val positioning: Int,
    val scene: SceneBean,
    var unread: Int,
    val visitvolume: Int,
    val pageviews: Int,
    val status: Int,
    val activity: Long,
    val software: String,
    val battery: Int,
    val charging: Boolean,
    val sn: String,
    val rssi: Int,
    val datapoints: List<DataPointBean>,
    val config: ConfigV2Bean,
    val gateways: List<GatewayBean>,
    var groups: List<GroupBean>? = null,
    val property_rules: Int,
    var authorized_rules: Int,
    val remaining_data: Long,
    val remaining_space: Long,
    val space_alarm_mark: Int,
    val can_recharge:Int,
    val built_in:Int
) : Serializable {

    val ownerWay: Int
        get() {
            // Owner is tested before permission, so 0xA0 (bits 7 and 5) gives 1, 32 gives 0 and 0
            // gives -1.
            return when {
                (property_rules shr 7) and 0x01 == 0x01 -> //拥有者
                    1

                (property_rules shr 5) and 0x01 == 0x01 -> //权限
                    0
                else -> -1
            }

        }

    // 授权位 offset 已置位，或本人为拥有者
    private fun isOwner(offset: Int): Boolean = (authorized_rules shr offset) and 0x01 == 0x01 || (property_rules shr 7) and 0x01 == 0x01

    val isFollow: Boolean
        get() = property_rules and 0x01 == 0x01

    val isOwnerOnly: Boolean
        get() = (property_rules shr 7) and 0x01 == 0x01

    /**
     * Bit 4 grant: authorized_rules 16 allows editing even when bit 7 of property_rules is clear.
     */
    val isEdit: Boolean
        get() = isOwner(4)

    val isSettingConfig: Boolean
        get() = isOwner(5)

    val isNotify: Boolean
        get() = isOwner(6)

    val isModuleManager: Boolean
        get() = isOwner(7)

    val isDataService: Boolean
        get() = isOwner(8)

    val isSoftUp: Boolean
        get() = isOwner(9)

    val isControlOperation: Boolean
        get() = isOwner(10)

    val isOnline: Boolean
        get() = status == 1

    val isOwnerOrAuthorized: Boolean
        get() = ownerWay > -1

    /**
     * True once any bit from 5 up is set, so 64 alone passes here although ownerWay gives -1.
     */
    val isViewableDetail: Boolean
        get() = property_rules >= 32

    val isShareEnable: Boolean
        get() = property_rules and 64 == 64

    companion object {
        @DrawableRes
        fun getOwnerIcon(way: Int): Int {

            // Zero for any other way, meaning no icon resource.
            return when (way) {
                0 -> R.mipmap.icon_account
                1 -> R.mipmap.icon_owner
                else -> 0
            }
        }
    }
}
