package com.ralranix.iot.dm.app.data

import app.prefs.PreferenceStore

data class NameValueBean @JvmOverloads constructor(
    val value: Int,
    val name: String,
    val name_en : String
) {
    // Chinese name when the app language is "zh", English name otherwise
    val nameStr: String get() {
        // Read on every call, so a language change applies without rebuilding beans.
        val local = PreferenceStore.getString("app_language", "en")
        // Only an exact "zh" picks name; any other value, including unset, picks name_en.
        return if (local == "zh") name else name_en
    }
}
