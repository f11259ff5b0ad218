package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;
import com.obtevia.xilnex.mobilityeraman.R;

/**
 * A toggle between counting unrestricted and restricted stock; checked counts restricted.
 */
public class StockRestrictView extends MaterialButton {

    public StockRestrictView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCheckable(true);
        addOnCheckedChangeListener((button, checked) -> showState());
        showState();
    }

    public boolean isRestrictStock() {
        return isChecked();
    }

    public void setRestrictStock(boolean restrictStock) {
        setChecked(restrictStock);
    }

    private void showState() {
        setText(isChecked() ? R.string.stockTake_stockRestriction_restricted : R.string.stockTake_stockRestriction_unrestricted);
    }
}
