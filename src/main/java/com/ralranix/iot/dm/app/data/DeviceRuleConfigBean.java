/*
 * Immutable pair of English and Chinese labels plus an int rule, with getNameStr choosing one
 * label from the app_language preference.
 */
package com.ralranix.iot.dm.app.data;

import app.prefs.PreferenceStore;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceRuleConfigBean {
    private final String cn;
    private final String en;
    private final int rule;

    public DeviceRuleConfigBean(String en, String cn, int rule) {
        Intrinsics.checkParameterIsNotNull(en, "en");
        Intrinsics.checkParameterIsNotNull(cn, "cn");
        this.en = en;
        this.cn = cn;
        this.rule = rule;
    }

    public final String getCn() {
        return this.cn;
    }

    public final String getEn() {
        return this.en;
    }

    public final String getNameStr() {
        // Returns cn only when the stored language equals exactly "zh", with "en" passed as the
        // default; any other value, for example "zh-CN", yields en.
        return Intrinsics.areEqual(PreferenceStore.INSTANCE.getString("app_language", "en"), "zh") ? this.cn : this.en;
    }

    public final int getRule() {
        return this.rule;
    }
}
