/*
 * Shows an edit dialog for one stock take line, built either from a counted line or from an item
 * and a shelf. The factories write their values straight into the instance, and after the system
 * recreates the dialog those values are read back from the saved state as Gson JSON. The catalogue
 * entry for the item id decides which fields show: a serial number for serial items (quantity
 * fixed at one), batch and expiry for batch-tracked items, and the shelf when the options allow
 * it. Apply runs submitSelection, which checks the quantity and asks the item add listener. It
 * then hands the line to the action listener, either as a new line or as a replacement.
 */
package com.core.retail.module.stocktake.ui.segment.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.Variant;
import app.core.settings.SettingsProvider;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import com.core.retail.module.item.StorageLocation;
import com.google.gson.Gson;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ShelfInputView;
import common.core.feature.item.model.Item;
import model.Batch;
import model.ReceivingLine;
import model.Recipe;
import model.Storage;
import util.DateUtils;

import java.text.ParseException;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The quantity editor of the segment screen: one item (new, or a counted line to edit or delete)
 * with its quantity, shelf and, as the item needs, its serial number or batch and expiry. Add
 * runs the host's checks; a line that passes goes to the action listener.
 */
public class ItemPickerFragment extends DialogFragment {
    /**
     * Set by a factory or by the saved-state restore, and it must be present before onCreateDialog
     * reads storageEnabled from it.
     */
    private InputOptions options;
    /**
     * Uid of the counted line being edited, or null for a new line. When null, Delete is hidden
     * and Apply confirms a new line instead of replacing one.
     */
    private String uid;
    /**
     * The counted line that the fields start from; null when the dialog was built from an item.
     */
    private ReceivingLine line;
    private long itemId;
    private Storage storage;
    /**
     * Looked up from the catalogue by itemId each time the dialog is created.
     */
    private ItemResult item;
    private StorageListener storageListener;
    private SerialListener serialListener;
    private BatchListener batchListener;
    private ItemAddListener itemAddListener;
    private ActionListener actionListener;
    private DialogInterface.OnDismissListener dismissListener;
    private EditText vSerialNumber;
    private EditText vBatchNumber;
    private EditText vExpiryDate;
    private EditText vQuantity;
    private ShelfInputView vShelf;

    /**
     * How the editor looks: decimals, the largest quantity, the storage mode and whether the
     * shelf and costs show.
     */
    public static class InputOptions {
        private int quantityDecimals;
        /**
         * Zero or less means no cap, because submitSelection only checks the cap when it is above
         * zero.
         */
        private double maxQuantity;
        private boolean storageEnabled = true;

        public static class InputConfig {
            private final InputOptions options = new InputOptions();

            public void setPriceDecimals(int priceDecimals) {
            }

            public void setQuantityDecimals(int quantityDecimals) {
                options.quantityDecimals = quantityDecimals;
            }

            public void setMaxQuantity(double maxQuantity) {
                options.maxQuantity = maxQuantity;
            }

            public void setStorageMode(int storageMode) {
            }

            public void setCostVisible(boolean costVisible) {
            }

            public void setStorageEnabled(boolean storageEnabled) {
                options.storageEnabled = storageEnabled;
            }

            /**
             * Copies the three kept values into a fresh object, so changing the config after build
             * leaves dialogs already built unaffected.
             */
            public InputOptions build() {
                InputOptions copy = new InputOptions();
                copy.quantityDecimals = options.quantityDecimals;
                copy.maxQuantity = options.maxQuantity;
                copy.storageEnabled = options.storageEnabled;
                return copy;
            }
        }
    }

    public interface StorageListener {
        boolean validateStorage(ItemPickerFragment sender, Item item, Storage storage);
    }

    public interface SerialListener {
        boolean validateSerial(ItemPickerFragment sender, Item item, Batch batch);
    }

    public interface BatchListener {
        boolean validateBatch(ItemPickerFragment sender, Item item, Recipe recipe);
    }

    public interface ItemAddListener {
        boolean validateItem(String uid, ItemPickerFragment sender, Item item, Variant product, Batch batch, Recipe recipe, Storage storage, double qty);
    }

    public interface ActionListener {
        void onItemsConfirmed(List<ReceivingLine> items);

        void onItemRemoved(String itemUid);

        void onItemUpdated(ReceivingLine line, Double currentQty);

        void onItemReplaced(String oldItemUid, ReceivingLine newLine, Double currentQty);
    }

    /**
     * The editor for a line: a new one when uid is null, else the counted line with that uid.
     */
    public static ItemPickerFragment newInstanceForLine(InputOptions options, String uid, ReceivingLine line, Double currentQty) {
        ItemPickerFragment fragment = new ItemPickerFragment();
        fragment.options = options;
        fragment.uid = uid;
        fragment.line = line;
        // Only the item id and the shelf are taken here; the rest of the line is read when the
        // dialog fills its fields.
        fragment.itemId = line.getItemId();
        fragment.storage = line.getStorage();
        return fragment;
    }

    /**
     * The editor for a new line of the item, on the shelf given.
     */
    public static ItemPickerFragment newInstanceForItem(InputOptions options, long itemId, Storage storage) {
        ItemPickerFragment fragment = new ItemPickerFragment();
        fragment.options = options;
        fragment.itemId = itemId;
        fragment.storage = storage;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system: what the factory set comes back from the saved state.
        if (savedInstanceState != null) {
            // Each value was saved as Gson JSON in onSaveInstanceState. The shelf is read as
            // StorageLocation because that concrete class is what was written.
            options = new Gson().fromJson(savedInstanceState.getString("options"), InputOptions.class);
            uid = savedInstanceState.getString("uid");
            line = new Gson().fromJson(savedInstanceState.getString("line"), ReceivingLine.class);
            itemId = savedInstanceState.getLong("itemId");
            storage = new Gson().fromJson(savedInstanceState.getString("storage"), StorageLocation.class);
        }
        DataManager catalogue = new DataManager(SettingsProvider.getInstance().getSettings());
        // The item object itself is not saved, so it is found again by id on every creation.
        item = catalogue.findItem(itemId);
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_item_entry, null);
        boolean serial = item.getStockType() == ItemType.SERIAL;
        vSerialNumber = view.findViewById(R.id.vSerialNumber);
        vBatchNumber = view.findViewById(R.id.vBatchNumber);
        vExpiryDate = view.findViewById(R.id.vExpiryDate);
        vQuantity = view.findViewById(R.id.vQuantity);
        vShelf = view.findViewById(R.id.vShelfInputView);
        vSerialNumber.setVisibility(serial ? View.VISIBLE : View.GONE);
        vQuantity.setVisibility(serial ? View.GONE : View.VISIBLE);
        vBatchNumber.setVisibility(item.isBatchTracked() ? View.VISIBLE : View.GONE);
        vExpiryDate.setVisibility(item.isBatchTracked() ? View.VISIBLE : View.GONE);
        // A hidden shelf view still holds the starting shelf, so submitSelection passes that shelf
        // on.
        vShelf.setVisibility(options.storageEnabled ? View.VISIBLE : View.GONE);
        vShelf.setStorage(storage);
        // Editing starts from the counted line's values, while a new line starts at quantity 1.
        if (line != null) {
            vSerialNumber.setText(line.getSerialNumber());
            vBatchNumber.setText(line.getBatchNumber());
            vExpiryDate.setText(DateUtils.format(line.getBatchExpiry()));
            vQuantity.setText(String.valueOf(line.getQuantity()));
        } else {
            vQuantity.setText("1");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(item.getDisplayName())
                .setView(view)
                .setPositiveButton(R.string.general_apply, null)
                .setNegativeButton(R.string.general_cancel, null);
        // Delete appears only when editing an existing line and reports that line's uid, after
        // which the dialog closes as usual.
        if (uid != null) {
            builder.setNeutralButton(R.string.general_delete, (dialog, which) -> actionListener.onItemRemoved(uid));
        }
        AlertDialog dialog = builder.create();
        // Apply gets a null listener in the builder and its real handler here, once the dialog
        // shows. This replaces the default close on click, so a failed check keeps the dialog
        // open.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> submitSelection()));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The shelf is read from the view so that a shelf picked by the user survives recreation.
        // It is written as a StorageLocation holding only id, code and name.
        Storage shelf = vShelf.getStorage();
        outState.putString("options", new Gson().toJson(options));
        outState.putString("uid", uid);
        outState.putString("line", new Gson().toJson(line));
        outState.putLong("itemId", itemId);
        outState.putString("storage", shelf == null ? null : new Gson().toJson(new StorageLocation(shelf.getId(), shelf.getCode(), shelf.getName())));
    }

    /**
     * Checks the entry with the host and hands the line on; the editor stays open when a check
     * fails.
     */
    public void submitSelection() {
        boolean serial = item.getStockType() == ItemType.SERIAL;
        final String serialNumber = vSerialNumber.getText().toString().trim();
        // A serial item with a typed serial number gets a batch that reports only that serial. An
        // empty field or a non-serial item passes null.
        Batch batch = !serial || TextUtils.isEmpty(serialNumber) ? null : new Batch() {
            @Override
            public String getSerialNumber() {
                return serialNumber;
            }

            @Override
            public String getBatchNumber() {
                return null;
            }
        };
        // A batch-tracked item always gets a recipe, even with an empty code, and an expiry that
        // does not parse becomes null.
        Recipe recipe = item.isBatchTracked() ? enteredBatch() : null;
        // Serial items always count as one. Text that does not parse becomes 0, which then fails
        // the check below.
        double quantity = serial ? 1 : parse(vQuantity.getText().toString());
        // The quantity must be above zero and, only when maxQuantity is above zero, at most that
        // cap. With a cap of 5, 7 fails and 5 passes; with a cap of 0, any positive amount passes.
        // On failure the field shows the error and the dialog stays open.
        if (quantity <= 0 || options.maxQuantity > 0 && quantity > options.maxQuantity) {
            vQuantity.setError(getString(R.string.itemEntry_quantityRequired));
            return;
        }
        // The variant is the item itself when it is one, otherwise null.
        Variant variant = item instanceof Variant ? (Variant) item : null;
        Storage shelf = vShelf.getStorage();
        // An unset add listener lets every entry through. A false answer returns without
        // dismissing and leaves any message to the listener.
        if (itemAddListener != null && !itemAddListener.validateItem(uid, this, item, variant, batch, recipe, shelf, quantity)) {
            return;
        }
        ReceivingLine entered = new ReceivingLine(item, batch, variant, recipe, shelf, quantity);
        // A new line is confirmed as a one-element list. An edited line replaces the old uid and
        // passes the old quantity, or null when no line was given. The action listener has no null
        // check, so it must be set before Apply or Delete is pressed.
        if (uid == null) {
            actionListener.onItemsConfirmed(Collections.singletonList(entered));
        } else {
            actionListener.onItemReplaced(uid, entered, line == null ? null : line.getQuantity());
        }
        // Dismissing also reaches the dismiss listener through onDismiss.
        dismiss();
    }

    private Recipe enteredBatch() {
        final String code = vBatchNumber.getText().toString().trim();
        Date expiry;
        try {
            expiry = DateUtils.parse(vExpiryDate.getText().toString().trim());
        } catch (ParseException e) {
            expiry = null;
        }
        final Date expiryDate = expiry;
        return new Recipe() {
            @Override
            public String getBatchCode() {
                return code;
            }

            @Override
            public Date getExpiry() {
                return expiryDate;
            }
        };
    }

    /**
     * Trims and parses a decimal, turning any unreadable text into 0.
     */
    private static double parse(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Forwarding lets the host learn of every close, whether by Apply, Delete, Cancel or back.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void setStorageListener(StorageListener storageListener) {
        this.storageListener = storageListener;
    }

    public void setSerialListener(SerialListener serialListener) {
        this.serialListener = serialListener;
    }

    public void setBatchListener(BatchListener batchListener) {
        this.batchListener = batchListener;
    }

    public void setItemAddListener(ItemAddListener itemAddListener) {
        this.itemAddListener = itemAddListener;
    }

    public void setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
