// Stand-in for the maker's widget library (com.obtevia.widget): a Material text field.
package com.obtevia.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

public class SmartTextInputEditText extends TextInputEditText {

    public SmartTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
