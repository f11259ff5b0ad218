/*
 * Shows one transfer-note line item, lets the user edit some of its fields, and hands the edited
 * item back to the screen that launched it. A caller uses launchEditor, which packs the note id,
 * the note status and the item's serialized form into the intent. onCreate rebuilds the item from
 * that string, binds every field, decides which fields are editable from the item type and the
 * note status, and then fills them. The options menu is inflated only when the screen was started
 * for a result and the note is OPEN or SAVED. Apply validates the quantity and returns the item
 * with RESULT_OK. Delete asks for confirmation and returns result code 1 with a removal message.
 * Both paths first write the form back into the same item object through readItemFromForm.
 */
package com.obtevia.xilnex.module.transfer.presentation.view.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.obtevia.xilnex.mobilityeraman.R;
import util.DateUtils;
import common.lib.util.DialogHelper;
import util.NumberFormatter;
import app.shared.util.StringResolver;
import app.core.inventory.stock.model.ItemType;
import app.framework.modules.feature.transfer.view.model.TransferNote;
import app.framework.modules.feature.transfer.view.model.TransferNoteItem;
import app.shared.feature.store.transfer.input.QuantityInputFilter;

import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.widget.SmartTextInputEditText;

public class TransferNoteItemEditActivity extends BaseActivity {

    private TextInputLayout itemCodeLayout;
    private SmartTextInputEditText itemCodeField;

    private TextInputLayout itemNameLayout;
    private SmartTextInputEditText itemNameField;

    private TextInputLayout qtyLayout;
    private SmartTextInputEditText qtyField;

    private TextInputLayout unitPriceLayout;
    private SmartTextInputEditText unitPriceField;

    /**
     * The only row container kept in a field, because onCreate hides it when the AllowCostView
     * setting is off.
     */
    private View unitCostView;
    private TextInputLayout unitCostLayout;
    private SmartTextInputEditText unitCostField;

    private TextInputLayout itemRemarkLayout;
    private SmartTextInputEditText itemRemarkField;

    private TextInputLayout itemIdLayout;
    private SmartTextInputEditText itemIdField;

    private TextInputLayout altLookupLayout;
    private SmartTextInputEditText altLookupField;

    private TextInputLayout stockTypeLayout;
    private SmartTextInputEditText stockTypeField;

    private TextInputLayout serialNoLayout;
    private SmartTextInputEditText serialNoField;

    private TextInputLayout altSerialNoLayout;
    private SmartTextInputEditText altSerialNoField;

    private TextInputLayout matrixBarcodeLayout;
    private SmartTextInputEditText matrixBarcodeField;

    private TextInputLayout matrixXLayout;
    private SmartTextInputEditText matrixXField;

    private TextInputLayout matrixYLayout;
    private SmartTextInputEditText matrixYField;

    private TextInputLayout batchNoLayout;
    private SmartTextInputEditText batchNoField;

    private TextInputLayout batchExpiryDateLayout;
    private SmartTextInputEditText batchExpiryDateField;

    private TextInputLayout packingLabelLayout;
    private SmartTextInputEditText packingLabelField;

    private TextInputLayout cartonLayout;
    private SmartTextInputEditText cartonField;

    /**
     * Intent extra key under which the delete path stores its removal message next to the returned
     * item; it is public so other classes can read that message from the result intent.
     */
    public static final String messageExtraKey = StringResolver.resolve("rn.mg.wn.de.im");

    /**
     * Rebuilt from the launch intent in onCreate and never replaced afterwards; readItemFromForm
     * mutates and returns this same instance.
     */
    private TransferNoteItem transferNoteItem;
    /**
     * Read from the launch intent and may be null if that extra is absent; it drives both the
     * read-only lock in onCreate and whether the menu is inflated.
     */
    private TransferNote.TransferNoteStatus status;

    /**
     * Decimal places are stored as doubles from settings and cast to int wherever used; the
     * default 0.0 means whole numbers only.
     */
    private double quantityDecimalPoints;
    private double priceDecimalPoints;


    /**
     * Launches this activity with the provided transfer note item, note related parameters and the specified request code.
     */
    public static void launchEditor(Activity hostActivity,
                                    long transferNoteId,
                                    int requestCode,
                                    TransferNote.TransferNoteStatus transferNoteStatus,
                                    TransferNoteItem transferNoteItem) {

        // Launch this activity with the provided transfer note item
        Intent launchIntent = new Intent(hostActivity, TransferNoteItemEditActivity.class);
        {
            // onCreate reads these same keys back; the item travels as a serialized string and is
            // rebuilt with TransferNoteItem.fromJson, so the editor works on the rebuilt object,
            // not the caller's instance.
            launchIntent.putExtra("transferNoteVo.extra.id", transferNoteId);
            launchIntent.putExtra("transferNoteVo.extra.status", transferNoteStatus);
            launchIntent.putExtra("transferNoteItemVo.extra", transferNoteItem.serialize());
        }

        // Starting for a result is what makes getCallingActivity non-null here; without it the
        // menu stays empty and the apply and delete branches do nothing.
        hostActivity.startActivityForResult(launchIntent, requestCode);
    }


    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The item is loaded only when extras exist and carry the serialized item string; status
        // is read inside the same check.
        Intent launchIntent = getIntent();
        Bundle extras = launchIntent.getExtras();

        // Use the item passed from the caller activity.
        if ((null != extras) && (null != extras.getString("transferNoteItemVo.extra"))) {

            // Stored as a Serializable extra and cast back. If that extra is missing, status stays
            // null, which matches none of the read-only statuses below and neither OPEN nor SAVED,
            // so fields stay editable but no menu is shown.
            status = (TransferNote.TransferNoteStatus) extras.get("transferNoteVo.extra.status");
            transferNoteItem = TransferNoteItem.fromJson(extras.getString("transferNoteItemVo.extra"));
        }


        // transferNoteItem is still null when extras or the item string are missing or fromJson
        // gives null; the screen then fails at startup instead of hitting a null item later.
        if (null == transferNoteItem) {
            throw new AssertionError("A valid (non-null) transfer note item object is required to be passed from the caller activity.");
        }

        // The layout must be set before any findViewById call, or every lookup below would return
        // null.
        setContentView(R.layout.com_obtevia_xilnex_module_transfer_activity_transfer_note_item_edit);

        // Initialize UI elements
        findViewById(R.id.vItemCodeView);
        // Each group below binds a layout and its field; the row container lookups are discarded,
        // except for the unit cost row at vUnitCostView.
        itemCodeLayout = findViewById(R.id.vItemCodeLayout);
        itemCodeField = findViewById(R.id.vItemCodeField);

        findViewById(R.id.vItemNameView);
        itemNameLayout = findViewById(R.id.vItemNameLayout);
        itemNameField = findViewById(R.id.vItemNameField);

        findViewById(R.id.vQtyView);
        qtyLayout = findViewById(R.id.vQtyLayout);
        qtyField = findViewById(R.id.vQtyField);

        findViewById(R.id.vUnitPriceView);
        unitPriceLayout = findViewById(R.id.vUnitPriceLayout);
        unitPriceField = findViewById(R.id.vUnitPriceField);

        unitCostView = findViewById(R.id.vUnitCostView);
        unitCostLayout = findViewById(R.id.vUnitCostLayout);
        unitCostField = findViewById(R.id.vUnitCostField);

        findViewById(R.id.vItemRemarkView);
        itemRemarkLayout = findViewById(R.id.vItemRemarkLayout);
        itemRemarkField = findViewById(R.id.vItemRemarkField);

        findViewById(R.id.vItemIdView);
        itemIdLayout = findViewById(R.id.vItemIdLayout);
        itemIdField = findViewById(R.id.vItemIdField);

        findViewById(R.id.vAltLookupView);
        altLookupLayout = findViewById(R.id.vAltLookupLayout);
        altLookupField = findViewById(R.id.vAltLookupField);

        findViewById(R.id.vStockTypeView);
        stockTypeLayout = findViewById(R.id.vStockTypeLayout);
        stockTypeField = findViewById(R.id.vStockTypeField);

        findViewById(R.id.vSerialNoView);
        serialNoLayout = findViewById(R.id.vSerialNoLayout);
        serialNoField = findViewById(R.id.vSerialNoField);

        findViewById(R.id.vAltSerialNoView);
        altSerialNoLayout = findViewById(R.id.vAltSerialNoLayout);
        altSerialNoField = findViewById(R.id.vAltSerialNoField);

        findViewById(R.id.vMatrixBarcodeView);
        matrixBarcodeLayout = findViewById(R.id.vMatrixBarcodeLayout);
        matrixBarcodeField = findViewById(R.id.vMatrixBarcodeField);

        findViewById(R.id.vMatrixXView);
        matrixXLayout = findViewById(R.id.vMatrixXLayout);
        matrixXField = findViewById(R.id.vMatrixXField);

        findViewById(R.id.vMatrixYView);
        matrixYLayout = findViewById(R.id.vMatrixYLayout);
        matrixYField = findViewById(R.id.vMatrixYField);

        findViewById(R.id.vBatchNoView);
        batchNoLayout = findViewById(R.id.vBatchNoLayout);
        batchNoField = findViewById(R.id.vBatchNoField);


        findViewById(R.id.vBatchExpiryDateView);
        batchExpiryDateLayout = findViewById(R.id.vBatchExpiryDateLayout);
        batchExpiryDateField = findViewById(R.id.vBatchExpiryDateField);

        findViewById(R.id.vPackingLabelView);
        packingLabelLayout = findViewById(R.id.vPackingLabelLayout);
        packingLabelField = findViewById(R.id.vPackingLabelField);

        findViewById(R.id.vCartonView);
        cartonLayout = findViewById(R.id.vCartonLayout);
        cartonField = findViewById(R.id.vCartonField);

        // getSupportActionBar is null when the theme has no action bar; the up arrow it enables is
        // handled in onOptionsItemSelected by finishing.
        if (null != getSupportActionBar()) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Invoke this to rebuild, update the menu options based upon the transfer note header status.
        invalidateOptionsMenu();

        // Check if current user has permission to view cost value.
        if(!getSettings().isEnabled("AllowCostView")) {
            // Only the row is hidden; the cost field is still filled and still read by
            // readItemFromForm, so the received cost goes back reformatted to the price decimal
            // places.
            unitCostView.setVisibility(View.GONE);
        }

        // Both counts feed the input filters and NumberFormatter below, so the prefilled text and
        // the typed text use the same precision.
        quantityDecimalPoints = getSettings().getDouble("transferNoteQuantityDecimalPoint", 0.0d);
        priceDecimalPoints = getSettings().getDouble("transferNotePriceDecimalPoint", 0.0d);

        // Quantity and carton use the quantity decimal places, while cost and price use the price
        // decimal places. The quantity filter gets null as its first argument where the other
        // three get 9.
        qtyField.setFilters(new InputFilter[]{new QuantityInputFilter(null, (int) quantityDecimalPoints)});
        unitCostField.setFilters(new InputFilter[]{new QuantityInputFilter(9, (int) priceDecimalPoints)});
        unitPriceField.setFilters(new InputFilter[]{new QuantityInputFilter(9, (int) priceDecimalPoints)});
        cartonField.setFilters(new InputFilter[]{new QuantityInputFilter(9, (int) quantityDecimalPoints)});

        // Remember the background view decorator, then apply it later when making the view editable.
        Drawable inputFieldBackground = itemCodeField.getBackground();

        // Disable these
        itemCodeLayout.setEnabled(false);
        // The background drawable must be captured before this first setBackgroundResource call
        // replaces it; disabled fields get a transparent background so they read as plain text.
        itemCodeField.setEnabled(false);
        itemCodeField.setBackgroundResource(android.R.color.transparent);

        itemNameLayout.setEnabled(false);
        itemNameField.setEnabled(false);
        itemNameField.setBackgroundResource(android.R.color.transparent);

        itemIdLayout.setEnabled(false);
        itemIdField.setEnabled(false);
        itemIdField.setBackgroundResource(android.R.color.transparent);

        altLookupLayout.setEnabled(false);
        altLookupField.setEnabled(false);
        altLookupField.setBackgroundResource(android.R.color.transparent);

        stockTypeLayout.setEnabled(false);
        stockTypeField.setEnabled(false);
        stockTypeField.setBackgroundResource(android.R.color.transparent);

        matrixXLayout.setEnabled(false);
        matrixXField.setEnabled(false);
        matrixXField.setBackgroundResource(android.R.color.transparent);

        matrixYLayout.setEnabled(false);
        matrixYField.setEnabled(false);
        matrixYField.setBackgroundResource(android.R.color.transparent);

        batchExpiryDateLayout.setEnabled(false);
        batchExpiryDateField.setEnabled(false);
        batchExpiryDateField.setBackgroundResource(android.R.color.transparent);

        // Enable these
        qtyLayout.setEnabled(true);
        // Editable fields get the captured original background back, so they look like normal
        // inputs.
        qtyField.setEnabled(true);
        qtyField.setBackground(inputFieldBackground);

        unitPriceLayout.setEnabled(true);
        unitPriceField.setEnabled(true);
        unitPriceField.setBackground(inputFieldBackground);

        unitCostLayout.setEnabled(true);
        unitCostField.setEnabled(true);
        unitCostField.setBackground(inputFieldBackground);

        itemRemarkLayout.setEnabled(true);
        itemRemarkField.setEnabled(true);
        itemRemarkField.setBackground(inputFieldBackground);


        // Serial number, alternate serial number, matrix barcode and batch number start read-only;
        // only the alternate serial number is reopened below, and only for serial items.
        serialNoLayout.setEnabled(false);
        serialNoField.setEnabled(false);
        serialNoField.setBackgroundResource(android.R.color.transparent);

        altSerialNoLayout.setEnabled(false);
        altSerialNoField.setEnabled(false);
        altSerialNoField.setBackgroundResource(android.R.color.transparent);

        matrixBarcodeLayout.setEnabled(false);
        matrixBarcodeField.setEnabled(false);
        matrixBarcodeField.setBackgroundResource(android.R.color.transparent);

        batchNoLayout.setEnabled(false);
        batchNoField.setEnabled(false);
        batchNoField.setBackgroundResource(android.R.color.transparent);

        batchExpiryDateLayout.setEnabled(false);
        batchExpiryDateField.setEnabled(false);
        batchExpiryDateField.setBackgroundResource(android.R.color.transparent);

        // Packing label and carton are editable by default, next to quantity, price, cost and
        // remark.
        packingLabelLayout.setEnabled(true);
        packingLabelField.setEnabled(true);
        packingLabelField.setBackground(inputFieldBackground);

        cartonLayout.setEnabled(true);
        cartonField.setEnabled(true);
        cartonField.setBackground(inputFieldBackground);


        // Quantity is not editable for serial items, disable the field if the item type is serial.
        if (ItemType.SERIAL == this.transferNoteItem.getItemType()) {

            // For a SERIAL item, quantity is locked at the value received from the caller and the
            // alternate serial number becomes editable instead.
            altSerialNoLayout.setEnabled(true);      // Alt Serial No, is the editable field
            altSerialNoField.setEnabled(true);
            altSerialNoField.setBackground(inputFieldBackground);

            qtyLayout.setEnabled(false);
            qtyField.setEnabled(false);
            qtyField.setBackgroundResource(android.R.color.transparent);
        }

        // This check runs after the item-type check, so it overrides it. For example, a SERIAL
        // item on a CONFIRMED note ends with its alternate serial number disabled again. Any other
        // status, including OPEN, SAVED and null, keeps the defaults set above.
        if ((TransferNote.TransferNoteStatus.CONFIRMED == status)
                || (TransferNote.TransferNoteStatus.CANCELLED == status)
            || (TransferNote.TransferNoteStatus.COMPLETED == status)
                || (TransferNote.TransferNoteStatus.SHIPPED == status)
                || (TransferNote.TransferNoteStatus.PARTIALLY_SHIPPED == status)
                || (TransferNote.TransferNoteStatus.RECEIVED == status)) {

            // From this point onward, disable elements that shouldn't be editable.
            qtyLayout.setEnabled(false);
            qtyField.setEnabled(false);
            qtyField.setBackgroundResource(android.R.color.transparent);

            unitPriceLayout.setEnabled(false);
            unitPriceField.setEnabled(false);
            unitPriceField.setBackgroundResource(android.R.color.transparent);

            unitCostLayout.setEnabled(false);
            unitCostField.setEnabled(false);
            unitCostField.setBackgroundResource(android.R.color.transparent);

            itemRemarkLayout.setEnabled(false);
            itemRemarkField.setEnabled(false);
            itemRemarkField.setBackgroundResource(android.R.color.transparent);

            serialNoLayout.setEnabled(false);
            serialNoField.setEnabled(false);
            serialNoField.setBackgroundResource(android.R.color.transparent);

            altSerialNoLayout.setEnabled(false);
            altSerialNoField.setEnabled(false);
            altSerialNoField.setBackgroundResource(android.R.color.transparent);

            matrixBarcodeLayout.setEnabled(false);
            matrixBarcodeField.setEnabled(false);
            matrixBarcodeField.setBackgroundResource(android.R.color.transparent);

            batchNoLayout.setEnabled(false);
            batchNoField.setEnabled(false);
            batchNoField.setBackgroundResource(android.R.color.transparent);

            packingLabelLayout.setEnabled(false);
            packingLabelField.setEnabled(false);
            packingLabelField.setBackgroundResource(android.R.color.transparent);

            cartonLayout.setEnabled(false);
            cartonField.setEnabled(false);
            cartonField.setBackgroundResource(android.R.color.transparent);
        }

        // Initialize the data to be displayed
        itemCodeField.setText(null);
        // Each text field is cleared first and filled only when the item value is non-empty, so
        // null and empty values both show as blank.
        if (!TextUtils.isEmpty(this.transferNoteItem.getItemCode())) {
            itemCodeField.setText(this.transferNoteItem.getItemCode());
        }

        itemNameField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getItemName())) {
            itemNameField.setText(this.transferNoteItem.getItemName());
        }

        // Numeric values are always written, even when zero, formatted with the same decimal
        // counts that were given to the input filters.
        qtyField.setText(NumberFormatter.format(transferNoteItem.getQuantity(), (int) quantityDecimalPoints));
        unitCostField.setText(NumberFormatter.format(transferNoteItem.getUnitCost(), (int) priceDecimalPoints));
        unitPriceField.setText(NumberFormatter.format(transferNoteItem.getUnitPrice(), (int) priceDecimalPoints));

        itemRemarkField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getRemark())) {
            itemRemarkField.setText(this.transferNoteItem.getRemark());
        }

        itemIdField.setText(null);
        // The item id is shown only when positive; zero or negative ids leave the field blank.
        if (this.transferNoteItem.getItemId() > 0L) {
            itemIdField.setText(String.valueOf(this.transferNoteItem.getItemId()));
        }

        altLookupField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getAltLookup())) {
            altLookupField.setText(this.transferNoteItem.getAltLookup());
        }

        // Defaults to the text of ItemType.UNKNOWN, so a null item type still shows a value rather
        // than a blank.
        stockTypeField.setText(ItemType.UNKNOWN.toString());
        if (null != this.transferNoteItem.getItemType()) {
            stockTypeField.setText(this.transferNoteItem.getItemType().toString());
        }

        serialNoField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getSerialNo())) {
            serialNoField.setText(this.transferNoteItem.getSerialNo());
        }

        altSerialNoField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getAltSerialNo())) {
            altSerialNoField.setText(this.transferNoteItem.getAltSerialNo());
        }

        matrixBarcodeField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getMatrixBarcode())) {
            matrixBarcodeField.setText(this.transferNoteItem.getMatrixBarcode());
        }

        matrixXField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getMatrixX())) {
            matrixXField.setText(this.transferNoteItem.getMatrixX());
        }

        matrixYField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getMatrixY())) {
            matrixYField.setText(this.transferNoteItem.getMatrixY());
        }

        batchNoField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getBatchNo())) {
            batchNoField.setText(this.transferNoteItem.getBatchNo());
        }

        batchExpiryDateField.setText(null);
        // The expiry date is formatted with DateUtils only when present; it is display-only and
        // readItemFromForm never writes it back.
        if (null != this.transferNoteItem.getBatchExpiryDate()) {
            batchExpiryDateField.setText(DateUtils.format(this.transferNoteItem.getBatchExpiryDate()));
        }

        packingLabelField.setText(null);
        if (!TextUtils.isEmpty(this.transferNoteItem.getPackingLabel())) {
            packingLabelField.setText(this.transferNoteItem.getPackingLabel());
        }

        // Carton uses the quantity decimal places, matching its input filter.
        cartonField.setText(NumberFormatter.format(transferNoteItem.getCarton(), (int) quantityDecimalPoints));
    }


    /**
     * Returns true even when nothing is inflated, so the menu is never vetoed but may be empty. It
     * runs after invalidateOptionsMenu in onCreate, by which point status has been read.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu only if the process is initiated via activity callback.
        if (null != getCallingActivity()) {

            // Allow option to delete item from transfer note, if status is 'Open' or 'Saved'
            if ((TransferNote.TransferNoteStatus.OPEN == status) ||
                    (TransferNote.TransferNoteStatus.SAVED == status))
            {
                MenuInflater menuInflater = getMenuInflater();
                menuInflater.inflate(R.menu.com_obtevia_xilnex_module_transfer_menu_activity_transfer_note_item_edit, menu);
            }

        }

        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Finishing without setResult leaves the default result RESULT_CANCELED, so the caller
        // gets no item back and keeps its own copy unchanged.
        if (android.R.id.home == item.getItemId()) {
            this.finish();
            return true;
        }
        else if (R.id.vActionDelete == item.getItemId()) {

            // Delete acts only when a caller awaits a result; otherwise the tap is consumed with
            // no effect.
            if (null != getCallingActivity()) {

                // The listener passed after the delete label runs the removal; the cancel label is
                // paired with a null listener, so cancelling just closes the dialog.
                DialogHelper.confirm(this,
                        null,
                        "Delete item from transfer note cart?", true,
                        getString(R.string.general_delete),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                String message;

                                // The identifier in the message depends on item type: MATRIX uses
                                // the matrix barcode, SERIAL uses the serial number, and anything
                                // else, including a null type, uses the item code. For example, a
                                // serial item named Phone with serial A1 gives "Item Phone(A1)
                                // removed.".
                                if (ItemType.MATRIX == readItemFromForm().getItemType()) {
                                    message = "Item " + readItemFromForm().getItemName() + "(" + readItemFromForm().getMatrixBarcode() + ") removed.";
                                } else if (ItemType.SERIAL == readItemFromForm().getItemType()) {
                                    message = "Item " + readItemFromForm().getItemName() + "(" + readItemFromForm().getSerialNo() + ") removed.";
                                } else {
                                    message = "Item " + readItemFromForm().getItemName() + "(" + readItemFromForm().getItemCode() + ") removed.";
                                }

                                Intent returnIntent = new Intent();
                                // The item is serialized after readItemFromForm copies the form
                                // into it, so the deleted item carries any unsaved edits. It goes
                                // under the same key used at launch.
                                returnIntent.putExtra("transferNoteItemVo.extra", readItemFromForm().serialize());
                                returnIntent.putExtra(messageExtraKey, message);
                                // Result code 1 equals Activity.RESULT_FIRST_USER, distinct from
                                // RESULT_OK (-1) and RESULT_CANCELED (0), which lets the caller
                                // tell a delete from an apply.
                                TransferNoteItemEditActivity.this.setResult(1, returnIntent);
                                TransferNoteItemEditActivity.this.finish();
                            }
                        },
                        getString(R.string.general_cancel),
                        null).show();
            }

            // The tap is consumed whether or not a caller exists or the dialog is confirmed.
            return true;
        }
        else if (R.id.vActionApply == item.getItemId()) {

            // Apply acts only when a caller awaits a result; if validateQuantity fails, the screen
            // stays open with the error shown on the quantity field.
            if (null != getCallingActivity()) {

                // Validates qty value
                if(validateQuantity()) {
                    // The returned item uses the same extra key as the launch intent, so the
                    // caller can decode both the same way.
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("transferNoteItemVo.extra", readItemFromForm().serialize());
                    setResult(RESULT_OK, returnIntent);
                    this.finish();
                }
            }

            return true;
        }

        // Everything else, return to super
        return super.onOptionsItemSelected(item);
    }

    /**
     * Writes the form into transferNoteItem and returns that same instance. Empty numeric fields
     * become 0. Only quantity, cost, price, serial number, alternate serial number, batch number, remark,
     * carton and packing label are copied. All other properties keep the values received from the caller.
     */
    private TransferNoteItem readItemFromForm() {

        // Each number starts at 0.0 and is parsed only when its field is non-empty; for example,
        // an empty carton field gives 0.0 and "2.5" gives 2.5.
        double txnItemQty = 0.0d;
        double txnItemUnitCost = 0.0d;
        double txnItemUnitPrice = 0.0d;
        double txnItemCarton = 0.0d;

        if (!TextUtils.isEmpty(qtyField.getText().toString())) {
            txnItemQty = Double.parseDouble(qtyField.getText().toString());
        }

        if (!TextUtils.isEmpty(unitCostField.getText().toString())) {
            txnItemUnitCost = Double.parseDouble(unitCostField.getText().toString());
        }

        if (!TextUtils.isEmpty(unitPriceField.getText().toString())) {
            txnItemUnitPrice = Double.parseDouble(unitPriceField.getText().toString());
        }

        if (!TextUtils.isEmpty(cartonField.getText().toString())) {
            txnItemCarton = Double.parseDouble(cartonField.getText().toString());
        }

        transferNoteItem.setQuantity(txnItemQty);
        transferNoteItem.setUnitCost(txnItemUnitCost);
        transferNoteItem.setUnitPrice(txnItemUnitPrice);
        // Text fields are copied even when blank, so a value that was null on arrival comes back
        // as an empty string. For example, a serial number of null becomes "".
        transferNoteItem.setSerialNo(serialNoField.getText().toString());
        transferNoteItem.setAltSerialNo(altSerialNoField.getText().toString());
        transferNoteItem.setBatchNo(batchNoField.getText().toString());
        transferNoteItem.setRemark(itemRemarkField.getText().toString());
        transferNoteItem.setCarton(txnItemCarton);
        transferNoteItem.setPackingLabel(packingLabelField.getText().toString());

        // Every call rewrites and returns the same shared instance, so each result reflects the
        // form as it is at that moment.
        return transferNoteItem;
    }

    /**
     * Checks only the quantity field and returns false after putting the error on it. A blank
     * field, including one made only of spaces, fails with "Please enter a value". Zero or a
     * negative number, such as "0", fails with "Must be greater than 0".
     */
    private boolean validateQuantity() {

        View focusView = null;

        if (TextUtils.isEmpty(qtyField.getText().toString().replace(" ", ""))) {
            qtyField.setError("Please enter a value");
            focusView = qtyField;
        } else if (Double.parseDouble(qtyField.getText().toString()) <= 0) {
            qtyField.setError("Must be greater than 0");
            focusView = qtyField;
        } else {
            // On success the error display on the quantity layout is switched off.
            qtyLayout.setErrorEnabled(false);
        }

        if (focusView != null) {
            // Focus moves to the quantity field so the error is visible, and returning false keeps
            // the activity open.
            focusView.requestFocus();
            return false;
        }

        return true;
    }
}
