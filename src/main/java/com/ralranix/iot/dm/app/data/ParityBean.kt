package com.ralranix.iot.dm.app.data

import app.prefs.PreferenceStore

data class ParityBean(
    val value : String,
    val name : String,
    val name_en : String
) {
    // Chinese name when the app language is "zh", English name otherwise
    val nameStr: String get() {
        // Defaults to "en" when the preference was never stored.
        val local = PreferenceStore.getString("app_language", "en")
        // value stays a String here, unlike NameValueBean's Int value.
        return if (local == "zh") name else name_en
    }
}
