// Stand-in for the maker's widget library (com.obtevia.widget): an error text with a Retry
// button, in place of content that failed to load. A click listener set on the view is what
// Retry runs; without one the button is hidden.
package com.obtevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ErrorRetryView extends LinearLayout {
    private final TextView description;
    private final Button retryButton;

    public ErrorRetryView(Context context) {
        this(context, null);
    }

    public ErrorRetryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        description = new TextView(context);
        description.setGravity(Gravity.CENTER);
        addView(description);
        retryButton = new Button(context);
        retryButton.setText("Retry");
        retryButton.setVisibility(GONE);
        addView(retryButton);
    }

    public void setErrorDescription(CharSequence text) {
        description.setText(text);
    }

    public void setRetryText(CharSequence text) {
        retryButton.setText(text);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        retryButton.setOnClickListener(listener == null ? null : v -> listener.onClick(this));
        retryButton.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
