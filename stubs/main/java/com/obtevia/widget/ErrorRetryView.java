// Stand-in for the maker's widget library (com.obtevia.widget): an error text with a Retry
// button, in place of content that failed to load.
package com.obtevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorRetryView extends LinearLayout {
    private final TextView description;
    private final Button retry;

    public ErrorRetryView(Context context) {
        this(context, null);
    }

    public ErrorRetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        description = new TextView(context);
        retry = new Button(context);
        retry.setText("Retry");
        addView(description);
        addView(retry);
    }

    public void setErrorDescription(CharSequence text) {
        description.setText(text);
    }

    public void setRetryText(CharSequence text) {
        retry.setText(text);
    }

    /**
     * The listener hears the Retry button, and a tap anywhere on the view.
     */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        retry.setOnClickListener(listener);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
