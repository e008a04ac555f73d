// Stand-in for MPAndroidChart 3.1.0 (com.github.mikephil.charting): the axes' default formatter, with a fixed number of decimals.
package com.github.mikephil.charting.formatter;

import java.util.Locale;

public class DefaultAxisValueFormatter extends ValueFormatter {
    protected final int digits;

    public DefaultAxisValueFormatter(int digits) {
        this.digits = Math.max(0, digits);
    }

    public int getDecimalDigits() {
        return digits;
    }

    @Override
    public String getFormattedValue(float value) {
        // Unlike the library's DecimalFormat, no grouping separators.
        return String.format(Locale.US, "%." + digits + "f", value);
    }
}
