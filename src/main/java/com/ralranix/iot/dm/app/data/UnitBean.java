/*
 * Unit entry with a value, a name shown for "zh" and an English name, all non-null strings.
 * getNameStr builds a display label from the app_language preference, and UnitOptionalBean extends
 * this class.
 */
package com.ralranix.iot.dm.app.data;

import app.prefs.PreferenceStore;

import kotlin.jvm.internal.Intrinsics;

public class UnitBean {

    private String value = "";
    private String name = "";

    public final String getName() {
        return this.name;
    }

    private String name_en = "";

    public final String getNameStr() {
        // With language "zh", value "kg" and name "n" give "kg(n)"; any other language returns
        // name_en alone, without the value.
        return Intrinsics.areEqual(PreferenceStore.INSTANCE.getString("app_language", "en"), "zh") ? this.value + "(" + this.name + ")" : this.name_en;
    }

    public final String getName_en() {
        return this.name_en;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setName(String name) {
        Intrinsics.checkParameterIsNotNull(name, "<set-?>");
        this.name = name;
    }

    public final void setName_en(String name_en) {
        Intrinsics.checkParameterIsNotNull(name_en, "<set-?>");
        this.name_en = name_en;
    }

    public final void setValue(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.value = value;
    }
}
