package util;

import java.util.Locale;

/**
 * Amounts with two decimals, 12.5 as "12.50".
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    public static String format(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /**
     * With the given number of decimals, 12.5 with 0 as "13".
     */
    public static String format(double value, int decimals) {
        return String.format(Locale.US, "%." + decimals + "f", value);
    }
}
