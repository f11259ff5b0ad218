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

    public EventLogView(Context context) {
        this(context, null);
    }

    public EventLogView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A null entry clears the log. With show set, the entry's text is the one shown.
     */
    public void addEntry(EventLogEntry entry, boolean show) {
        if (entry == null) {
            entries.clear();
            setText(null);
            return;
        }
        entries.add(entry);
        if (show) {
            setText(entry.getMessage());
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
     * Hides the bar and tells the dismiss listener.
     */
    public void dismiss() {
        setVisibility(GONE);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(null);
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
