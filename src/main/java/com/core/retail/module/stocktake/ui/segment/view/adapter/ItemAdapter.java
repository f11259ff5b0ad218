/*
 * Shows a segment's counted lines on top of CountedLineAdapter. This class supplies the comparator
 * for a sort mode, the row texts, the validity test and the tap handling, and the base class
 * decides when each is called. Taps reach the host only through the edit listener, which may be
 * left unset.
 */
package com.core.retail.module.stocktake.ui.segment.view.adapter;

import android.view.View;
import android.widget.TextView;

import app.core.module.common.ui.CountedLineAdapter;
import app.inventory.cache.ItemRepository;
import app.storage.model.SegmentItem;

import java.util.Comparator;
import java.util.Locale;

/**
 * The counted lines of a segment, in the chosen order: 0 as counted, 1 by name, 2 by name
 * backwards, 3 by code, 4 by code backwards, 5 by quantity, 6 by quantity backwards. A tap on an
 * editable line opens it.
 */
public class ItemAdapter extends CountedLineAdapter<SegmentItem> {
    private EditListener editListener;
    private QtyListener qtyListener;

    public interface EditListener {
        void onItemEdit(SegmentItem item);

        void onSelectionCleared();
    }

    public interface QtyListener {
        void onQtyExceeded(View holder, int position);

        void onQtyUpdated(SegmentItem item, double quantity);
    }

    public ItemAdapter(ItemRepository itemRepository) {
    }

    public void setSortMode(int sortMode) {
        sort(sortMode);
    }

    /**
     * Names and codes compare lower-cased in the US locale, and String.valueOf turns a null into
     * the text "null" so it sorts instead of throwing. Each pair of modes (1 and 2, 3 and 4, 5 and
     * 6) gets the same comparator here, and mode 0 or any other number gets null.
     */
    @Override
    protected Comparator<SegmentItem> order(int sortMode) {
        if (sortMode == 1 || sortMode == 2) {
            return Comparator.comparing(i -> String.valueOf(i.getItemName()).toLowerCase(Locale.US));
        } else if (sortMode == 3 || sortMode == 4) {
            return Comparator.comparing(i -> String.valueOf(i.getItemCode()).toLowerCase(Locale.US));
        } else if (sortMode == 5 || sortMode == 6) {
            return Comparator.comparingDouble(SegmentItem::getQuantity);
        }
        return null;
    }

    @Override
    protected boolean isValid(SegmentItem item) {
        return item.isValid();
    }

    @Override
    protected void onEdit(SegmentItem item) {
        if (editListener != null) {
            editListener.onItemEdit(item);
        }
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public void setQtyListener(QtyListener qtyListener) {
        this.qtyListener = qtyListener;
    }

    @Override
    protected void bind(SegmentItem item, TextView name, TextView detail, TextView quantity) {
        name.setText(item.getItemName());
        // The detail is the code, then the shelf in brackets when known, then the label for
        // restricted lines only, as in "A100 (Shelf 2)".
        detail.setText(item.getItemCode() + (item.getStorageName() == null ? "" : " (" + item.getStorageName() + ")")
                + (item.getType() == 1 ? " " + item.getLabel() : ""));
        // Whole quantities print without decimals, so 3.0 shows as "3"; others use the double's
        // own text, so 2.5 shows as "2.5".
        quantity.setText(String.format(Locale.US, item.getQuantity() == (long) item.getQuantity() ? "%.0f" : "%s", item.getQuantity()));
    }
}
