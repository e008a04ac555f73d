/*
 * Supplies the label text for FM1's EV ratio seek bar, which spans -50 to 50, by passing each
 * slider value to NumberFormatUtil.formatInteger.
 */
package com.ralranix.iot.dm.app.device.setting;

import app.util.NumberFormatUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class EvRatioFormatter extends Lambda<String> implements Function1<Double, String> {
    public static final EvRatioFormatter INSTANCE = new EvRatioFormatter();

    EvRatioFormatter() {
        super(1);
    }

    public final String format(double value) {
        return NumberFormatUtil.INSTANCE.formatInteger(value);

    }

    @Override
    public String invoke(Double p) {
        // Unboxes p, so a null argument throws NullPointerException.
        return format(p);
    }
}
