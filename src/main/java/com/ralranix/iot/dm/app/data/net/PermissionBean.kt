/*
 * Pairs a string resource id, lint-checked by @StringRes, with an integer value.
 */
package com.ralranix.iot.dm.app.data.net

import android.support.annotation.StringRes

data class PermissionBean(@StringRes val nameResId: Int, val value: Int)
