// Stand-in for the maker's widget library (com.obtevia.widget): a bar that shows the latest event
// (an item added, an error) and keeps the earlier ones.
package com.obtevia.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obtevia.widget.log.EventLogEntry;

import java.util.ArrayList;
import java.util.List;

public class EventLogView extends TextView {
    private final List<EventLogEntry> entries = new ArrayList<>();
    private DialogInterface.OnDismissListener onDismissListener;
    private final Runnable hide = () -> {
        setVisibility(GONE);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(null);
        }
    };

    public EventLogView(Context context) {
        this(context, null);
    }

    public EventLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null entry clears the log. With show set, the bar shows the entry's text.
     */
    public void addEntry(EventLogEntry entry, boolean show) {
        if (entry == null) {
            entries.clear();
            setText(null);
            return;
        }
        entries.add(entry);
        if (show) {
            removeCallbacks(hide);
            setText(entry.getMessage());
            show();
        }
    }

    /**
     * Scrolls so the latest entry shows.
     */
    public void scrollToBottom() {
        if (getLayout() != null) {
            scrollTo(0, Math.max(0, getLayout().getHeight() - getHeight()));
        }
    }

    public List<EventLogEntry> getEntries() {
        return entries;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the bar after a short delay, so the entry can be read, and tells the dismiss listener.
     */
    public void dismiss() {
        removeCallbacks(hide);
        postDelayed(hide, 2500);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
