package util;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts: format/parse for dates typed and sent to the server (2026-12-16), formatDate/parseDate for
 * dates shown and used as query values (16 Dec 2026), DateFormatter.formatTime for times (14:05).
 * A null date formats as "".
 */
public final class DateUtils {

    private DateUtils() {
    }

    public static String format(Date date) {
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * Null, like any text not in that form, throws ParseException.
     */
    public static Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("No date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        return format.parse(text);
    }

    public static String formatDate(Date date) {
        return date == null ? "" : new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
    }

    /**
     * Reads what formatDate writes. Null, like any text not in that form, throws ParseException.
     */
    public static Date parseDate(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("No date", 0);
        }
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        format.setLenient(false);
        return format.parse(text);
    }

    /**
     * 00:00:00.000 of the date's day.
     */
    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Days as UTC midnights, the form a date picker selects, so a chosen day does not shift with
     * the time zone.
     */
    public static final class Utc {

        private Utc() {
        }

        public static long toMillis(int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            calendar.clear();
            calendar.set(year, month, dayOfMonth);
            return calendar.getTimeInMillis();
        }

        /**
         * The local start of the UTC day the millis fall on.
         */
        public static Date toDate(Long millis) {
            Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
            utc.setTimeInMillis(millis);
            Calendar local = Calendar.getInstance();
            local.clear();
            local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
            return local.getTime();
        }
    }

    public static final class DateFormatter {

        private DateFormatter() {
        }

        public static String formatTime(Date date) {
            return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.US).format(date);
        }

        /**
         * The day and time, e.g. 16 Dec 2026 14:05.
         */
        public static String format(Date date) {
            return date == null ? "" : new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.US).format(date);
        }
    }

    /**
     * A date shown in a text view by getPattern(); its button picks another day, keeping the time.
     */
    public static class DateField {
        private final TextView text;
        private Date date;

        public DateField(TextView text, View button) {
            this.text = text;
            button.setOnClickListener(v -> {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date == null ? new Date() : date);
                new DatePickerDialog(v.getContext(), (picker, year, month, day) -> {
                    calendar.set(year, month, day);
                    setDate(calendar.getTime());
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
            });
        }

        public String getPattern() {
            return "dd MMM yyyy";
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
            text.setText(date == null ? "" : new SimpleDateFormat(getPattern(), Locale.US).format(date));
        }
    }
}
