/*
 * Labels the auto-sleep seek bars in FM1 and FM2, whose values are minutes from 5 to 45, by
 * formatting each value with NumberFormatUtil.formatInteger.
 */
package com.ralranix.iot.dm.app.device.setting;

import app.util.NumberFormatUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class MinutesFormatter extends Lambda<String> implements Function1<Double, String> {
    public static final MinutesFormatter INSTANCE = new MinutesFormatter();

    MinutesFormatter() {
        super(1);
    }

    public final String format(double value) {
        return NumberFormatUtil.INSTANCE.formatInteger(value);

    }

    @Override
    public String invoke(Double p) {
        return format(p);
    }
}
