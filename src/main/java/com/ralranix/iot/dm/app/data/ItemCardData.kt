/*
 * Describes a card whose properties are all mutable, and the annotations let lint check the
 * drawable and string resource IDs.
 */
package com.ralranix.iot.dm.app.data

import android.support.annotation.DrawableRes
import android.support.annotation.StringRes

data class ItemCardData constructor(
        var type: String,
        @DrawableRes var bgRes: Int,
        @DrawableRes var iconStartRes: Int,
        @DrawableRes var iconEndRes: Int,
        @StringRes var titleRes: Int,
        var desc: String
)
