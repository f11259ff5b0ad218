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

    public QuantitySelectorView(Context context) {
        this(context, null);
    }

    public QuantitySelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Button minus = new Button(context);
        minus.setText("-");
        value = new EditText(context);
        value.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        Button plus = new Button(context);
        plus.setText("+");
        minus.setOnClickListener(v -> setCurrentValue(Math.max(0, getCurrentValue() - 1)));
        plus.setOnClickListener(v -> setCurrentValue(getCurrentValue() + 1));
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
        value.setText(current == Math.rint(current) ? String.valueOf((long) current) : String.format(Locale.US, "%s", current));
    }
}
