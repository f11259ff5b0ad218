/*
 * Builds a multi-choice dialog from the local Realm catalogue and reports the ticked entries as
 * receiving lines. onCreateDialog queries the ProductPricing rows that are not disabled. It
 * narrows them to vendorCode when the vendor check is on, the vendor is not fixed and
 * setVendorCode gave a non-empty code, then skips serial items and flagged rows. Each kept row
 * adds a line and a label at the same index, so the tick array, labels and lines stay aligned.
 * vendorCode has to be set before the dialog is created; the listener is read only when a button
 * is pressed.
 */
package app.item.picker;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.inventory.stock.model.ItemType;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.cache.ProductPricing;
import app.stock.item.ItemResultUtil;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import model.ReceivingLine;
import model.ReceivingLineSource;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Quick item picker: the active items of the local catalogue that need no serial or batch entry,
 * those of the session's vendor when the vendor is checked; each one ticked is received with a
 * quantity of one.
 */
public class ItemPickerDialog extends DialogFragment {

    /**
     * Argument keys for the two vendor flags. newInstance stores only these two of its four flags.
     */
    private static final String ARG_VENDOR_CHECK = "ars.vr.ck";
    private static final String ARG_VENDOR_FIXED = "ars.vr.fx";
    /**
     * Read once in onCreateDialog; null or empty means no vendor filter.
     */
    private String vendorCode;
    private ItemSelectionListener listener;

    public static ItemPickerDialog newInstance(boolean multiChoice, boolean activeOnly, boolean vendorCheck, boolean vendorFixed) {
        ItemPickerDialog dialog = new ItemPickerDialog();
        Bundle args = new Bundle();
        args.putBoolean(ARG_VENDOR_CHECK, vendorCheck);
        args.putBoolean(ARG_VENDOR_FIXED, vendorFixed);
        dialog.setArguments(args);
        return dialog;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Settings settings = SettingsProvider.getInstance().getSettings();
        Realm realm = RealmProvider.getRealm(settings);
        // Only rows whose disabledFlag is false are listed.
        RealmQuery<ProductPricing> query = realm.where(ProductPricing.class).equalTo("disabledFlag", false);
        // A fixed vendor skips the vendor filter even when the check is on.
        if (requireArguments().getBoolean(ARG_VENDOR_CHECK) && !requireArguments().getBoolean(ARG_VENDOR_FIXED)
                && !TextUtils.isEmpty(vendorCode)) {
            query.equalTo("vendorCode", vendorCode);
        }
        final List<ReceivingLine> lines = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (final ProductPricing item : query.findAll()) {
            final ItemType type = ItemResultUtil.parseStockType(item);
            // Serial items are left out, and so are rows whose isFlagged is true; every other
            // stock type passes.
            if (type == ItemType.SERIAL || item.isFlagged()) {
                continue;
            }
            // The source captures the pricing row and its parsed type. The line gets null as its
            // second argument and a quantity of 1.
            lines.add(new ReceivingLine(new ReceivingLineSource() {
                @Override
                public long getItemId() {
                    return item.getItemId();
                }

                @Override
                public ItemType getItemType() {
                    return type;
                }

                @Override
                public String getItemCode() {
                    return item.getCode();
                }

                @Override
                public String getItemName() {
                    return item.getName();
                }

                @Override
                public String getItemDescription() {
                    return item.getDescription();
                }
            }, null, 1d));
            // The label is the code and the name, separated by two spaces.
            names.add(item.getCode() + "  " + item.getName());
        }
        // The Realm opened above is closed before the dialog is built; the labels are plain
        // strings by then.
        realm.close();
        // Every entry starts unticked. The change listener keeps this array in step with the list,
        // and Add reads it by index.
        final boolean[] checked = new boolean[lines.size()];
        return new AlertDialog.Builder(requireContext())
                .setMultiChoiceItems(names.toArray(new String[0]), checked, (dialog, which, isChecked) -> checked[which] = isChecked)
                .setPositiveButton(R.string.general_add, (dialog, which) -> {
                    // Ticked lines are collected in list order; with none ticked, the listener
                    // still gets an empty list.
                    List<ReceivingLine> selected = new ArrayList<>();
                    for (int i = 0; i < checked.length; i++) {
                        if (checked[i]) {
                            selected.add(lines.get(i));
                        }
                    }
                    // Without a listener, the choice is dropped.
                    if (listener != null) {
                        listener.onItemsSelected(selected);
                    }
                })
                .setNegativeButton(R.string.general_cancel, (dialog, which) -> {
                    if (listener != null) {
                        listener.cancel();
                    }
                })
                .create();
    }

    public interface ItemSelectionListener {
        void onItemsSelected(List<ReceivingLine> items);

        void cancel();
    }
}
