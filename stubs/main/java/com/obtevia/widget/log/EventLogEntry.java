// Stand-in for the maker's widget library (com.obtevia.widget.log): one line of an EventLogView,
// its time, an optional colour and its text.
package com.obtevia.widget.log;

import java.util.Date;

public class EventLogEntry {
    private final Date time;
    private final int color;
    private final String message;

    public EventLogEntry(Date time, String message) {
        this(time, 0, message);
    }

    public EventLogEntry(Date time, int color, String message) {
        this.time = time;
        this.color = color;
        this.message = message;
    }

    public Date getTime() {
        return time;
    }

    public int getColor() {
        return color;
    }

    public String getMessage() {
        return message;
    }
}
