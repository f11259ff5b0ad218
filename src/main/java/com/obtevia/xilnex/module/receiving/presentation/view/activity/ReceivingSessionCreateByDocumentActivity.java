/*
 * Screen that builds a receiving session from purchase orders, a transfer note, a queue number's
 * purchase orders, or no document for direct receive, depending on the type passed to start.
 * onCreate sets up the inputs and a DocumentAdapter for that type. Add and Search fetch documents
 * through the services, validate them and put them in the adapter, and the error callback classes
 * handle network failures and offer Retry. Create turns the selected documents into a saved
 * ReceivingSession and returns its UID as the "rid" extra. All fetches share one progress dialog,
 * which is reused by showProgress and closed on every response or error path.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.network.EventBus;
import app.inventory.api.PurchaseOrderService;
import app.inventory.api.QueueNumberService;
import app.inventory.api.TransferNoteService;
import app.inventory.model.PurchaseOrder;
import app.inventory.model.PurchaseOrderItem;
import app.inventory.model.QueueEntry;
import app.inventory.model.QueueInfo;
import app.inventory.model.ShipmentBatch;
import app.inventory.model.ShipmentItem;
import app.inventory.model.TransferNote;
import app.core.result.AddItemResult;
import app.core.module.common.ui.InputFeedback;
import app.core.inventory.stock.model.ItemType;
import model.ReceivingLineSource;
import com.obtevia.xilnex.mobilityeraman.R;
import app.core.module.feature.receiving.data.mapper.PurchaseOrderMapper;
import app.core.module.feature.receiving.data.mapper.TransferNoteMapper;
import app.core.module.feature.receiving.presentation.model.PurchaseOrderDocument;
import app.core.module.feature.receiving.presentation.model.PurchaseOrderLine;
import app.core.module.feature.receiving.presentation.model.TransferNoteBatch;
import app.core.module.feature.receiving.presentation.model.TransferNoteDocument;
import app.core.module.feature.receiving.presentation.model.TransferNoteItem;
import app.core.module.feature.receiving.presentation.model.TransferNotePrice;
import app.core.module.feature.receiving.presentation.view.adapter.DocumentAdapter;
import app.core.module.feature.receiving.presentation.view.dialog.PurchaseOrderSelectionDialog;
import receiving.session.ItemSearch;
import receiving.session.ReceivingBatch;
import receiving.session.ReceivingDocumentLine;
import receiving.session.ReceivingSession;
import util.ActivityHelper;
import util.DateUtils;
import app.core.util.LogHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class ReceivingSessionCreateByDocumentActivity extends ReceivingBaseActivity implements View.OnClickListener {

    /**
     * Log tag, used by the Log.e call that records a failed total-quantity read in
     * createReceivingSession.
     */
    private static final String TAG = LogHelper.tag("ReceivingSessionCreateByDocumentActivity");
    /**
     * Document source chosen by the caller: 1 purchase order, 2 transfer note, 3 direct receive, 4
     * queue number, as the titles and case comments show. onCreate finishes the screen for any
     * value outside 1 to 4.
     */
    private int creationType;
    /**
     * Passed to createReceivingSession as autoClose, where true marks the new session with
     * setClosedCopy(true).
     */
    private boolean autoStart;
    /**
     * Package-visible so the error callback classes can play error feedback; success feedback
     * plays after documents are handed to the adapter.
     */
    InputFeedback feedback;
    /**
     * Null until the first fetch, then created once by showProgress and reused, so at most one
     * progress dialog exists.
     */
    private ProgressDialog progressDialog;
    /**
     * Storage that createReceivingSession saves the new session into; opened in onCreate and
     * closed in onDestroy.
     */
    private ItemSearch sessionRepository;

    /**
     * Reference number field, read as a purchase order ID, transfer note ID or queue number
     * depending on creationType. It is package-visible because two error callbacks select and
     * focus it.
     */
    EditText referNoInput;
    /**
     * Vendor PO number field; its row is shown only for creationType 1.
     */
    private EditText poNoInput;
    private EditText remarkInput;
    private TextView totalItemCountView;
    private ImageButton addButton;
    private ImageButton searchButton;
    /**
     * Holds the loaded documents, with PurchaseOrderDocument elements for types 1 and 4,
     * TransferNoteDocument for type 2, and null for type 3; it is declared raw, so addItems and
     * getSelectedDocuments are unchecked.
     */
    private DocumentAdapter documentAdapter;

    /**
     * One service per document kind; every fetch passes this activity and true to them along with
     * the success listener and error callback.
     */
    private final PurchaseOrderService purchaseOrderService = new PurchaseOrderService();
    private final TransferNoteService transferNoteService = new TransferNoteService();
    private final QueueNumberService queueNumberService = new QueueNumberService();

    /**
     * Hardware Enter in the reference field acts as a press of Add. Only the key-down is acted on
     * and consumed, so one press gives one add; other keys return false and edit the text
     * normally.
     */
    private View.OnKeyListener referNoKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                addButton.performClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Same Enter handling for the PO number field, routed to Search instead of Add.
     */
    private View.OnKeyListener poNoKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                searchButton.performClick();
                return true;
            }
            return false;
        }
    };

    /**
     * The soft keyboard's Search, Go, Done and Next actions all press Add; returning true marks
     * the action handled, so the keyboard does not also run its default behaviour such as moving
     * focus on Next.
     */
    private TextView.OnEditorActionListener referNoEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean
        onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                addButton.performClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Same keyboard action mapping for the PO number field, routed to Search.
     */
    private TextView.OnEditorActionListener poNoEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean
        onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    || actionId == EditorInfo.IME_ACTION_GO
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || actionId == EditorInfo.IME_ACTION_NEXT) {
                searchButton.performClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Adapter listener for purchase order lists in types 1 and 4. Clicks do nothing; each change
     * rewrites the count label from documentAdapter.getCount(), e.g. 3 documents format the
     * total-added text with "3".
     */
    private DocumentAdapter.Listener<PurchaseOrderDocument> purchaseOrderCallback = new DocumentAdapter.Listener<PurchaseOrderDocument>() {
        @Override
        public void onItemClicked(View view, PurchaseOrderDocument item) {

        }

        @Override
        public void onChanged() {
            String totalItem = String.valueOf(documentAdapter.getCount());
            totalItemCountView.setText(getString(R.string.com_obtevia_xilnex_module_receiving_hint_totalAddedDoc, totalItem));
        }
    };
    /**
     * Transfer note counterpart for type 2; it refreshes the same count label in the same way.
     */
    private DocumentAdapter.Listener<TransferNoteDocument> transferNoteCallback = new DocumentAdapter.Listener<TransferNoteDocument>() {
        @Override
        public void onItemClicked(View view, TransferNoteDocument item) {
        }

        @Override
        public void onChanged() {
            String totalItem = String.valueOf(documentAdapter.getCount());
            totalItemCountView.setText(getString(R.string.com_obtevia_xilnex_module_receiving_hint_totalAddedDoc, totalItem));
        }
    };

    /**
     * Loads purchase orders one at a time and hands them to the adapter together only after every
     * one has passed. Each call fetches purchaseOrderIds[0]; on success that ID is removed, the
     * mapped document is appended to documents (a new list when null) and the method calls itself.
     * Example: IDs [5, 9] fetch 5, leaving [9] and [doc5], then fetch 9, leaving [] and [doc5,
     * doc9], which are added in one addItems call. Both lists are changed in place and are the
     * same objects each step's error callback keeps for Retry.
     */
    final void addPurchaseOrders(final ArrayList<Long> purchaseOrderIds, final ArrayList<PurchaseOrderDocument> documents) {
        // Base case: no IDs are left, so the collected documents go to the adapter.
        if (purchaseOrderIds.size() == 0) {
            hideProgress();
            // An empty ID list with no documents means nothing was loaded; the user gets a toast
            // and the adapter is left untouched.
            if (documents == null || documents.size() == 0) {
                Toast.makeText(this, "There are no documents to load", Toast.LENGTH_SHORT).show();
                return;
            }

            // add the purchase order documents that was loaded to the adapter
            @SuppressWarnings("unchecked")
            List<AddItemResult> results = documentAdapter.addItems(documents);
            // The reference field is cleared and focused for the next number; success feedback
            // plays even when every result is skipped.
            referNoInput.setText(null);
            referNoInput.requestFocus();
            feedback.success();

            // filter the results
            List<AddItemResult> added = new ArrayList<>();
            List<AddItemResult> skipped = new ArrayList<>();

            for (AddItemResult result : results) {
                if (result.isSuccess()) {
                    added.add(result);
                } else {
                    skipped.add(result);
                }
            }

            // show a dialog indicating if any documents were skipped
            if (skipped.size() > 0) {
                StringBuilder message = new StringBuilder(String.format("%s document(s) added and %s skipped\n\n", added.size(), skipped.size()));
                for (AddItemResult result : skipped) {
                    message.append(" - ").append(result.getMessage()).append("\n");
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(message.toString());
                builder.setPositiveButton(R.string.general_dismiss, null);
                builder.setCancelable(true);
                builder.show();
            }
            return;
        }

        // The progress dialog stays up across the chain in effect: each response hides it and the
        // next call shows it again with the same loading text.
        showProgress(getString(R.string.general_loading));
        // Only the first pending ID is fetched here; the rest wait until this response has been
        // checked.
        purchaseOrderService.fetchPurchaseOrder(
                purchaseOrderIds.get(0),
                new Response.Listener<PurchaseOrder>() {
                    @Override
                    public void onResponse(PurchaseOrder response) {
                        // Every rejection below ends the whole chain: documents collected from
                        // earlier IDs are not added and the remaining IDs are not fetched.
                        hideProgress();
                        // A null response means no purchase order came back for the ID; the
                        // message shows that ID.
                        if (response == null) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Purchase Order '%s' not found", purchaseOrderIds.get(0)));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // An order for another location gets the same not-found message as a
                        // missing one. The comparison with the session's location ID ignores case,
                        // and an empty location code always fails.
                        if (TextUtils.isEmpty(response.getLocationCode())
                                || !response.getLocationCode().equalsIgnoreCase(getSession().getLocationId())) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Purchase Order '%s' not found", purchaseOrderIds.get(0)));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // Only CONFIRMED or PARTIALLY_RECEIVED orders pass; the message names the
                        // order's actual status.
                        if (PurchaseOrder.Status.CONFIRMED != response.getStatus()
                                && PurchaseOrder.Status.PARTIALLY_RECEIVED != response.getStatus()) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Cannot receive a purchase order with '%s' status.", response.getStatus().toString()));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // if expiry date is in the past
                        if (response.getExpectedDate() != null && response.getExpectedDate().compareTo(DateUtils.startOfDay(new Date())) < 0) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(getString(R.string.com_obtevia_xilnex_module_receiving_byDocumentType_warning_docIsExpired, DateUtils.formatDate(response.getExpectedDate())));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // check if there are any items left to be received
                        boolean hasReceivableItem = false;
                        for (PurchaseOrderItem item : response.getItems()) {
                            double qtyLeft = item.getOrderedQuantity() - item.getReceivedQuantity();
                            if (qtyLeft > 0) {
                                hasReceivableItem = true;
                                break;
                            }
                        }

                        if (!hasReceivableItem) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(R.string.com_obtevia_xilnex_module_receiving_createWithNoReceivableItemError);
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // recursively call the method to process multiple purchase orders
                        purchaseOrderIds.remove(0);
                        ArrayList<PurchaseOrderDocument> documentList = documents == null ? new ArrayList<PurchaseOrderDocument>() : documents;
                        documentList.add(new PurchaseOrderMapper().map(response));
                        addPurchaseOrders(purchaseOrderIds, documentList);
                    }
                },
                new DocumentLoadErrorCallback(this, purchaseOrderIds, documents),
                this,
                true);
    }

    /**
     * Turns a queue number into purchase order IDs and passes them to addPurchaseOrders with no
     * documents yet, so every per-order check there still applies. The queue must exist, have at
     * least one entry and be of type PURCHASE_ORDER. Failures of this fetch go to
     * QueueNumberErrorCallback; failures while the listed orders load go to
     * DocumentLoadErrorCallback.
     */
    final void loadQueueNumber(final long queueNumber) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_receiving_getting_queueNumberInfo));
        queueNumberService.fetchQueueNumber(
                queueNumber,
                new Response.Listener<QueueInfo>() {
                    @Override
                    public void onResponse(QueueInfo response) {
                        // Closed here, then reopened by addPurchaseOrders when the queue passes
                        // its checks.
                        hideProgress();

                        if (response == null) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Queue number '%s' nor found", queueNumber));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // An empty queue is refused before its type is looked at, so an empty
                        // queue of any type gets the no-receivable-documents message.
                        if (response.getEntries().size() <= 0) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Queue number '%s' does not contains any receivable documents", queueNumber));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // Queues holding anything other than purchase orders are refused.
                        if (response.getType() != QueueInfo.Type.PURCHASE_ORDER) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Queue number '%s' content's not currently supported for receiving", queueNumber));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // IDs are taken in entry order, which is the order addPurchaseOrders
                        // fetches them and collects their documents.
                        ArrayList<Long> documentIds = new ArrayList<>();
                        for (QueueEntry entry : response.getEntries()) {
                            documentIds.add(entry.getDocumentId());
                        }
                        addPurchaseOrders(documentIds, null);
                    }
                },
                new QueueNumberErrorCallback(this, queueNumber),
                this,
                true);
    }

    /**
     * Fetches one transfer note and, if it passes the checks, maps it and adds it alone to the
     * adapter; there is no chain, so each Add loads one note. The note must exist, be SHIPPED or
     * PARTIALLY_SHIPPED, have at least one shipment batch, and have an item with quantity above
     * zero in some batch. Network failures go to TransferNoteErrorCallback.
     */
    final void loadTransferNote(final long transferNoteId) {
        showProgress(getString(R.string.com_obtevia_xilnex_module_receiving_getting_info));
        transferNoteService.fetchTransferNote(
                transferNoteId,
                new Response.Listener<TransferNote>() {
                    @Override
                    public void onResponse(TransferNote response) {
                        hideProgress();
                        if (response == null) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Transfer Note '%s' not found", transferNoteId));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // Any status other than the two shipped ones is reported as having no
                        // items shipped.
                        if (TransferNote.Status.PARTIALLY_SHIPPED != response.getStatus()
                                && TransferNote.Status.SHIPPED != response.getStatus()) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Unable to add Transfer Note '%s' with no items shipped", transferNoteId));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // A null and an empty batch list are treated the same, as missing shipment
                        // details.
                        if (response.getShipmentBatches() == null || response.getShipmentBatches().size() < 1) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Transfer Note '%s' shipment item information not found", transferNoteId));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        // Set when any item in any batch has a quantity above zero; e.g. batches
                        // with quantities 0 and 0, then 2, give true, while all zeros give false.
                        boolean hasAtleastOneItem = false;
                        for (ShipmentBatch batch : response.getShipmentBatches()) {
                            for (ShipmentItem item : batch.getItems()) {
                                if (item.getQuantity() > 0.0) {
                                    hasAtleastOneItem = true;
                                    break;
                                }
                            }
                        }

                        if (!hasAtleastOneItem) {
                            referNoInput.selectAll();
                            referNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(R.string.com_obtevia_xilnex_module_receiving_createWithNoReceivableItemError);
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                        } else {

                            // The adapter gets a one-element list, so the results hold one entry
                            // and the skipped dialog can show at most one line.
                            ArrayList<TransferNoteDocument> documents = new ArrayList<>();
                            documents.add(new TransferNoteMapper().map(response));

                            // add the transfer note document that was loaded to the adapter
                            @SuppressWarnings("unchecked")
                            List<AddItemResult> addItems = documentAdapter.addItems(documents);
                            // Same clear-and-focus, success feedback and skipped-result reporting
                            // as in addPurchaseOrders.
                            referNoInput.setText(null);
                            referNoInput.requestFocus();
                            feedback.success();

                            // filter the results
                            List<AddItemResult> added = new ArrayList<>();
                            List<AddItemResult> skipped = new ArrayList<>();

                            for (AddItemResult result : addItems) {
                                if (result.isSuccess()) {
                                    added.add(result);
                                } else {
                                    skipped.add(result);
                                }
                            }

                            // show a dialog indicating if any documents were skipped
                            if (skipped.size() > 0) {
                                StringBuilder message = new StringBuilder(String.format("%s document(s) added and %s skipped\n\n", added.size(), skipped.size()));
                                for (AddItemResult result : skipped) {
                                    message.append(" - ").append(result.getMessage()).append("\n");
                                }

                                AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                                builder.setMessage(message.toString());
                                builder.setPositiveButton(R.string.general_dismiss, null);
                                builder.setCancelable(true);
                                builder.show();
                            }
                        }
                    }
                },
                new TransferNoteErrorCallback(this, transferNoteId),
                this,
                true);
    }

    /**
     * Builds a new ReceivingSession from the selected documents, saves it, and finishes the screen
     * with RESULT_OK and the session UID. creationType decides how selectedDocuments is cast:
     * PurchaseOrderDocument for 1 and 4, TransferNoteDocument for 2; type 3 never reads it. If
     * validation fails nothing is saved and the screen stays open.
     */
    private void createReceivingSession(final int creationType,
                                        boolean autoClose,
                                        String notes,
                                        final List selectedDocuments) {

        // Document-based types need at least one selected document; direct receive (3) goes ahead
        // with none.
        if ((creationType == 1 || creationType == 2 || creationType == 4) &&
                (selectedDocuments == null || selectedDocuments.size() == 0)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
            builder.setMessage("Cannot start receiving session without documents");
            builder.setPositiveButton(R.string.general_dismiss, null);
            builder.setCancelable(true);
            builder.show();
            return;
        }

        // Each session gets a random UUID and version 1, starts at the current time, and takes its
        // code and location code from the logged-in session.
        final ReceivingSession session = new ReceivingSession(UUID.randomUUID().toString());
        session.setVersion(1);
        session.setStartDate(new Date());
        session.setCode(getSession().getLocation().getId());
        session.setLocationCode(getSession().getLocationId());
        session.setNotes(notes);

        // setClosedCopy is only ever set to true here; with autoClose false the value the session
        // is constructed with is kept.
        if (autoClose) {
            session.setClosedCopy(true);
        }

        // Session type numbers differ from creationType: purchase order and queue both become 1,
        // transfer note becomes 3 and direct receive becomes 2. A creationType outside 1 to 4
        // would set no type, but onCreate never lets one through.
        switch (creationType) {
            case 1: // purchase order
            case 4: // queue
                session.setType(1);
                if (selectedDocuments != null) {
                    // Accumulators over all selected orders: sourceIds joins every order ID, while
                    // the supplier fields and totalItems end up with the values of the last order
                    // that has a non-empty supplier name.
                    String sourceIds = null;
                    String supId = null;
                    String supName = null;
                    String contactNo = null;
                    int totalItems = 0;
                    String carrier = null;
                    for (final PurchaseOrderDocument purchaseOrder : (List<PurchaseOrderDocument>) selectedDocuments) {
                        // add the document
                        ReceivingDocumentLine sessionLine = new ReceivingDocumentLine(
                                UUID.randomUUID().toString(),
                                session.getSessionUidCopy(),
                                purchaseOrder.getId(),
                                purchaseOrder.getReference());
                        // Every selected order becomes one document attachment, whether or not it
                        // has receivable lines; the line's notes come from getNotes and its remark
                        // from getNote.
                        sessionLine.setDescription(purchaseOrder.getDescription());
                        sessionLine.setSupplierName(purchaseOrder.getSupplierName());
                        sessionLine.setContact(purchaseOrder.getContact());
                        sessionLine.setNotes(purchaseOrder.getNotes());
                        sessionLine.setRemark(purchaseOrder.getNote());
                        session.getOrCreateAttachments().add(sessionLine);

                        // Each order with a supplier name overwrites the supplier values, so with
                        // orders from supplier A and then supplier B the session records B.
                        if (!TextUtils.isEmpty(purchaseOrder.getSupplierName())) {
                            supId = purchaseOrder.getSupplierId();
                            supName = purchaseOrder.getSupplierName();
                            contactNo = purchaseOrder.getContact();
                            carrier = purchaseOrder.getCarrierName();
                            try {
                                // The total quantity is cast to int, which drops any fraction
                                // (12.5 becomes 12); if the call throws, the exception is logged
                                // and totalItems keeps its previous value.
                                totalItems = (int) purchaseOrder.getTotalQuantity();
                            } catch (Exception e) {
                                Log.e(TAG, "createReceivingSession: ", e);
                            }
                        }
                        // add each lines in the purchase order
                        for (final PurchaseOrderLine line : purchaseOrder.getLines()) {
                            // Only lines still owed produce batches: ordered 10 and received 4
                            // gives 6 and a batch of quantity 6, while a fully received line adds
                            // nothing.
                            double qty = line.getOrderedQuantity() - line.getReceivedQuantity();
                            if (qty > 0) {
                                // Exposes the purchase order line as the item source the batch
                                // reads; each getter reads the line when called.
                                ReceivingLineSource prodInfo = new ReceivingLineSource() {
                                    @Override
                                    public Date getExpiryDate() {
                                        return line.getExpiryDate();
                                    }

                                    @Override
                                    public String getLotNumber() {
                                        return line.getLotNumber();
                                    }

                                    @Override
                                    public boolean isTracked() {
                                        return line.isTracked();
                                    }

                                    // Returns the line's type when it is one of the ten ItemType
                                    // constants checked below and UNKNOWN for anything else,
                                    // including null.
                                    @Override
                                    public ItemType getItemType() {
                                        if (ItemType.NORMAL == line.getItemType()) {
                                            return ItemType.NORMAL;
                                        }
                                        if (ItemType.MATRIX == line.getItemType()) {
                                            return ItemType.MATRIX;
                                        }
                                        if (ItemType.SERIAL == line.getItemType()) {
                                            return ItemType.SERIAL;
                                        }
                                        if (ItemType.BUNDLE == line.getItemType()) {
                                            return ItemType.BUNDLE;
                                        }
                                        if (ItemType.POSTPACK == line.getItemType()) {
                                            return ItemType.POSTPACK;
                                        }
                                        if (ItemType.PREPACK == line.getItemType()) {
                                            return ItemType.PREPACK;
                                        }
                                        if (ItemType.SERVICE == line.getItemType()) {
                                            return ItemType.SERVICE;
                                        }
                                        if (ItemType.WEIGHTED == line.getItemType()) {
                                            return ItemType.WEIGHTED;
                                        }
                                        if (ItemType.VOUCHER == line.getItemType()) {
                                            return ItemType.VOUCHER;
                                        }
                                        if (ItemType.RECIPE == line.getItemType()) {
                                            return ItemType.RECIPE;
                                        }
                                        return ItemType.UNKNOWN;
                                    }

                                    @Override
                                    public String getName() {
                                        return line.getName();
                                    }

                                    @Override
                                    public String getDescription() {
                                        return line.getDescription();
                                    }

                                    @Override
                                    public String getSku() {
                                        return line.getSku();
                                    }

                                    @Override
                                    public String getBarcode() {
                                        return line.getBarcode();
                                    }

                                    @Override
                                    public String getUnit() {
                                        return line.getUnit();
                                    }

                                    @Override
                                    public String getCategory() {
                                        return line.getCategory();
                                    }

                                    @Override
                                    public String getSupplierCode() {
                                        return line.getSupplierCode();
                                    }

                                    @Override
                                    public long getItemId() {
                                        return line.getItemId();
                                    }

                                    @Override
                                    public String getBrand() {
                                        return line.getBrand();
                                    }

                                    @Override
                                    public String getImageUrl() {
                                        return line.getImageUrl();
                                    }

                                    @Override
                                    public String getNote() {
                                        return line.getNote();
                                    }
                                };
                                // The same source object fills the batch's item info, details and
                                // label.
                                ReceivingBatch batch = new ReceivingBatch(session.getSessionUidCopy(), prodInfo);
                                batch.setItemInfo(prodInfo);
                                batch.setItemDetails(prodInfo);
                                batch.setItemLabel(prodInfo);
                                // Quantity is the same remaining amount tested above.
                                batch.setQuantity(line.getOrderedQuantity() - line.getReceivedQuantity());
                                // Only a positive order ID is stored as the batch source;
                                // otherwise the batch keeps its default.
                                if (purchaseOrder.getId() > 0) {
                                    batch.setSourceId(purchaseOrder.getId());
                                }
                                // Batch ID text is parsed with Long.valueOf when present, which
                                // requires numeric text, and stored as null when empty.
                                batch.setBatchId(!TextUtils.isEmpty(line.getBatchId()) ? Long.valueOf(line.getBatchId()) : null);
                                batch.setSerialNumber(line.getSerialNumber());
                                // Pack size falls back to 1 when zero or negative, which also
                                // keeps the next division from dividing by zero. Example: quantity
                                // 6 with pack size 4 gives pack count 1.5; with pack size 0 the
                                // size becomes 1 and the count 6.
                                batch.setPackSize(line.getPackSize() <= 0 ? 1.0 : line.getPackSize());
                                batch.setPackCount(batch.getQuantity() / batch.getPackSize());
                                batch.setUnitPrice(line.getUnitPrice());
                                batch.setCostPrice(line.getCostPrice());
                                batch.setItemUnit(line.getUnitName());
                                batch.setTaxRate(line.getTaxRate());
                                batch.setBatchNumber(line.getBatchNumber());
                                // Stores the numeric id of the line's ItemType when it is one of
                                // the ten checked types, otherwise 0.
                                batch.setItemType(ItemType.NORMAL == line.getItemType() ? ItemType.NORMAL.getId() :
                                        ItemType.MATRIX == line.getItemType() ? ItemType.MATRIX.getId() :
                                                ItemType.SERIAL == line.getItemType() ? ItemType.SERIAL.getId() :
                                                        ItemType.BUNDLE == line.getItemType() ? ItemType.BUNDLE.getId() :
                                                                ItemType.POSTPACK == line.getItemType() ? ItemType.POSTPACK.getId() :
                                                                        ItemType.PREPACK == line.getItemType() ? ItemType.PREPACK.getId() :
                                                                                ItemType.SERVICE == line.getItemType() ? ItemType.SERVICE.getId() :
                                                                                        ItemType.WEIGHTED == line.getItemType() ? ItemType.WEIGHTED.getId() :
                                                                                                ItemType.VOUCHER == line.getItemType() ? ItemType.VOUCHER.getId() :
                                                                                                        ItemType.RECIPE == line.getItemType() ? ItemType.RECIPE.getId() : 0
                                );
                                session.getOrCreateItemsList().add(batch);
                            }
                        }
                        // Overwritten for each order, so the session's single source ID ends up as
                        // the last order's ID; all IDs are kept in sourceIds.
                        session.setSourceId(purchaseOrder.getId());

                        // Builds a comma-joined list without a leading separator, e.g. orders 5
                        // and 9 give "5,9".
                        if (TextUtils.isEmpty(sourceIds)) {
                            sourceIds = String.valueOf(purchaseOrder.getId());
                        } else {
                            sourceIds += "," + String.valueOf(purchaseOrder.getId());
                        }
                    }
                    session.setSourceIds(sourceIds);

                    // Supplier fields are set only when some order had a supplier name;
                    // Long.parseLong requires that order's supplier ID to be numeric text.
                    if (!TextUtils.isEmpty(supName)) {
                        session.setSupplierId(Long.parseLong(supId));
                        session.setSupplierName(supName);
                        session.setContactName(contactNo);
                        session.setLineCount(totalItems);
                        session.setCarrierName(carrier);
                    }
                }
                break;


            case 2: // transfer note
                // Transfer note sessions are type 3.
                session.setType(3);
                if (selectedDocuments != null) {
                    // Each note becomes one attachment carrying its description, barcode and SKU;
                    // setSourceId is overwritten for each note, so the last note's ID is kept.
                    for (final TransferNoteDocument document : (List<TransferNoteDocument>) selectedDocuments) {
                        ReceivingDocumentLine sessionLine = new ReceivingDocumentLine(
                                UUID.randomUUID().toString(),
                                session.getSessionUidCopy(),
                                document.getId(),
                                document.getReference());
                        sessionLine.setDescription(document.getDescription());
                        sessionLine.setBarcode(document.getBarcode());
                        sessionLine.setSku(document.getSku());
                        session.getOrCreateAttachments().add(sessionLine);
                        session.setSourceId(document.getId());

                        // Every item of every batch becomes a session batch; unlike the purchase
                        // order path there is no quantity filter, so items with zero quantity are
                        // included.
                        for (final TransferNoteBatch batch : document.getBatches()) {
                            for (final TransferNoteItem item : batch.getItems()) {

                                // Same kind of item source as for purchase order lines, reading
                                // the transfer note item when each getter is called.
                                ReceivingLineSource prodInfo = new ReceivingLineSource() {
                                    @Override
                                    public Date getExpiryDate() {
                                        return item.getExpiryDate();
                                    }

                                    @Override
                                    public String getLotNumber() {
                                        return item.getLotNumber();
                                    }

                                    @Override
                                    public boolean isTracked() {
                                        return item.isTracked();
                                    }

                                    // Same ten-type mapping with UNKNOWN for anything else,
                                    // including null.
                                    @Override
                                    public ItemType getItemType() {
                                        if (ItemType.NORMAL == item.getItemType()) {
                                            return ItemType.NORMAL;
                                        }
                                        if (ItemType.MATRIX == item.getItemType()) {
                                            return ItemType.MATRIX;
                                        }
                                        if (ItemType.SERIAL == item.getItemType()) {
                                            return ItemType.SERIAL;
                                        }
                                        if (ItemType.BUNDLE == item.getItemType()) {
                                            return ItemType.BUNDLE;
                                        }
                                        if (ItemType.POSTPACK == item.getItemType()) {
                                            return ItemType.POSTPACK;
                                        }
                                        if (ItemType.PREPACK == item.getItemType()) {
                                            return ItemType.PREPACK;
                                        }
                                        if (ItemType.SERVICE == item.getItemType()) {
                                            return ItemType.SERVICE;
                                        }
                                        if (ItemType.WEIGHTED == item.getItemType()) {
                                            return ItemType.WEIGHTED;
                                        }
                                        if (ItemType.VOUCHER == item.getItemType()) {
                                            return ItemType.VOUCHER;
                                        }
                                        if (ItemType.RECIPE == item.getItemType()) {
                                            return ItemType.RECIPE;
                                        }
                                        return ItemType.UNKNOWN;
                                    }

                                    @Override
                                    public String getName() {
                                        return item.getName();
                                    }

                                    @Override
                                    public String getDescription() {
                                        return item.getDescription();
                                    }

                                    @Override
                                    public String getSku() {
                                        return item.getSku();
                                    }

                                    @Override
                                    public String getBarcode() {
                                        return item.getBarcode();
                                    }

                                    @Override
                                    public String getUnit() {
                                        return item.getUnit();
                                    }

                                    @Override
                                    public String getCategory() {
                                        return item.getCategory();
                                    }

                                    @Override
                                    public long getItemId() {
                                        return item.getItemId();
                                    }

                                    @Override
                                    public String getSupplierCode() {
                                        return item.getSupplierCode();
                                    }

                                    @Override
                                    public String getBrand() {
                                        return item.getBrand();
                                    }

                                    @Override
                                    public String getImageUrl() {
                                        return item.getImageUrl();
                                    }

                                    @Override
                                    public String getNote() {
                                        return item.getNote();
                                    }
                                };
                                ReceivingBatch sessionBatch = new ReceivingBatch(session.getSessionUidCopy(), prodInfo);
                                sessionBatch.setItemInfo(prodInfo);
                                sessionBatch.setItemDetails(prodInfo);
                                sessionBatch.setItemLabel(prodInfo);
                                // The unit price comes from the note's price list and is null when
                                // no entry matches the item.
                                sessionBatch.setUnitPrice(findUnitPrice(item, document));
                                sessionBatch.setQuantity(item.getQuantity());
                                if (document.getId() > 0) {
                                    sessionBatch.setSourceId(document.getId());
                                }
                                sessionBatch.setBatchId(!TextUtils.isEmpty(item.getBatchId()) ? Long.valueOf(item.getBatchId()) : null);
                                sessionBatch.setSerialNumber(item.getSerialNumber());
                                // Same pack size fallback and pack count division as on the
                                // purchase order path.
                                sessionBatch.setPackSize(item.getPackSize() <= 0 ? 1.0 : item.getPackSize());
                                sessionBatch.setPackCount(sessionBatch.getQuantity() / sessionBatch.getPackSize());
                                sessionBatch.setCostPrice(item.getCostPrice());
                                sessionBatch.setItemUnit(item.getUnitName());
                                // Same mapping to the type's numeric id, with 0 for types not
                                // listed.
                                sessionBatch.setItemType(
                                        ItemType.NORMAL == item.getItemType() ? (ItemType.NORMAL.getId()) :
                                                ItemType.MATRIX == item.getItemType() ? (ItemType.MATRIX.getId()) :
                                                        ItemType.SERIAL == item.getItemType() ? (ItemType.SERIAL.getId()) :
                                                                ItemType.BUNDLE == item.getItemType() ? (ItemType.BUNDLE.getId()) :
                                                                        ItemType.POSTPACK == item.getItemType() ? (ItemType.POSTPACK.getId()) :
                                                                                ItemType.PREPACK == item.getItemType() ? (ItemType.PREPACK.getId()) :
                                                                                        ItemType.SERVICE == item.getItemType() ? (ItemType.SERVICE.getId()) :
                                                                                                ItemType.WEIGHTED == item.getItemType() ? (ItemType.WEIGHTED.getId()) :
                                                                                                        ItemType.VOUCHER == item.getItemType() ? (ItemType.VOUCHER.getId()) :
                                                                                                                ItemType.RECIPE == item.getItemType() ? (ItemType.RECIPE.getId()) : 0
                                );

                                session.getOrCreateItemsList().add(sessionBatch);
                            }
                        }
                    }
                }
                break;


            case 3: // direct receive
                // Direct receive saves an empty session of type 2 with no attachments or batches.
                session.setType(2);
                break;
        }

        // The session is saved before the result is set and the screen closes.
        sessionRepository.save(session);

        Intent intent = new Intent();
        // The caller reads the new session's UID from the "rid" extra.
        intent.putExtra("rid", session.getSessionUidCopy());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Searches purchase orders by one vendor PO number at the session's location, keeps those at
     * this location that are not past their expected date and are CONFIRMED or PARTIALLY_RECEIVED,
     * and lets the user pick one in a dialog. Even a single match goes through the dialog, and the
     * picked document is added by the listener set in onAttachFragment. The other search arguments
     * are passed as null or true.
     */
    final void searchPurchaseOrderByRefNo(final String vendorPoNo) {
        showProgress(getString(R.string.general_loading));
        List<String> vendorPoNumbers = new ArrayList<>();
        vendorPoNumbers.add(vendorPoNo);
        purchaseOrderService.searchPurchaseOrders(
                null,
                null,
                true,
                getSession().getLocationId(),
                null,
                null,
                null,
                vendorPoNumbers,
                new Response.Listener<List<PurchaseOrder>>() {
                    @Override
                    public void onResponse(List<PurchaseOrder> response) {

                        hideProgress();
                        // A null or empty result shows the not-found message with the PO field
                        // selected for retyping.
                        if (response == null || response.size() < 1) {
                            poNoInput.selectAll();
                            poNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Purchase Order with reference PO No '%s' not found", vendorPoNo));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();
                            return;
                        }

                        ArrayList<PurchaseOrder> purchaseOrders = new ArrayList<>();
                        for (PurchaseOrder po : response) {

                            Date today = DateUtils.startOfDay(new Date());
                            // Each result's location is checked again, case-insensitively, with an
                            // empty code failing.
                            boolean isMyStore = !TextUtils.isEmpty(po.getLocationCode()) && po.getLocationCode().equalsIgnoreCase(getSession().getLocationId());
                            // Holds when the expected date is null or not before startOfDay for
                            // now, the same date rule as the expiry check in addPurchaseOrders.
                            boolean canReceive = (po.getExpectedDate() == null) || (po.getExpectedDate() != null && today.compareTo(po.getExpectedDate()) <= 0);
                            boolean isWithProperStatus = PurchaseOrder.Status.CONFIRMED == po.getStatus() || PurchaseOrder.Status.PARTIALLY_RECEIVED == po.getStatus();

                            // only purchases orders that is belongs to the same store, can be received and with proper status
                            if (  isMyStore && canReceive && isWithProperStatus ) {
                                purchaseOrders.add(po);
                            }
                        }

                        // When results came back but none passed the filter, the user sees the
                        // same not-found message as for an empty result.
                        if ( purchaseOrders.size() < 1 ) {
                            poNoInput.selectAll();
                            poNoInput.requestFocus();
                            feedback.error();

                            AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                            builder.setMessage(String.format("Purchase Order with reference PO No '%s' not found", vendorPoNo));
                            builder.setPositiveButton(R.string.general_dismiss, null);
                            builder.setCancelable(true);
                            builder.show();

                        } else {
                            // map the documents from model to domain object
                            PurchaseOrderMapper poMapper = new PurchaseOrderMapper();
                            ArrayList<PurchaseOrderDocument> documents = new ArrayList<>();
                            for (PurchaseOrder po : purchaseOrders) {
                                documents.add(poMapper.map(po));
                            }
                            showDocumentSelection(documents);
                        }
                    }
                },
                new PurchaseOrderSearchErrorCallback(this, vendorPoNo),
                this,
                true
        );
    }

    /**
     * Returns the price of the first price entry that matches the item by SKU, supplier code, name
     * or barcode, each compared ignoring case and skipped when either side is empty. Entries are
     * tried in list order and each entry checks all four keys, so an earlier entry matching only
     * by name wins over a later one matching by SKU. Returns null when nothing matches.
     */
    private Double findUnitPrice(final TransferNoteItem item, final TransferNoteDocument transferNote) {
        for (TransferNotePrice price : transferNote.getPrices()) {
            if (!TextUtils.isEmpty(item.getSku()) && !TextUtils.isEmpty(price.getSku()) && item.getSku().equalsIgnoreCase(price.getSku())) {
                return price.getPrice();
            } else if (!TextUtils.isEmpty(item.getSupplierCode()) && !TextUtils.isEmpty(price.getSupplierCode()) && item.getSupplierCode().equalsIgnoreCase(price.getSupplierCode())) {
                return price.getPrice();
            } else if (!TextUtils.isEmpty(item.getName()) && !TextUtils.isEmpty(price.getName()) && item.getName().equalsIgnoreCase(price.getName())) {
                return price.getPrice();
            } else if (!TextUtils.isEmpty(item.getBarcode()) && !TextUtils.isEmpty(price.getBarcode()) && item.getBarcode().equalsIgnoreCase(price.getBarcode())) {
                return price.getPrice();
            }
        }
        return null;
    }

    /**
     * Package-visible for the error callbacks; dismissing keeps the dialog object, so showProgress
     * can reuse it.
     */
    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * A null or blank message is replaced by the module's loading text. The dialog is created
     * once, indeterminate and not cancelable, so only hideProgress closes it; later calls change
     * its text and show it again.
     */
    private void showProgress(String message) {
        if (message == null || TextUtils.isEmpty(message.trim())) {
            message = getString(R.string.com_obtevia_xilnex_module_receiving_loading);
        }
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message, true, false);
        } else {
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * The dialog cannot be dismissed by Back or an outside touch; its selection listener is
     * attached in onAttachFragment.
     */
    private void showDocumentSelection(ArrayList<PurchaseOrderDocument> purchaseOrders) {
        DialogFragment dialog = PurchaseOrderSelectionDialog.newInstance(purchaseOrders);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "tag.pe.or.lt.sn.dg");
    }

    /**
     * Opens the screen for a result: type becomes creationType and autoClose becomes autoStart,
     * read back in onCreate under the same extra keys, and resultCode is used as the request code.
     */
    public static void start(Activity activity, int resultCode, int type, boolean autoClose) {
        Intent intent = new Intent(activity, ReceivingSessionCreateByDocumentActivity.class);
        intent.putExtra("cn.md", type);
        intent.putExtra("ce.as.st", autoClose);
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Handles the Add, Search and Create buttons, the only views onCreate gives this listener.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.vBtnAdd) {
            // The reference text must parse as a positive long, so "abc" and "0" are both refused
            // with an error on the field. Despite the variable's name, the number is used as a
            // purchase order ID, transfer note ID or queue number depending on creationType.
            long queueNumber;
            try {
                queueNumber = Long.parseLong(referNoInput.getText().toString().trim());
            }catch (NumberFormatException e) {
               queueNumber = -1;
            }
            if (queueNumber <= 0) {
                referNoInput.setError(getString(R.string.general_invalid));
                referNoInput.requestFocus();
                feedback.error();
                return;
            }
            // Type 1 starts a one-ID purchase order chain, 2 loads one transfer note and 4
            // resolves a queue; any other type throws IllegalStateException.
            switch (creationType) {
                case 1:
                    ArrayList<Long> purchaseOrderIds = new ArrayList<>();
                    purchaseOrderIds.add(queueNumber);
                    addPurchaseOrders(purchaseOrderIds, null);
                    break;

                case 2:
                    loadTransferNote(queueNumber);
                    break;

                case 4:
                    loadQueueNumber(queueNumber);
                    break;

                default:
                    throw new IllegalStateException();
            }
        } else if (view.getId() == R.id.vBtnSearch) {
            // A blank entry is refused; otherwise the text is searched as typed, since trimming is
            // used only for the emptiness check.
            String poNo = poNoInput.getText().toString();
            if (TextUtils.isEmpty(poNo.trim())) {
                poNoInput.setError(getString(R.string.com_obtevia_xilnex_module_receiving_warning_emptyReferencePONumber));
                poNoInput.requestFocus();
                feedback.error();
            } else {
                poNoInput.setError(null);
                searchPurchaseOrderByRefNo(poNo);
            }
        } else if (view.getId() == R.id.vBtnCreate) {
            // Direct receive has no adapter, so null is passed as the documents, which the type 3
            // path accepts.
            ActivityHelper.hideKeyboard(this);
            createReceivingSession(
                    creationType,
                    autoStart,
                    remarkInput.getText().toString().trim(),
                    documentAdapter != null ? documentAdapter.getSelectedDocuments() : null
            );
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int title;
        int remarkTitle;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Types outside 1 to 4 finish the screen before the layout is set, so the later switches
        // never see them.
        creationType = getIntent().getIntExtra("cn.md", 0);
        autoStart = getIntent().getBooleanExtra("ce.as.st", false);
        if (creationType <= 0 || creationType > 4) {
            Toast.makeText(this, "An error occured. (Unknown creation type)", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Feedback and the repository are created before the views, ready for the handlers wired
        // below.
        feedback = new InputFeedback(this);
        sessionRepository = new ItemSearch(getSession());
        setContentView(R.layout.com_obtevia_xilnex_module_receiving_activity_receiving_session_create_by_document);

        View enterReferNoView = findViewById(R.id.vInputReferNoView);
        referNoInput = (EditText) findViewById(R.id.vInputReferNo);
        View enterPoNoView = findViewById(R.id.vInputReferencePONoView);
        poNoInput = (EditText) findViewById(R.id.vInputReferencePONo);
        remarkInput = (EditText) findViewById(R.id.vInputRemark);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.vRecyclerView);
        totalItemCountView = (TextView) findViewById(R.id.vTotalItemCount);
        addButton = (ImageButton) findViewById(R.id.vBtnAdd);
        searchButton = (ImageButton) findViewById(R.id.vBtnSearch);
        Button createButton = (Button) findViewById(R.id.vBtnCreate);

        // Defaults: the reference field is shown and the PO search row hidden; purchase order mode
        // then shows the PO search, and direct receive hides the reference field.
        enterReferNoView.setVisibility(View.VISIBLE);
        referNoInput.setHint(getString(R.string.com_obtevia_xilnex_module_receiving_hint_pleaseKeyInReferNo));
        referNoInput.setOnKeyListener(referNoKeyListener);
        referNoInput.setOnEditorActionListener(referNoEditorListener);

        poNoInput.setHint(getString(R.string.com_obtevia_xilnex_module_receiving_hint_pleaseKeyInReferencePoNo));
        poNoInput.setOnKeyListener(poNoKeyListener);
        poNoInput.setOnEditorActionListener(poNoEditorListener);

        enterPoNoView.setVisibility(View.GONE);
        createButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Each mode sets the title, remark hint, reference hint and adapter; queue mode uses the
        // purchase order adapter and listener because a queue resolves to purchase orders.
        switch (creationType) {
            case 1:
                title = R.string.com_obtevia_xilnex_module_receiving_purchaseOrder;
                remarkTitle = R.string.com_obtevia_xilnex_module_receiving_remarkPurchaseOrder;
                referNoInput.setHint(getString(R.string.com_obtevia_xilnex_module_receiving_pleaseKeyInPurchaseOrderId));
                enterPoNoView.setVisibility(View.VISIBLE);
                documentAdapter = new DocumentAdapter<PurchaseOrderDocument>();
                documentAdapter.setListener(purchaseOrderCallback);
                break;

            case 2:
                title = R.string.com_obtevia_xilnex_module_receiving_transferNote;
                remarkTitle = R.string.com_obtevia_xilnex_module_receiving_remarkTransferNote;
                referNoInput.setHint(getString(R.string.com_obtevia_xilnex_module_receiving_pleaseKeyInTransferNoteId));
                documentAdapter = new DocumentAdapter<TransferNoteDocument>();
                documentAdapter.setListener(transferNoteCallback);
                break;

            case 3:
                title = R.string.com_obtevia_xilnex_module_receiving_directReceive;
                remarkTitle = R.string.com_obtevia_xilnex_module_receiving_remarkDirectReceive;
                enterReferNoView.setVisibility(View.GONE);
                break;

            case 4:
                title = R.string.com_obtevia_xilnex_module_receiving_queueNumber;
                remarkTitle = R.string.com_obtevia_xilnex_module_receiving_remarkQueueNumber;
                referNoInput.setHint(getString(R.string.com_obtevia_xilnex_module_receiving_pleaseKeyInQueueNumber));
                documentAdapter = new DocumentAdapter<PurchaseOrderDocument>();
                documentAdapter.setListener(purchaseOrderCallback);
                break;

            default:
                throw new IllegalStateException();
        }

        getSupportActionBar().setTitle(title);
        remarkInput.setHint(remarkTitle);
        // For direct receive the adapter is null, so the list stays empty.
        recyclerView.setAdapter(documentAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        // Shows the starting count once; after that the adapter listener keeps the label current.
        if (documentAdapter != null) {
            String totalItem = String.valueOf(documentAdapter.getCount());
            totalItemCountView.setText(getString(R.string.com_obtevia_xilnex_module_receiving_hint_totalAddedDoc, totalItem));
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels EventBus work for this activity, the object every service call is given, then
        // closes any progress dialog so it does not outlive the window, and closes the repository
        // when onCreate got far enough to open it.
        EventBus.getInstance().cancel(this);
        hideProgress();
        if (sessionRepository != null) {
            sessionRepository.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar Up arrow closes the screen without setting a result.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The selection listener is attached whenever a PurchaseOrderSelectionDialog is attached
        // to this activity, rather than where the dialog is created in showDocumentSelection.
        if (fragment instanceof PurchaseOrderSelectionDialog) {
            PurchaseOrderSelectionDialog dialog = (PurchaseOrderSelectionDialog) fragment;
            dialog.setOnSelectListener(new PurchaseOrderSelectionDialog.Listener() {
                @Override
                public void onSelected(PurchaseOrderDocument document) {
                    // The chosen document is added alone; the PO field is cleared and success
                    // feedback plays, followed by the same skipped-result dialog as the other add
                    // paths.
                    List<PurchaseOrderDocument> documents = new ArrayList<>();
                    documents.add(document);

                    // add the selected purchase order documents to the adapter
                    @SuppressWarnings("unchecked")
                    List<AddItemResult> results = documentAdapter.addItems(documents);
                    poNoInput.setText(null);
                    feedback.success();

                    // filter the results
                    List<AddItemResult> added = new ArrayList<>();
                    List<AddItemResult> skipped = new ArrayList<>();

                    for (AddItemResult result : results) {
                        if (result.isSuccess()) {
                            added.add(result);
                        } else {
                            skipped.add(result);
                        }
                    }

                    // show a dialog indicating if any documents were skipped
                    if (skipped.size() > 0) {
                        StringBuilder message = new StringBuilder(String.format("%s document(s) added and %s skipped\n\n", added.size(), skipped.size()));
                        for (AddItemResult result : skipped) {
                            message.append(" - ").append(result.getMessage()).append("\n");
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(ReceivingSessionCreateByDocumentActivity.this);
                        builder.setMessage(message.toString());
                        builder.setPositiveButton(R.string.general_dismiss, null);
                        builder.setCancelable(true);
                        builder.show();
                    }
                }
            });
        }
    }
}
