/*
 * Shows a form dialog for one receiving line, with a serial field for serial items, batch and
 * expiry fields for flagged lines, and a quantity field for every line. newInstance puts the line
 * as JSON, the quantity limit and the shelf flag into the arguments; onCreateDialog rebuilds the
 * line from them and wires the Add button to submitAction. submit parses and range-checks the
 * entry, builds a new line carrying the typed batch, expiry, serial and quantity, runs the item
 * validator and then the storage callback, and hands the line to the submit listener. A failed
 * check leaves the dialog open, and resubmit reruns the same steps on the fields as they stand.
 */
package app.inventory.entry;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;

import app.core.inventory.stock.model.ItemType;
import com.obtevia.xilnex.mobilityeraman.R;
import common.core.feature.item.model.Item;
import model.Batch;
import model.Product;
import model.ReceivingLine;
import model.ReceivingLineSource;
import model.Recipe;
import model.Storage;
import util.DateUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Asks for what a line needs beyond its quantity: the serial number of a serial item, the batch
 * number and expiry date of a batch item. The validators set on it decide whether the entry is
 * taken; the submit listener gets the completed line.
 */
public class ItemEntryFragment extends DialogFragment {

    /**
     * Argument keys under which newInstance stores the line, the quantity limit and the shelf
     * flag; onCreateDialog and submit read them back by the same keys.
     */
    private static final String ARG_LINE = "ars.im.io";
    private static final String ARG_LIMIT = "ars.qty.mx.ve";
    private static final String ARG_SHELF = "ars.sf.ed";

    /**
     * The copy of the line rebuilt from the arguments in onCreateDialog; submit builds the entered
     * line from it.
     */
    private ReceivingLine line;
    /**
     * Created in onCreateDialog, so showError works only after the dialog has been built.
     */
    private TextView errorView;
    private SerialValidator serialValidator;
    private BatchValidator batchValidator;
    private StorageCallback storageCallback;
    private ItemValidator itemValidator;
    private ItemSubmitListener submitListener;
    /**
     * Set in onCreateDialog and shared by the Add button and resubmit, so both run submit on the
     * live field values.
     */
    private Runnable submitAction;

    /**
     * The line travels as JSON in the arguments so the fragment can rebuild it after being
     * recreated; the spec's limit and shelf flag go in beside it.
     */
    public static ItemEntryFragment newInstance(ShelfFilterSpec spec, ReceivingLine line) {
        ItemEntryFragment fragment = new ItemEntryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LINE, new Gson().toJson(line));
        args.putDouble(ARG_LIMIT, spec.quantityLimit);
        args.putBoolean(ARG_SHELF, spec.shelfEnabled);
        fragment.setArguments(args);
        return fragment;
    }

    public void setSerialValidator(SerialValidator serialValidator) {
        this.serialValidator = serialValidator;
    }

    public void setBatchValidator(BatchValidator batchValidator) {
        this.batchValidator = batchValidator;
    }

    public void setStorageCallback(StorageCallback storageCallback) {
        this.storageCallback = storageCallback;
    }

    public void setItemValidator(ItemValidator itemValidator) {
        this.itemValidator = itemValidator;
    }

    public void setSubmitListener(ItemSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    /**
     * Called by submit when a check fails, and open to validators, which receive this fragment, to
     * show their own reasons in the dialog.
     */
    public void showError(String message) {
        errorView.setText(message);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Gson builds a fresh object from the JSON, so the dialog reads its own line rather than
        // the object the caller passed in.
        line = new Gson().fromJson(requireArguments().getString(ARG_LINE), ReceivingLine.class);
        LinearLayout form = new LinearLayout(requireContext());
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(48, 16, 48, 0);
        // A hidden field is still created but never added to the form, so it stays empty and
        // submit gets an empty string for it: a non-serial line gives an empty serial, an
        // unflagged line an empty batch and a null expiry.
        final EditText serialInput = field(form, R.string.com_obtevia_xilnex_module_receiving_serialNo, InputType.TYPE_CLASS_TEXT,
                line.getItemType() == ItemType.SERIAL);
        final EditText batchInput = field(form, R.string.com_obtevia_xilnex_module_receiving_batchNo, InputType.TYPE_CLASS_TEXT,
                line.isFlagged());
        final EditText expiryInput = field(form, R.string.com_obtevia_xilnex_module_receiving_expiryDate, InputType.TYPE_CLASS_DATETIME,
                line.isFlagged());
        final EditText quantityInput = field(form, R.string.com_obtevia_xilnex_module_receiving_quantity,
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, true);
        // Prefills only the whole part of the line's quantity: 2.75 shows as 2, since the cast to
        // long drops the fraction.
        quantityInput.setText(String.valueOf((long) line.getQuantity()));
        errorView = new TextView(requireContext());
        form.addView(errorView);

        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(line.getItemCode() + "  " + line.getItemName())
                .setView(form)
                .setPositiveButton(R.string.general_add, null)
                .setNegativeButton(R.string.general_cancel, null)
                .create();
        // The dialog stays open until the entry is taken.
        submitAction = () -> {
            // text() trims every field first, so a quantity typed as " 3 " counts as 3 and a batch
            // of only spaces becomes empty.
            if (submit(text(serialInput), text(batchInput), text(expiryInput), text(quantityInput))) {
                dismiss();
            }
        };
        // The positive button exists only once the dialog is shown; replacing its click listener
        // there takes the place of AlertDialog's automatic dismiss, so only a successful submit
        // closes the form.
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> submitAction.run()));
        return dialog;
    }

    /**
     * Submits the entry as it stands again, e.g. once the warning it raised is accepted.
     */
    public void resubmit() {
        // Runs the same path as the Add button, including dismissal on success; submitAction
        // exists only after onCreateDialog has run.
        submitAction.run();
    }

    private boolean submit(String serialNumber, String batchNo, String expiry, String quantity) {
        Date expiryDate = null;
        // An empty expiry is allowed and leaves the date null; only text DateUtils cannot parse
        // stops the submit, with the hint to pick an expiry.
        if (!TextUtils.isEmpty(expiry)) {
            try {
                expiryDate = DateUtils.parse(expiry);
            } catch (ParseException e) {
                showError(getString(R.string.com_obtevia_xilnex_module_receiving_hint_pleaseSelectBatchExpiryDate));
                return false;
            }
        }
        double qty;
        try {
            // Empty or unparsable quantity becomes 0, so it falls to the zero-quantity error below
            // instead of throwing.
            qty = TextUtils.isEmpty(quantity) ? 0 : Double.parseDouble(quantity);
        } catch (NumberFormatException e) {
            qty = 0;
        }
        // Zero and negatives are both refused, e.g. 0 or -1.
        if (qty <= 0) {
            showError(getString(R.string.com_obtevia_xilnex_module_receiving_editor_zeroQty_msg));
            return false;
        }
        // A limit of 0, the builder's default, means no cap; with a limit of 10 an entry of 12 is
        // refused and the message shows 10.0, as String.valueOf formats the double.
        double limit = requireArguments().getDouble(ARG_LIMIT);
        if (limit > 0 && qty > limit) {
            showError(getString(R.string.com_obtevia_xilnex_item_qtyExceedLimit, String.valueOf(limit)));
            return false;
        }
        final String enteredBatchNo = batchNo;
        final Date enteredExpiry = expiryDate;
        // The new line takes the original line, a source reporting the typed batch and parsed
        // expiry, and the parsed quantity; the final locals let the anonymous class read them.
        ReceivingLine entered = new ReceivingLine(line, new ReceivingLineSource() {
            @Override
            public String getBatchNo() {
                return enteredBatchNo;
            }

            @Override
            public Date getExpiryDate() {
                return enteredExpiry;
            }
        }, qty);
        entered.setSerialNumber(serialNumber);
        // The typed serial also serves as the Batch handed to the item validator, since the lambda
        // returns it.
        Batch batch = () -> serialNumber;
        // The shelf flag defaults to true when the argument is missing; when it is off, the
        // validator and storage callback get a null storage.
        Storage storage = requireArguments().getBoolean(ARG_SHELF, true) ? line.getStorage() : null;
        // The entered line is passed both as the Item and as the Recipe; the item validator runs
        // before the storage callback, and either one returning false ends the submit without
        // reaching the listener.
        if (itemValidator != null && !itemValidator.validateItem(this, entered,
                new Product(entered.getItemCode(), entered.getItemName()), batch, entered, storage, qty)) {
            return false;
        }
        if (storageCallback != null && !storageCallback.validateStorage(this, entered, storage)) {
            return false;
        }
        // With no listener set the entry is still accepted and the dialog closes.
        if (submitListener != null) {
            submitListener.onSubmit(entered, getArguments());
        }
        return true;
    }

    /**
     * Always returns a usable EditText so the caller can read it, but adds it to the form only
     * when shown is true.
     */
    private EditText field(LinearLayout form, int hint, int inputType, boolean shown) {
        EditText input = new EditText(requireContext());
        input.setHint(hint);
        input.setInputType(inputType);
        if (shown) {
            form.addView(input);
        }
        return input;
    }

    private static String text(EditText input) {
        return input.getText().toString().trim();
    }

    /**
     * Which storage shelves the entry offers; the receiving entry offers any.
     */
    public static class ShelfFilterSpec {
        /**
         * Filled only by Builder.build; newInstance copies both into the arguments.
         */
        private double quantityLimit;
        private boolean shelfEnabled;

        public static class Builder {
            /**
             * Defaults keep the shelf and set a limit of 0, which submit treats as no cap.
             */
            private boolean shelfEnabled = true;
            private double quantityLimit;

            /**
             * Whether the entry keeps the line's shelf; off, it is counted without one.
             */
            public void setShelfEnabled(boolean shelfEnabled) {
                this.shelfEnabled = shelfEnabled;
            }

            /**
             * The most one entry may count; 0 sets no limit.
             */
            public void setQuantityLimit(double quantityLimit) {
                this.quantityLimit = quantityLimit;
            }

            public ShelfFilterSpec build() {
                ShelfFilterSpec spec = new ShelfFilterSpec();
                spec.quantityLimit = quantityLimit;
                spec.shelfEnabled = shelfEnabled;
                return spec;
            }
        }
    }

    public interface StorageCallback {
        boolean validateStorage(ItemEntryFragment itemEntryFragment, Item item, Storage storage);
    }

    public interface SerialValidator {
        boolean validateSerial(ItemEntryFragment itemEntryFragment, Item item, Batch batch);
    }

    public interface BatchValidator {
        boolean validateBatch(ItemEntryFragment itemEntryFragment, Item item, Recipe recipe);
    }

    public interface ItemValidator {
        boolean validateItem(ItemEntryFragment itemEntryFragment, Item item, Product product, Batch batch, Recipe recipe,
                             Storage sourceStorage, double updateQuantity);
    }

    public interface ItemSubmitListener {
        void onSubmit(ReceivingLine item, Bundle args);
    }
}
