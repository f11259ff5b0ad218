// Stand-in for the maker's design library (com.obtevia.design.widget): a quantity field between a
// minus and a plus button.
package com.obtevia.design.widget;

import android.content.Context;
import android.text.InputType;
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
    private OnValueChangeListener listener;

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
        minus.setOnClickListener(v -> change(Math.max(minValue, getCurrentValue() - 1)));
        plus.setOnClickListener(v -> change(Math.min(maxValue, getCurrentValue() + 1)));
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

    public void setMinValue(double minValue) {
        this.minValue = minValue;
    }

    public Button getIncrementButton() {
        return plus;
    }

    public Button getDecrementButton() {
        return minus;
    }

    /**
     * Whether the quantity may be typed as well as stepped.
     */
    public void setTouchEditable(boolean editable) {
        value.setFocusable(editable);
        value.setFocusableInTouchMode(editable);
    }

    public void setMaxValue(double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * How many decimals a typed quantity may have; 0 takes whole numbers only.
     */
    public void setMaximumFractionDigits(int digits) {
        value.setInputType(InputType.TYPE_CLASS_NUMBER | (digits > 0 ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    private void change(double newValue) {
        double old = getCurrentValue();
        setCurrentValue(newValue);
        if (listener != null) {
            listener.onValueChange(this, old, newValue);
        }
    }

    public interface OnValueChangeListener {
        void onValueChange(QuantitySelectorView view, double oldValue, double newValue);
    }

    public void setCurrentValue(double current) {
        value.setText(current == Math.rint(current) ? String.valueOf((long) current) : String.format(Locale.US, "%s", current));
    }
}
