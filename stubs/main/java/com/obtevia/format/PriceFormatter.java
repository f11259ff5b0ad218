// Stand-in for the maker's format library (com.obtevia.format): a price as the screens show it.
package com.obtevia.format;

import java.util.Locale;

public final class PriceFormatter {

    private PriceFormatter() {
    }

    /**
     * Two decimals, 12.5 as "12.50".
     */
    public static String format(double price) {
        return String.format(Locale.US, "%.2f", price);
    }
}
