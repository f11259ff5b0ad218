/*
 * Lays out two TextViews in code. One shows the item's name and the other its code, or its
 * description when the code is empty; showInfo shows all three in a long toast.
 */
package com.obtevia.xilnex.module.item.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.common.item.data.model.Item;

/**
 * An item's name with its code or description under it.
 */
public class ItemInfoView extends LinearLayout {
    private final TextView name;
    private final TextView detail;
    /**
     * Set by setItem and read by showInfo, so showInfo must only run after setItem.
     */
    private Item item;

    public ItemInfoView(Context context) {
        this(context, null);
    }

    public ItemInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        name = new TextView(context);
        detail = new TextView(context);
        addView(name);
        addView(detail);
    }

    public void setItem(Item item) {
        this.item = item;
        name.setText(item.getItemName());
        // TextUtils.isEmpty treats null and the empty string alike, so either one falls back to
        // the description.
        detail.setText(TextUtils.isEmpty(item.getItemCode()) ? item.getItemDescription() : item.getItemCode());
    }

    /**
     * Shows the item's name, code and description in full.
     */
    public void showInfo() {
        Toast.makeText(getContext(), item.getItemName() + "\n" + item.getItemCode() + "\n" + item.getItemDescription(), Toast.LENGTH_LONG).show();
    }
}
