package util;

import java.util.Locale;

/**
 * Amounts with two decimals, 12.5 as "12.50".
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String format(double value) {
        return format(value, 2);
    }

    /**
     * A number with the given decimals, 12.5 with 0 as "13".
     */
    public static String format(double value, int decimals) {
        return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value);
    }

    /**
     * A difference with its sign, 2 as "+2", -1.5 as "-1.50", 0 as "0".
     */
    public static String formatSigned(double value) {
        return (value > 0 ? "+" : "") + format(value, value == Math.rint(value) ? 0 : 2);
    }
}
