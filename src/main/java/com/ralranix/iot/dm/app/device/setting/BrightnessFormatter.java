/*
 * Supplies the label text for FM1's brightness seek bar as one shared arity-1 Kotlin function that
 * passes each slider value to NumberFormatUtil.formatInteger.
 */
package com.ralranix.iot.dm.app.device.setting;

import app.util.NumberFormatUtil;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class BrightnessFormatter extends Lambda<String> implements Function1<Double, String> {
    public static final BrightnessFormatter INSTANCE = new BrightnessFormatter();

    BrightnessFormatter() {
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
