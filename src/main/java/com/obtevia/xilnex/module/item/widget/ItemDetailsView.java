/*
 * Builds two stacked TextViews in code and fills them from a stock adjustment item. The name goes
 * on top, and below it the item code followed by each matrix code, serial number and batch number
 * that is present.
 */
package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.stockadjustment.model.StockAdjustmentItem;

/**
 * A line's item: its name, and below it its code with the matrix, serial or batch it is for.
 */
public class ItemDetailsView extends LinearLayout {
    private final TextView nameText;
    private final TextView codeText;

    public ItemDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameText = new TextView(context);
        codeText = new TextView(context);
        addView(nameText);
        addView(codeText);
    }

    public void setItem(StockAdjustmentItem item) {
        nameText.setText(item.getItemName());
        // Null parts are skipped. For example, code A1 with matrix M, no serial and batch B shows
        // A1 / M / B.
        String code = item.getItemCode();
        if (item.getMatrixCode() != null) {
            code += " / " + item.getMatrixCode();
        }
        if (item.getSerialNumber() != null) {
            code += " / " + item.getSerialNumber();
        }
        if (item.getBatchNumber() != null) {
            code += " / " + item.getBatchNumber();
        }
        codeText.setText(code);
    }
}
