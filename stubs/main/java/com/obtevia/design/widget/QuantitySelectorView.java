// Stand-in for the maker's design library (com.obtevia.design.widget): a quantity field between a
// minus and a plus button.
package com.obtevia.design.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.Locale;

public class QuantitySelectorView extends LinearLayout {
    private final EditText value;
    private final Button minus;
    private final Button plus;
    private double minValue = 0;
    private double maxValue = Double.MAX_VALUE;
    private int maximumFractionDigits = 0;
    private double lastValue;
    private OnValueChangeListener onValueChangeListener;

    public QuantitySelectorView(Context context) {
        this(context, null);
    }

    public QuantitySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        minus = new Button(context);
        minus.setText("-");
        value = new EditText(context);
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        plus = new Button(context);
        plus.setText("+");
        minus.setOnClickListener(v -> setCurrentValue(Math.max(minValue, getCurrentValue() - 1)));
        plus.setOnClickListener(v -> setCurrentValue(Math.min(maxValue, getCurrentValue() + 1)));
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                double old = lastValue;
                lastValue = getCurrentValue();
                if (onValueChangeListener != null) {
                    onValueChangeListener.onValueChange(QuantitySelectorView.this, old, lastValue);
                }
            }
        });
        addView(minus);
        addView(value);
        addView(plus);
    }

    public EditText getEditText() {
        return value;
    }

    /**
     * What the field holds; 0 when it holds no number.
     */
    public double getCurrentValue() {
        try {
            return Double.parseDouble(value.getText().toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void setCurrentValue(double current) {
        if (maximumFractionDigits > 0) {
            double scale = Math.pow(10, maximumFractionDigits);
            current = Math.round(current * scale) / scale;
        }
        value.setText(current == Math.rint(current) ? String.valueOf((long) current) : String.format(Locale.US, "%s", current));
    }

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * How many decimals the field keeps of a value set; 0 (the default) keeps it as given.
     */
    public void setMaximumFractionDigits(int digits) {
        this.maximumFractionDigits = digits;
    }

    /**
     * Whether the value may be typed, besides the buttons.
     */
    public void setTouchEditable(boolean editable) {
        value.setFocusable(editable);
        value.setFocusableInTouchMode(editable);
    }

    public Button getIncrementButton() {
        return plus;
    }

    public Button getDecrementButton() {
        return minus;
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChange(QuantitySelectorView view, double oldValue, double newValue);
    }
}
