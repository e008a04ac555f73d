/*
 * Supplies the label text for FM1's quality seek bar, which spans 0 to 75, as one shared Kotlin
 * function object that formats each value through NumberFormatUtil.formatInteger.
 */
package com.ralranix.iot.dm.app.device.setting;

import app.util.NumberFormatUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class QualityFormatter extends Lambda<String> implements Function1<Double, String> {
    public static final QualityFormatter INSTANCE = new QualityFormatter();

    QualityFormatter() {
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
