package com.obtevia.xilnex.module.stockadjustment.widget;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

import com.obtevia.design.widget.QuantitySelectorView;

/**
 * A list row's quantity field between minus and plus, telling its listener each new value the
 * person gives it; values set by the list itself are told only when asked.
 */
public class QuantitySelector extends QuantitySelectorView {
    private OnValueChangeListener onValueChangeListener;
    private boolean notify = true;

    public QuantitySelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnValueChangeListener(new QuantitySelectorView.OnValueChangeListener() {
            @Override
            public void onValueChange(QuantitySelectorView view, double oldValue, double newValue) {
                if (notify && onValueChangeListener != null && oldValue != newValue) {
                    onValueChangeListener.onValueChanged(newValue);
                }
            }
        });
    }

    public void setValue(double value, boolean notifyListener) {
        notify = notifyListener;
        setCurrentValue(value);
        notify = true;
    }

    public void setEditable(boolean editable) {
        setTouchEditable(editable);
        getIncrementButton().setEnabled(editable);
        getDecrementButton().setEnabled(editable);
    }

    /**
     * Whether the field takes fractions, as 1.5.
     */
    public void setFloatEnabled(boolean enabled) {
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER | (enabled ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.onValueChangeListener = listener;
    }

    public interface OnValueChangeListener {
        void onValueChanged(double number);
    }
}
