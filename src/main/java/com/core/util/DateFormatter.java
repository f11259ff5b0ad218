package com.core.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display.
 */
public final class DateFormatter {

    private DateFormatter() {
    }

    /**
     * Date and time, such as "16 Dec 2026, 17:46".
     */
    public static String format(Date date) {
        return new SimpleDateFormat("d MMM yyyy, HH:mm", Locale.getDefault()).format(date);
    }
}
