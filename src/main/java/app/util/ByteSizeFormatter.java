/*
 * Turns a size number into a short readable string such as 1.5KB or 2MB, with the unit appended
 * and no space between. Each branch divides by its unit's power of 1024, truncates to one decimal
 * through NumberFormatUtil, then strips trailing zeros, so 2.0 becomes 2.
 */
package app.util;

/**
 * 字节数格式化
 */
public final class ByteSizeFormatter {

    public static final ByteSizeFormatter INSTANCE = new ByteSizeFormatter();

    /**
     * Multiplying by 1024 and dividing by 1048576 amounts to dividing by 1024, rounded half up to
     * one decimal: 1536 gives 1.5.
     */
    public static double toMegabytes(long size) {
        double s = (double) size;
        return NumberFormatUtil.INSTANCE.roundToOneDecimal(s * 1024 / (double) 1048576);
    }

    public static String formatByteSize(long size) {
        double fileLength = (double) size * 1;
        String unit = "";
        String value;
        if (fileLength >= 1073741824) {
            unit = "GB";
            value = NumberFormatUtil.INSTANCE.formatOneDecimal(fileLength / (double) 1073741824);
        } else if (fileLength >= 1048576) {
            unit = "MB";
            value = NumberFormatUtil.INSTANCE.formatOneDecimal(fileLength / (double) 1048576);
        } else if (fileLength >= 1024) {
            unit = "KB";
            // Truncation, not rounding: 1048575 bytes gives 1023.9KB rather than 1024KB.
            value = NumberFormatUtil.INSTANCE.formatOneDecimal(fileLength / (double) 1024);
        } else {
            unit = "B";
            // Values below 1024, including zero and negatives, print as the raw count with B; they
            // contain no dot, so the trim below leaves them unchanged.
            value = String.valueOf(size);
        }

        value = NumberFormatUtil.INSTANCE.trimTrailingZeros(value);
        return value + unit;
    }

    public static String formatFileSize(long size) {
        // Treats size as kilobytes: 2048 becomes 2097152 bytes and prints 2MB, while anything
        // under 1024 prints size itself with KB.
        double fileLength = (double) size * 1024;
        String unit = "";
        String value;
        if (fileLength >= 1073741824) {
            unit = "GB";
            value = NumberFormatUtil.INSTANCE.formatOneDecimal(fileLength / (double) 1073741824);
        } else if (fileLength >= 1048576) {
            unit = "MB";
            value = NumberFormatUtil.INSTANCE.formatOneDecimal(fileLength / (double) 1048576);
        } else {
            unit = "KB";
            value = String.valueOf(size);
        }

        value = NumberFormatUtil.INSTANCE.trimTrailingZeros(value);
        return value + unit;
    }
}
