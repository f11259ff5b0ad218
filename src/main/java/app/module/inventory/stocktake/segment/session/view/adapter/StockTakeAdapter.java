/*
 * Supplies CountedLineAdapter with a sort order, a validity check, an edit hook and a row binder
 * for StorageItem lines. setSortType passes its code to the base class's sort, which asks order
 * for a comparator. Edits go out through ItemListener. Restricted-stock lines show their
 * restricted count and restricted on-hand in place of the plain ones.
 */
package app.module.inventory.stocktake.segment.session.view.adapter;

import android.view.View;
import android.widget.TextView;

import app.core.module.common.ui.CountedLineAdapter;
import app.inventory.cache.ItemRepository;
import app.storage.model.StorageItem;

import java.util.Comparator;
import java.util.Locale;

/**
 * The counted lines of a stock take with their counts against the stock on hand, in the chosen
 * order (as the segment screen's list): 1 and 2 by when counted, 3 and 4 by name, 5 and 6 by code.
 * A tap on an editable line opens it.
 */
public class StockTakeAdapter extends CountedLineAdapter<StorageItem> {
    private ItemListener itemListener;
    private QtyListener qtyListener;

    public interface ItemListener {
        void onItemEdit(StorageItem item);
    }

    public interface QtyListener {
        void onQtyExceeded(View view, int position);

        void onQtyUpdated(StorageItem item, double quantity);
    }

    public StockTakeAdapter(ItemRepository itemRepository) {
    }

    public void setSortType(int sortType) {
        sort(sortType);
    }

    @Override
    protected Comparator<StorageItem> order(int sortType) {
        // Each pair of codes gets the same comparator here, and any difference within a pair is
        // left to the base class. Lines with no counted time go last; unknown codes return null.
        if (sortType == 1 || sortType == 2) {
            return Comparator.comparing(StorageItem::getUpdatedDateValue, Comparator.nullsLast(Comparator.naturalOrder()));
        } else if (sortType == 3 || sortType == 4) {
            // String.valueOf turns a null name into "null", so such a line sorts among the n's
            // instead of throwing.
            return Comparator.comparing(i -> String.valueOf(i.getItemName()).toLowerCase(Locale.US));
        } else if (sortType == 5 || sortType == 6) {
            return Comparator.comparing(i -> String.valueOf(i.getItemCode()).toLowerCase(Locale.US));
        }
        return null;
    }

    @Override
    protected boolean isValid(StorageItem item) {
        // A Realm object that was deleted, or whose Realm is closed, reports false here.
        return io.realm.RealmObject.isValid(item);
    }

    @Override
    protected void onEdit(StorageItem item) {
        if (itemListener != null) {
            itemListener.onItemEdit(item);
        }
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public void setQtyListener(QtyListener qtyListener) {
        this.qtyListener = qtyListener;
    }

    @Override
    protected void bind(StorageItem item, TextView name, TextView detail, TextView quantity) {
        // A null count is shown as "-" below.
        Double counted = item.isRestrictStock() ? item.getRestrictQuantity() : item.getQuantity();
        double onHand = item.isRestrictStock() ? item.getRestrictOnHand() : item.getOnHand();
        name.setText(item.getItemName());
        // The detail reads like "A100 R (Shelf1 5.0)": the code, " R" on restricted lines, the
        // storage name or an empty string, then the on-hand amount through String.valueOf.
        detail.setText(String.format(Locale.US, "%s%s (%s %s)", item.getItemCode(), item.isRestrictStock() ? " R" : "",
                item.getStorageName() == null ? "" : item.getStorageName(), String.valueOf(onHand)));
        quantity.setText(counted == null ? "-" : String.format(Locale.US, "%s", counted));
    }
}
