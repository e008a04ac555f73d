/*
 * Rounding and string-formatting helpers for decimal numbers. Some round half up by scaling, while
 * others go through DecimalFormat or BigDecimal, so the same input can round differently from one
 * method to another.
 */
package app.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import kotlin.text.Regex;
import kotlin.jvm.internal.Intrinsics;

/**
 * 数字格式化
 */
public final class NumberFormatUtil {

    public static final NumberFormatUtil INSTANCE = new NumberFormatUtil();

    /**
     * Pattern 0 prints no fraction and rounds half even: 2.5 gives 2 and 3.5 gives 4.
     */
    public static final DecimalFormat integerFormat;

    static {
        integerFormat = new DecimalFormat("0");
        new DecimalFormat("#.0");
        new DecimalFormat("0.00");
        new DecimalFormat("0.000");
        new DecimalFormat("0.00000");
        new DecimalFormat("0.0000000");
        new DecimalFormat("0.000000000");
    }

    public static String trimTrailingZeros(String value) {
        Intrinsics.checkParameterIsNotNull(value, "numberStr");
        String str = value;
        // Trims only when a dot appears after the first character: 2.50 gives 2.5 and 2.0 gives 2,
        // while 100 and .50 stay unchanged.
        if (kotlin.text.StringsKt.indexOf(str, ".", 0, false) > 0) {
            str = new Regex("0+?$").replace(str, "");
            str = new Regex("[.]$").replace(str, "");
        }
        return str;
    }

    public static double roundToOneDecimal(double value) {
        // Math.round rounds halves toward positive infinity: 1.26 becomes 12.6, then 13, then 1.3.
        return (double) Math.round(10 * value) / 10.0D;
    }

    public static int countDecimalPlaces(String v) {
        Intrinsics.checkParameterIsNotNull(v, "numberStr");
        int indexOfDot = kotlin.text.StringsKt.indexOf(v, ".", 0, false);
        // 3.140 gives 3, and a string with no dot gives 0.
        return indexOfDot == -1 ? 0 : v.length() - indexOfDot - 1;
    }

    public static String formatRounded(double value, int decimalPlace) {
        // Rounds half up first and then lets the formatter drop trailing zeros: 2.345 with 1 place
        // gives 2.3. The default locale may use a comma as the separator.
        double v = roundToDigits(value, decimalPlace);
        NumberFormat df = DecimalFormat.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(df, "df");
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(decimalPlace);
        df.setRoundingMode(RoundingMode.HALF_EVEN);
        String format = df.format(v);
        Intrinsics.checkExpressionValueIsNotNull(format, "df.format(newValue)");
        return format;
    }

    public static String formatDecimal(double value, int decimalPlace) {
        NumberFormat df = DecimalFormat.getInstance();
        Intrinsics.checkExpressionValueIsNotNull(df, "df");
        df.setGroupingUsed(false);
        df.setMaximumFractionDigits(decimalPlace);
        // Rounds only by the formatter's half-even mode: 2.25 with 1 place gives 2.2.
        String format = df.format(value);
        Intrinsics.checkExpressionValueIsNotNull(format, "df.format(value)");
        return format;
    }

    public static String formatInteger(double value) {
        String format = integerFormat.format(value);
        Intrinsics.checkExpressionValueIsNotNull(format, "decimalFormat0.format(value)");
        return format;
    }

    public static String formatOneDecimal(double v) {
        BigDecimal bigDecimal = new BigDecimal(v);
        // new BigDecimal(double) keeps the exact binary value and ROUND_DOWN truncates toward
        // zero, so 1.99 gives 1.9 and 2 gives 2.0.
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_DOWN);
        String str = bigDecimal.toString();
        Intrinsics.checkExpressionValueIsNotNull(str, "bigDecimal.setScale(1,Bi…al.ROUND_DOWN).toString()");
        return str;
    }

    public static String formatSmart(float value) {
        return formatSmart((double) value);
    }

    public static String formatSmart(double value) {
        double v = roundToOneDecimal(value);
        int intValue = (int) v;
        // Whole values print without a fraction: 3.04 rounds to 3.0 and prints 3.
        if (intValue == v) {
            return String.valueOf(intValue);
        }
        BigDecimal bigDecimal = new BigDecimal(v);
        // 3.26 rounds to 3.3, whose exact binary value lies just below 3.3; HALF_UP at scale 1
        // brings it back to 3.3.
        return bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP).toString();
    }

    public static double roundToDigits(double value, double digits) {
        double d = digits;
        double factor = Math.pow(10.0D, d);
        // roundToInt rounds half up, clamps results that fall outside the int range and throws on
        // NaN.
        double rounded = kotlin.math.MathKt.roundToInt(value * factor);
        double res = rounded;
        return res / factor;
    }
}
