/*
 * Builds the picker view by hand, with one row per ProductPricing in the item realm, sorted by
 * name, each holding an EditText for the quantity keyed by item id. OK passes the rows to picked,
 * which parses each quantity, looks the id up through DataManager and wraps the item in a
 * ReceivingLine for the listener; Cancel calls listener.cancel.
 */
package com.core.retail.module.quickitem.view.dialog.picker;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.settings.SettingsProvider;
import app.inventory.cache.ProductPricing;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import io.realm.Realm;
import model.ReceivingLine;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Quick pick: every catalogue item with a quantity to count; OK hands on a line for each item
 * given a quantity above zero (and at most the largest quantity, when one is set).
 */
public class ItemQuickPickerDialog extends DialogFragment {
    private double maxQuantity;
    private Listener listener;

    public interface Listener {
        void onItemsAdded(List<ReceivingLine> items);

        void cancel();
    }

    public static ItemQuickPickerDialog newInstance(boolean withCost, boolean withQuantity, boolean withStorage, boolean multiple, double maxQuantity) {
        ItemQuickPickerDialog dialog = new ItemQuickPickerDialog();
        dialog.maxQuantity = maxQuantity;
        return dialog;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout rows = new LinearLayout(requireContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        // Insertion order follows the name sort, so the returned lines come out in the same order
        // as the rows on screen.
        Map<Long, EditText> quantities = new LinkedHashMap<>();
        Realm realm = RealmProvider.getRealm(SettingsProvider.getInstance().getSettings());
        for (ProductPricing item : realm.where(ProductPricing.class).sort("name").findAll()) {
            LinearLayout row = new LinearLayout(requireContext());
            TextView name = new TextView(requireContext());
            name.setText(item.getName());
            EditText quantity = new EditText(requireContext());
            quantity.setEms(4);
            row.addView(quantity);
            row.addView(name);
            rows.addView(row);
            quantities.put(item.getId(), quantity);
        }
        // Names and ids are copied into the views and the map inside the loop, because the managed
        // results can no longer be read once the realm is closed.
        realm.close();
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(rows);
        return new AlertDialog.Builder(requireActivity())
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onItemsAdded(picked(quantities)))
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> listener.cancel())
                .create();
    }

    private List<ReceivingLine> picked(Map<Long, EditText> quantities) {
        List<ReceivingLine> lines = new ArrayList<>();
        // One DataManager serves every lookup of this OK press.
        DataManager catalogue = new DataManager(SettingsProvider.getInstance().getSettings());
        for (Map.Entry<Long, EditText> entry : quantities.entrySet()) {
            double quantity;
            try {
                // Blank or non-numeric text, such as a row left untouched, throws here and that
                // row is skipped.
                quantity = Double.parseDouble(entry.getValue().getText().toString().trim());
            } catch (NumberFormatException e) {
                continue;
            }
            ItemResult item = catalogue.findItem(entry.getKey());
            // A maxQuantity of 0 or below means no cap. With a cap of 10, entries of 10 and 0.5
            // are kept, while 12, 0 and -1 are dropped, as is any id the catalogue no longer
            // finds.
            if (quantity > 0 && (maxQuantity <= 0 || quantity <= maxQuantity) && item != null) {
                lines.add(new ReceivingLine(item, null, null, null, null, quantity));
            }
        }
        return lines;
    }
}
