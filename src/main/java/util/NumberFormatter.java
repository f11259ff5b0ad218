package util;

import java.util.Locale;

/**
 * Formats amounts for display.
 */
public final class NumberFormatter {

    private NumberFormatter() {
    }

    /**
     * Two decimals with grouping: 1234.5 gives "1,234.50".
     */
    public static String format(double value) {
        return String.format(Locale.US, "%,.2f", value);
    }
}
