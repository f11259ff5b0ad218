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
}
