/*
 * Shows an entry dialog for one serial or batch-tracked item, with its fields preset from
 * package-level values that ItemAddHandler writes before the dialog is shown. Add reads the fields
 * into a serial entry, a batch entry and a count, and rejects a count of zero or less. It then
 * asks the item validator, and only when the validator agrees does the add listener get the new
 * line and the dialog close. After a recreation only the item, looked up again by id, and the
 * shelf come back from the saved state.
 */
package com.corelib.retail.module.item.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.Date;

/**
 * The entry dialog of an item counted with a serial number (one unit) or with a batch code and
 * expiry date (yyyy-MM-dd) and a quantity, on a shelf. Add runs the host's validator; a line it
 * accepts goes to the add listener and closes the dialog, else the dialog shows the error and
 * stays.
 */
public class ItemEntryFragment extends DialogFragment {
    /**
     * Written by ItemAddHandler before the dialog is shown; onCreateDialog reads all five of these
     * fields.
     */
    ItemResult item;
    String serialNumber;
    String batchCode;
    Storage storage;
    /**
     * Shown as the double's own text, so the handler's default of 1 appears as "1.0".
     */
    double quantity;
    private StorageCallback storageCallback;
    private SerialValidator serialValidator;
    private BatchValidator batchValidator;
    private ItemValidator itemValidator;
    private ItemAddListener itemAddListener;
    private DialogInterface.OnDismissListener dismissListener;
    /**
     * Bound in onCreateDialog, so showError and resetEntry need the dialog to have been created
     * first.
     */
    private TextView vError;

    /**
     * How the dialog treats the shelf; one setting for every item.
     */
    public static class ShelfFilter {
        public static class Builder {
            public ShelfFilter build() {
                return new ShelfFilter();
            }
        }
    }

    public interface StorageCallback {
        boolean onStorageSelected(ItemEntryFragment source, Item item, Storage storage);
    }

    public interface SerialValidator {
        boolean validateSerial(ItemEntryFragment source, Item item, Batch serial);
    }

    public interface BatchValidator {
        boolean validateBatch(ItemEntryFragment source, Item item, Recipe batch);
    }

    public interface ItemValidator {
        boolean validateItem(ItemEntryFragment source, Item item, Variant variant, Batch serial, Recipe batch, Storage storage, double quantity);
    }

    public interface ItemAddListener {
        void onItemAdd(ReceivingLine line, Bundle other);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Recreated by the system: the item and the shelf come back from the saved state; the
        // fields' typed texts restore themselves.
        if (savedInstanceState != null) {
            item = new DataManager(SettingsProvider.getInstance().getSettings()).findItem(savedInstanceState.getLong("item"));
            storage = new Gson().fromJson(savedInstanceState.getString("storage"), StorageLocation.class);
        }
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_item_entry, null);
        // Serial items hide the quantity field and always count one. Batch fields show only for
        // batch-tracked items, and an item can show both serial and batch fields.
        boolean serial = item.getStockType() == ItemType.SERIAL;
        EditText vSerialNumber = view.findViewById(R.id.vSerialNumber);
        EditText vBatchNumber = view.findViewById(R.id.vBatchNumber);
        EditText vExpiryDate = view.findViewById(R.id.vExpiryDate);
        EditText vQuantity = view.findViewById(R.id.vQuantity);
        ShelfInputView vShelf = view.findViewById(R.id.vShelfInputView);
        vError = view.findViewById(R.id.vError);
        vSerialNumber.setVisibility(serial ? View.VISIBLE : View.GONE);
        vQuantity.setVisibility(serial ? View.GONE : View.VISIBLE);
        vBatchNumber.setVisibility(item.isBatchTracked() ? View.VISIBLE : View.GONE);
        vExpiryDate.setVisibility(item.isBatchTracked() ? View.VISIBLE : View.GONE);
        vSerialNumber.setText(serialNumber);
        vBatchNumber.setText(batchCode);
        vQuantity.setText(String.valueOf(quantity));
        vShelf.setStorage(storage);
        AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                .setTitle(item.getDisplayName())
                .setView(view)
                .setPositiveButton(R.string.general_add, null)
                .setNegativeButton(R.string.general_cancel, null)
                .create();
        // Add gets its click handler once the dialog shows, replacing the default one that would
        // close it, so a rejected entry keeps the dialog open with its error.
        dialog.setOnShowListener(d -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // An empty serial field gives a null serial. A batch-tracked item always gets a batch
            // entry, with a null expiry when the date does not parse.
            Batch serialEntry = !serial ? null : entered(vSerialNumber);
            Recipe batchEntry = !item.isBatchTracked() ? null : entered(vBatchNumber, vExpiryDate);
            double count = serial ? 1 : parse(vQuantity);
            // Text that does not parse becomes 0, so it shows the same quantity error as a zero or
            // negative entry.
            if (count <= 0) {
                showError(getString(R.string.itemEntry_quantityRequired));
            } else if (itemValidator.validateItem(this, item, null, serialEntry, batchEntry, vShelf.getStorage(), count)) {
                itemAddListener.onItemAdd(new ReceivingLine(item, serialEntry, null, batchEntry, vShelf.getStorage(), count), null);
                dismiss();
            }
        }));
        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the item id and the shelf are saved. The shelf is read from the view so that one
        // picked by the user survives, and reading it needs the dialog to exist.
        outState.putLong("item", item.getItemId());
        Storage shelf = ((ShelfInputView) requireDialog().findViewById(R.id.vShelfInputView)).getStorage();
        // Stored as a StorageLocation with only id, code and name, which is the class it is read
        // back as.
        outState.putString("storage", shelf == null ? null : new Gson().toJson(new StorageLocation(shelf.getId(), shelf.getCode(), shelf.getName())));
    }

    /**
     * Wraps the typed serial in a batch that reports no batch number; empty text gives null.
     */
    private static Batch entered(EditText vSerialNumber) {
        String text = vSerialNumber.getText().toString().trim();
        return TextUtils.isEmpty(text) ? null : new Batch() {
            @Override
            public String getSerialNumber() {
                return text;
            }

            @Override
            public String getBatchNumber() {
                return null;
            }
        };
    }

    /**
     * Always returns a batch, even for an empty code. An expiry that DateUtils cannot parse
     * becomes null rather than failing the entry.
     */
    private static Recipe entered(EditText vBatchNumber, EditText vExpiryDate) {
        String code = vBatchNumber.getText().toString().trim();
        Date expiry;
        try {
            expiry = DateUtils.parse(vExpiryDate.getText().toString().trim());
        } catch (ParseException e) {
            expiry = null;
        }
        Date expiryDate = expiry;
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
     * Any text that is not a decimal number counts as 0.
     */
    private static double parse(EditText vQuantity) {
        try {
            return Double.parseDouble(vQuantity.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Shows the message in the dialog's own error line, and the dialog stays open.
     */
    public void showError(String message) {
        vError.setText(message);
        vError.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the error, so the entry can be added again.
     */
    public void resetEntry() {
        vError.setText(null);
        vError.setVisibility(View.GONE);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Passes every close, whether by Add, Cancel or back, on to the host.
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    public void setStorageCallback(StorageCallback storageCallback) {
        this.storageCallback = storageCallback;
    }

    public void setSerialValidator(SerialValidator serialValidator) {
        this.serialValidator = serialValidator;
    }

    public void setBatchValidator(BatchValidator batchValidator) {
        this.batchValidator = batchValidator;
    }

    public void setItemValidator(ItemValidator itemValidator) {
        this.itemValidator = itemValidator;
    }

    public void setItemAddListener(ItemAddListener itemAddListener) {
        this.itemAddListener = itemAddListener;
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
