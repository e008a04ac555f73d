/*
 * Mutable holder for one condition row: two condition strings, a long minValue/maxValue pair, a
 * string value and an enableDel flag. Its string fields start as "" and their setters reject null
 * through Kotlin's Intrinsics check, so the getters for them never return null.
 */
package com.ralranix.iot.dm.app.data;

import kotlin.jvm.internal.Intrinsics;

public final class ConditionItemData {
    private String selectCondition = "";
    private String unableCondition = "";
    /**
     * Both bounds start at 0 and are stored as given; neither setter compares them, so a minValue
     * greater than maxValue is accepted.
     */
    private long minValue;
    private long maxValue;
    private String value = "";
    /**
     * Stays false until setEnableDel(true) is called.
     */
    private boolean enableDel;

    public final boolean getEnableDel() {
        return this.enableDel;
    }

    public final long getMaxValue() {
        return this.maxValue;
    }

    public final long getMinValue() {
        return this.minValue;
    }

    public final String getSelectCondition() {
        return this.selectCondition;
    }

    public final String getUnableCondition() {
        return this.unableCondition;
    }

    public final String getValue() {
        return this.value;
    }

    public final void setEnableDel(boolean enableDel) {
        this.enableDel = enableDel;
    }

    public final void setMaxValue(long maxValue) {
        this.maxValue = maxValue;
    }

    public final void setMinValue(long minValue) {
        this.minValue = minValue;
    }

    public final void setSelectCondition(String selectCondition) {
        Intrinsics.checkParameterIsNotNull(selectCondition, "<set-?>");
        this.selectCondition = selectCondition;
    }

    public final void setUnableCondition(String unableCondition) {
        Intrinsics.checkParameterIsNotNull(unableCondition, "<set-?>");
        this.unableCondition = unableCondition;
    }

    public final void setValue(String value) {
        Intrinsics.checkParameterIsNotNull(value, "<set-?>");
        this.value = value;
    }
}
