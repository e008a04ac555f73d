/*
 * Describes a data type with its range, unit options and a language-dependent display name.
 */
package com.ralranix.iot.dm.app.data

import app.prefs.PreferenceStore

data class TypeBean(
    val type: Int,
    val model_type: String,
    val name: String,
    val name_en: String,
    val unit: String,
    val key: String,
    val min: Long,
    val max: Long,
    val switch_type: Int,
    val instant: Int,
    val fixed: Int,
    val optional_units: List<UnitOptionalBean>,
    val env: Int
) {
    /**
     * Reads the stored language on each access (default "en"); only "zh" returns name, anything
     * else name_en.
     */
    val nameStr: String get() {
        val language = PreferenceStore.getString("app_language", "en")
        if (language == "zh") {
            return name
        } else {
            return name_en
        }
    }

}
