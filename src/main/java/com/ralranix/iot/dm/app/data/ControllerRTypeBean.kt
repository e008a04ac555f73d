/*
 * Integer-coded entry carrying two names and a language-dependent display name.
 */
package com.ralranix.iot.dm.app.data

import app.prefs.PreferenceStore

data class ControllerRTypeBean(
    val value: Int,
    val name: String,
    val name_en: String,
    val format: Int,
    val formula: Int
) {
    /**
     * Re-read on every access; any stored language except "zh" yields name_en.
     */
    val nameStr: String
        get() = if (PreferenceStore.getString("app_language", "en") == "zh") name else name_en
}
