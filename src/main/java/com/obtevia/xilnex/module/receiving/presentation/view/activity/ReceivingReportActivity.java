/*
 * Shows one inventory receiving as a read-only report and lets the user print it. The receiving id
 * arrives in the launching intent, and onCreate calls loadReceiving. When that succeeds, the
 * receiving is either bound directly or, for a purchase-order receiving with parseable ids, stored
 * in the receiving field while loadPurchaseOrders fetches the orders and then binds both. Load
 * failures go to the separate error listener classes, whose dialogs retry the same call or finish
 * the activity. bindReceiving fills the views, adds item rows and refreshes the menu so the print
 * action can appear. Printing then builds a print request from the stored receiving and purchase
 * orders.
 */
package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import com.android.volley.Response;
import com.obtevia.xilnex.mobilityeraman.R;
import app.core.module.print.engine.PrintManager;
import app.core.module.print.engine.request.PrintRequest;
import app.core.module.print.engine.request.receiving.PrintCompany;
import app.core.module.print.engine.request.receiving.PrintData;
import app.core.module.print.engine.request.receiving.PrintHeader;
import app.core.module.print.engine.request.receiving.PrintItem;
import app.network.EventBus;
import app.core.module.session.model.CompanyInfo;
import app.inventory.api.PurchaseOrderService;
import app.core.module.inventory.data.remote.ReceivingService;
import app.inventory.model.PurchaseOrder;
import app.core.module.inventory.data.remote.model.Receiving;
import app.core.module.inventory.data.remote.model.ReceivingItem;
import util.DateUtils;
import app.core.util.LogHelper;
import util.NumberFormatter;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ReceivingReportActivity extends ReceivingBaseActivity {


    public static final String LOG_TAG = LogHelper.tag("ReceivingReportActivity");

    private LinearLayout rootView;
    private TextView idText;
    private TextView statusText;
    private TextView dateText;
    private TextView receiveByText;
    private TextView locationText;
    private TextView invoiceNoText;
    private TextView invoiceAmountText;
    private TextView invoiceDateText;
    private TextView postingDateText;
    private TextView vendorNameText;
    private TextView vendorCodeText;
    private View refIdView;
    private TextView refIdText;

    private View refPoNoView;
    private TextView refPoNoText;

    private TextView remarkText;

    private CardView itemCard;
    private TextView itemSubtotalText;
    /**
     * Set from the AllowCostView session permission in onCreate. When false, costs count as 0 in
     * the item rows, the amount column and itemSubtotalText are hidden, and the print dialog hides
     * its cost checkbox.
     */
    private boolean allowCostView;

    /**
     * Package-private so the retry listeners in this package can hide it before calling the load
     * methods again.
     */
    ContentLoadingProgressBar progressBar;


    private final ReceivingService receivingService = new ReceivingService();
    private final PurchaseOrderService purchaseOrderService = new PurchaseOrderService();

    /**
     * Purchase orders of the last bound receiving. It starts empty, and bindReceiving swaps a null
     * list for an empty one, so the binding and printing loops iterate it without a null check.
     */
    private List<PurchaseOrder> purchaseOrders = new ArrayList<>();
    /**
     * Null until a fetch succeeds, and onPrepareOptionsMenu shows the print action only when it is
     * set. loadReceiving stores it before fetching purchase orders because the order callback
     * binds from this field.
     */
    private Receiving receiving;

    /**
     * Read from the onlyAllowPrintCompletedReceiving setting, defaulting to false. When true,
     * print is offered only for a COMPLETED receiving.
     */
    private boolean onlyPrintCompleted = false;

    /**
     * Puts the receiving id under the ea.rg.id extra, the key onCreate reads back. onCreate treats
     * an id of 0 as invalid.
     */
    public static void start(Context caller, long receivingId) {
        Intent intent = new Intent(caller, ReceivingReportActivity.class);
        intent.putExtra("ea.rg.id", receivingId);
        caller.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obtevia_xilnex_module_receiving_activity_receiving_report);

        // All views are looked up once here and reused by bindReceiving and addItemRow.
        rootView = findViewById(R.id.vRootView);

        idText = findViewById(R.id.vId);
        statusText = findViewById(R.id.vStatus);
        dateText = findViewById(R.id.vDate);
        receiveByText = findViewById(R.id.vReceiveBy);
        locationText = findViewById(R.id.vLocation);
        invoiceNoText = findViewById(R.id.vInvoiceNo);
        invoiceAmountText = findViewById(R.id.vInvoiceAmount);
        invoiceDateText = findViewById(R.id.vInvoiceDate);
        postingDateText = findViewById(R.id.vPostingDate);
        vendorNameText = findViewById(R.id.vVendorName);
        vendorCodeText = findViewById(R.id.vVendorCode);
        refIdView = findViewById(R.id.vRefIdView);
        refIdText = findViewById(R.id.vRefId);
        refPoNoView = findViewById(R.id.vRefPONoView);
        refPoNoText = findViewById(R.id.vRefPONo);
        remarkText = findViewById(R.id.vRemark);
        itemCard = findViewById(R.id.vItemCard);
        itemSubtotalText = findViewById(R.id.vItemSubtotal);

        progressBar = findViewById(R.id.vContentLoadingProgressBar);

        // hide views
        rootView.setVisibility(View.GONE);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final Bundle extras = getIntent().getExtras();
        // getLong returns 0 for a missing key, so a missing id and a zero id both show the toast.
        // The screen then stays open with its content hidden and no fetch started.
        if (extras != null && extras.getLong("ea.rg.id") != 0l) {
            loadReceiving(extras.getLong("ea.rg.id"));
        } else {
            Toast.makeText(this, "Receiving Id passed in is not valid.", Toast.LENGTH_SHORT).show();
        }

        // The permission and the setting are read once and cached. The menu, the print dialog and
        // item binding use these cached values.
        allowCostView = getSession().hasPermission("AllowCostView");
        onlyPrintCompleted = getSession().getSetting("onlyAllowPrintCompletedReceiving", false);

        // Init Print Manager
        PrintManager.init(getApplicationContext());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.com_obtevia_xilnex_module_receiving_menu_activity_receiving_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passes EventBus the same tag that loadReceiving gives fetchReceiving, so requests with
        // that tag are cancelled as the screen goes away.
        EventBus.getInstance().cancel("tg.fh.rg");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow only finishes the activity. The print item opens the confirmation dialog,
        // which prints the stored receiving.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_print) {
            showPrintDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Print shows once the receiving has loaded, and is hidden again when the flag is set
        // and the receiving is not COMPLETED. bindReceiving calls invalidateOptionsMenu so this
        // runs again once the status is known.
        menu.findItem(R.id.action_print).setVisible(receiving != null);
        // If Only allow complete receiving to print, therefore, needs validate status.
        if(onlyPrintCompleted && receiving != null){
            if(Receiving.Status.COMPLETED != receiving.getStatus()){
                menu.findItem(R.id.action_print).setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Fetches a receiving by id with the progress bar shown. It is package-level so
     * LoadRetryClickListener can call it again with the id it kept. Failures go to a
     * ReceivingLoadErrorListener that holds that same id.
     */
    final void loadReceiving(long receivingId) {

        progressBar.setVisibility(View.VISIBLE);

        receivingService.fetchReceiving(
                receivingId,
                new Response.Listener<Receiving>() {
                    @Override
                    public void onResponse(Receiving receiving) {

                        progressBar.setVisibility(View.GONE);
                        // The report becomes visible here, before bindReceiving fills it, and that
                        // includes the path that still fetches purchase orders.
                        rootView.setVisibility(View.VISIBLE);

                        // Only a PURCHASE_ORDER receiving with a non-empty comma-separated id
                        // string goes on to fetch purchase orders. Every other receiving is bound
                        // with no orders.
                        if(Receiving.Type.PURCHASE_ORDER == receiving.getType() && !TextUtils.isEmpty(receiving.getPurchaseOrderIds())){
                            List<Long> purchaseOrderIds = new ArrayList<>();
                            // Each piece is parsed as it stands, and pieces that fail are logged
                            // and dropped. For example "12,abc, 34" gives [12], because " 34"
                            // keeps its space, and "12,,34" gives [12, 34].
                            String[] ids = receiving.getPurchaseOrderIds().split(",");
                            for(String id : ids){
                                Long longId = null;
                                try{
                                    longId = Long.parseLong(id);
                                }catch (Exception e){
                                    Log.e(LOG_TAG, "getReceiving() onResponse: Convert Long Value failed");
                                }

                                if(longId != null){
                                    purchaseOrderIds.add(longId);
                                }
                            }

                            // If no id parses, this falls through and binds without orders.
                            // Otherwise the receiving is stored in the field first, because the
                            // purchase-order callback binds from that field and not from this
                            // parameter. The return then skips the direct bind below.
                            if(purchaseOrderIds.size() > 0){
                                // Prepare Data
                                ReceivingReportActivity.this.receiving = receiving;
                                // Load Purchase Orders
                                loadPurchaseOrders(purchaseOrderIds);
                                return;
                            }

                        }

                        // No Purchase Orders
                        bindReceiving(receiving, null);
                    }
                },
                new ReceivingLoadErrorListener(this, receivingId),
                "tg.fh.rg", true);
    }

    /**
     * Fetches the listed purchase orders and binds them with the receiving already stored by
     * loadReceiving. It is package-level so PurchaseOrdersRetryClickListener can repeat it with
     * the same id list, and failures go to a PurchaseOrdersErrorListener holding that list.
     */
    final void loadPurchaseOrders(final List<Long> purchaseOrderIds) {
        progressBar.setVisibility(View.VISIBLE);

        purchaseOrderService.fetchPurchaseOrders(
                purchaseOrderIds,
                new Response.Listener<List<PurchaseOrder>>() {
                    @Override
                    public void onResponse(List<PurchaseOrder> purchaseOrders) {

                        progressBar.setVisibility(View.GONE);
                        rootView.setVisibility(View.VISIBLE);
                        // Binds the receiving field, not a parameter, so the field must be set
                        // before this method runs.
                        bindReceiving(receiving, purchaseOrders);
                    }
                },
                new PurchaseOrdersErrorListener(this, purchaseOrderIds),
                "tg.fh.po.io", true);
    }

    /**
     * Asks for confirmation before printing. The cost checkbox is shown only with AllowCostView.
     * Without that permission it is hidden and forced unchecked, so the print button always passes
     * false for showCost.
     */
    private void showPrintDialog() {

        AlertDialog.Builder builder = null;
        LayoutInflater inflater = this.getLayoutInflater();
        View dialogView = null;

        dialogView = inflater.inflate(R.layout.com_obtevia_xilnex_module_receiving_dialog_confirm_receiving_print, null);

        final CheckBox checkBox = dialogView.findViewById(R.id.vCheckBox);
        checkBox.setText(getString(R.string.com_obtevia_xilnex_module_receiving_printCost));

        if(!allowCostView){
            checkBox.setVisibility(View.GONE);
            checkBox.setChecked(false);
        }else{
            checkBox.setVisibility(View.VISIBLE);
        }

        builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        // The back key or an outside touch cannot dismiss the dialog, so only the print or cancel
        // button closes it. Cancel has a null listener, so it just dismisses.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.com_obtevia_xilnex_module_receiving_printReceiving_msg));
        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.com_obtevia_xilnex_module_receiving_print), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Prints the receiving field as it stands when the button is pressed, with the
                // checkbox state as showCost.
                openReceivingPrint(receiving, checkBox.isChecked());
            }
        });

        builder.setNegativeButton(getString(R.string.com_obtevia_xilnex_module_receiving_cancel), null);

        builder.show();
    }

    /**
     * Maps the receiving, the company info and the session user into PrintCompany, PrintData,
     * PrintItem and PrintHeader objects. It then hands the request to the printer from
     * PrintManager, which onCreate initialized. The progress bar is shown only while the request
     * is built and is hidden again before print is called.
     */
    private void openReceivingPrint(Receiving receiving, boolean showCost) {

        progressBar.setVisibility(View.VISIBLE);

        PrintCompany printCompany = new PrintCompany();
        CompanyInfo companyInfo = getSession().getCompany();

        // With no company info, PrintCompany is passed along just as it was constructed.
        if(companyInfo != null){
            printCompany.setName(companyInfo.getName());
            printCompany.setAddress(companyInfo.getAddress());
            printCompany.setPhone(companyInfo.getPhone());
            // The SST tax type and the tax number are set only when the tax number has non-blank
            // text. A null, empty or all-space number leaves both null.
            printCompany.setTaxType((companyInfo.getTaxNo() == null || companyInfo.getTaxNo().trim().length() == 0) ? null : "SST");
            printCompany.setTaxNo(
                    (companyInfo.getTaxNo() == null || companyInfo.getTaxNo().trim().length() == 0) ? null : companyInfo.getTaxNo());
            printCompany.setEmail(companyInfo.getEmail());
            printCompany.setCity(companyInfo.getCity());
            printCompany.setRegNo(companyInfo.getRegNo());
        }

        String status = null;

        // Status becomes the constant's name for the four listed values. Any other status,
        // including null, leaves it null.
        if(Receiving.Status.NEW == receiving.getStatus()){
            status = "NEW";
        }else if(Receiving.Status.SAVED == receiving.getStatus()){
            status = "SAVED";
        }else if(Receiving.Status.COMPLETED == receiving.getStatus()){
            status = "COMPLETED";
        }else if(Receiving.Status.CANCELLED == receiving.getStatus()){
            status = "CANCELLED";
        }

        PrintData printData = new PrintData();
        printData.setNo(receiving.getNo());
        printData.setStatus(status);
        printData.setLocation(receiving.getLocation());
        // Dates go into the print data as epoch milliseconds, or as null when absent.
        printData.setDate((receiving.getDate() != null) ? receiving.getDate().getTime() : null);
        printData.setReceiveBy(
                (receiving.getReceiveBy() != null) ? receiving.getReceiveBy() : null);
        // The user name is trimmed. No user, or an empty name, gives an empty string rather than
        // null.
        printData.setUserName((getSession().getUser() != null && !TextUtils.isEmpty(getSession().getUser().getName())) ? getSession().getUser().getName().trim() : "" );
        printData.setInvoiceAmount(receiving.getInvoiceAmount());
        printData.setInvoiceDate(
                (receiving.getInvoiceDate() != null) ? receiving.getInvoiceDate().getTime() : null);
        printData.setInvoiceNo(receiving.getInvoiceNo());
        printData.setVendorCode(receiving.getVendorCode());
        printData.setVendorName(receiving.getVendorName());
        printData.setPrintedAt(new Date().getTime());
        printData.setShowCost(showCost);

        // A purchase-order receiving carries its raw id string as refId, plus the order numbers
        // joined by commas with empty numbers skipped. For example, numbers PO1, empty and PO3
        // give "PO1,PO3". A transfer receiving carries the transfer id instead, and other types
        // set no refId.
        if(Receiving.Type.PURCHASE_ORDER == receiving.getType()){
            printData.setRefId(receiving.getPurchaseOrderIds());

            String poNumbers = "";

            for(PurchaseOrder purchaseOrder : purchaseOrders){
                if(TextUtils.isEmpty(purchaseOrder.getNo())) continue;

                if(!TextUtils.isEmpty(poNumbers)) {
                    poNumbers += ("," + purchaseOrder.getNo());
                }else{
                    poNumbers += purchaseOrder.getNo();
                }
            }

            printData.setPoNumbers(poNumbers);

        }else if(Receiving.Type.TRANSFER_RECEIVE == receiving.getType()){
            printData.setRefId(receiving.getTransferId());
        }

        // One PrintItem is built per receiving item, in the same order.
        ArrayList<PrintItem> printItems = new ArrayList<>();

        for(ReceivingItem item : receiving.getItems()){
            PrintItem printItem = new PrintItem();

            printItem.setSku(item.getSku());
            printItem.setDescription(item.getDescription());
            printItem.setUnitCode(item.getUnitCode());
            printItem.setUnitName(item.getUnitName());
            printItem.setBarcode(item.getBarcode());
            // The item types map to codes 1 to 9 in the order listed. An unlisted or null type
            // gets 0.
            if(ReceivingItem.ItemType.NORMAL == item.getType()){
                printItem.setTypeCode(1);
            }else if(ReceivingItem.ItemType.MATRIX == item.getType()){
                printItem.setTypeCode(2);
            }else if(ReceivingItem.ItemType.SERIAL == item.getType()){
                printItem.setTypeCode(3);
            }else if(ReceivingItem.ItemType.BUNDLE == item.getType()){
                printItem.setTypeCode(4);
            }else if(ReceivingItem.ItemType.POSTPACK == item.getType()){
                printItem.setTypeCode(5);
            }else if(ReceivingItem.ItemType.PREPACK == item.getType()){
                printItem.setTypeCode(6);
            }else if(ReceivingItem.ItemType.SERVICE == item.getType()){
                printItem.setTypeCode(7);
            }else if(ReceivingItem.ItemType.WEIGHTED == item.getType()){
                printItem.setTypeCode(8);
            }else if(ReceivingItem.ItemType.VOUCHER == item.getType()){
                printItem.setTypeCode(9);
            }else{
                printItem.setTypeCode(0);
            }
            printItem.setUnitSize(item.getUnitSize());
            printItem.setLotNo(item.getLotNo());

            // Cost and total are set only when showCost is true. Otherwise this code leaves them
            // unset.
            if(showCost){
                printItem.setCost(item.getCost());
                // Total is quantity × cost, for example 3 × 2.50 = 7.50. It is 0 when the quantity
                // is 0 or there is no cost.
                printItem.setTotal(
                        (item.getQuantity() == 0 || item.getCost() == null) ? 0 : item.getQuantity() * item.getCost()
                );
            }

            printItem.setNote(item.getNote());
            printItem.setExpiry(item.getExpiry());

            printItems.add(printItem);
        }

        printData.setItems(printItems);

        PrintHeader printHeader = new PrintHeader();
        printHeader.setPrintDate(DateUtils.formatDate(new Date()));
        // Uses the same trimmed name and empty-string fallback as the user name in the print data.
        printHeader.setPrintedBy(
                (getSession().getUser() != null && !TextUtils.isEmpty(getSession().getUser().getName())) ? getSession().getUser().getName().trim() : "" );


        PrintRequest printRequest = new PrintRequest(printCompany, printData, null, printHeader);

        progressBar.setVisibility(View.GONE);
        PrintManager.getInstance().getPrinter().print(this, printRequest);
    }

    /**
     * Stores the receiving and its purchase orders in the fields that printing reads, then fills
     * every header view and the item list. invalidateOptionsMenu makes onPrepareOptionsMenu run
     * again, so the print action reflects the now non-null receiving and its status.
     */
    private void bindReceiving(Receiving receiving, List<PurchaseOrder> purchaseOrders) {

        this.receiving = receiving;
        this.purchaseOrders = (purchaseOrders == null) ? new ArrayList<PurchaseOrder>() : purchaseOrders;

        invalidateOptionsMenu();

        // A null status shows as an empty string, and otherwise the enum's toString is shown.
        // Dates are formatted by DateUtils or left empty when null.
        idText.setText(String.format("# %s", receiving.getNo()));
        statusText.setText(receiving.getStatus() != null ? receiving.getStatus().toString() : "");
        dateText.setText(receiving.getDate() != null ? DateUtils.formatDate(receiving.getDate()) : "");
        receiveByText.setText(receiving.getReceiveBy());
        locationText.setText(receiving.getLocation());
        invoiceNoText.setText(receiving.getInvoiceNo());
        invoiceAmountText.setText(String.valueOf(receiving.getInvoiceAmount()));
        invoiceDateText.setText(receiving.getInvoiceDate() != null ? DateUtils.formatDate(receiving.getInvoiceDate()) : "");
        postingDateText.setText(receiving.getPostingDate() != null ? DateUtils.formatDate(receiving.getPostingDate()) : "");
        vendorNameText.setText(receiving.getVendorName());
        vendorCodeText.setText(receiving.getVendorCode());

        // Reference Id and PO No.
        refIdView.setVisibility(View.GONE);
        // Both reference rows start hidden, so only the row that fits the type is shown. Other
        // receiving types show neither row.
        refPoNoView.setVisibility(View.GONE);
        if (Receiving.Type.PURCHASE_ORDER == receiving.getType()) {
            refIdView.setVisibility(View.VISIBLE);
            refIdText.setText(receiving.getPurchaseOrderIds());

            refPoNoView.setVisibility(View.VISIBLE);
            // Same join as in openReceivingPrint: order numbers that are empty are skipped and the
            // rest are joined by commas. With no orders, the text is empty.
            String poNumbers = "";
            for(PurchaseOrder purchaseOrder : this.purchaseOrders){
                if(TextUtils.isEmpty(purchaseOrder.getNo())) continue;

                if(!TextUtils.isEmpty(poNumbers)) {
                    poNumbers += ("," + purchaseOrder.getNo());
                }else{
                    poNumbers += purchaseOrder.getNo();
                }
            }
            refPoNoText.setText(poNumbers);
        } else if (Receiving.Type.TRANSFER_RECEIVE == receiving.getType()) {
            refIdView.setVisibility(View.VISIBLE);
            refIdText.setText(receiving.getTransferId());
        }

        remarkText.setText(receiving.getRemark());

        // Loading Items
        if (this.receiving.getItems().size() == 0) {
            // With no items, the whole item card is hidden and no total row is added.
            itemCard.setVisibility(View.GONE);
        } else {
            itemCard.setVisibility(View.VISIBLE);
            // Each item adds one row to this container, and a bold total row is added last.
            LinearLayout container = (LinearLayout) findViewById(R.id.vItemContainer);

            double totalCost = 0;
            double totalUnit = 0;

            for (ReceivingItem item : this.receiving.getItems()) {

                // Without AllowCostView, or without a cost, the cost counts as 0.
                // addItemRow also hides that column.
                double cost = allowCostView && item.getCost() != null ? item.getCost() : 0;

                // Example with AllowCostView: an item of 2 at 1.50 and an item of 4 with no cost
                // give rows of 3.00 and 0.00. The running totals end at totalCost 3.00 and
                // totalUnit 6.
                totalUnit += item.getQuantity();

                totalCost += item.getQuantity() * cost;
                addItemRow(item.getDescription(), item.getQuantity() * cost, item.getQuantity(), container, false);
            }

            // The total row reuses addItemRow in bold with the localized total label.
            addItemRow(getString(R.string.com_obtevia_xilnex_module_receiving_total), totalCost, totalUnit, container, true);
        }
    }

    /**
     * Appends one horizontal row to the container with description, amount and quantity cells.
     * Sizes are written in dp and converted to pixels. The bold flag styles all three cells, which
     * is how the total row is set apart.
     */
    private void addItemRow(String itemName, double itemCost, double qty, LinearLayout container, boolean bold) {

        final float scale = getResources().getDisplayMetrics().density;

        // Converts dp to px with rounding. At density 2.0, 8 dp gives (int)(16 + 0.5) = 16 px of
        // padding, and 16 dp gives a 32 px margin.
        final int CELL_PADDING = (int) (8 * scale + 0.5f);

        final int margin = (int) (16 * scale + 0.5f);

        // Each cell has width 0 with weights 0.7, 0.5 and 0.4, so they split the width left after
        // the margins at about 44%, 31% and 25%. When the amount cell is GONE, the other two share
        // that width in a 0.7 to 0.4 ratio.
        LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.7f);
        descParams.gravity = Gravity.CENTER_VERTICAL;
        descParams.leftMargin = margin;


        LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.5f);
        amountParams.gravity = Gravity.CENTER_VERTICAL;

        LinearLayout.LayoutParams qtyParams = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                0.4f);
        qtyParams.gravity = Gravity.CENTER_VERTICAL;
        qtyParams.rightMargin = margin;


        LinearLayout innerContainer = new LinearLayout(this);
        innerContainer.setOrientation(LinearLayout.HORIZONTAL);
        innerContainer.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView descCellView = new TextView(this);
        descCellView.setLayoutParams(descParams);
        descCellView.setTextAppearance(this, R.style.TextAppearance_MaterialComponents_Body2);
        descCellView.setGravity(Gravity.START);
        descCellView.setPadding(0, CELL_PADDING, 0, CELL_PADDING);
        // A null name shows "-". Long names wrap to at most four lines and then end with an
        // ellipsis.
        descCellView.setText(itemName == null ? "-" : itemName);
        descCellView.setMaxLines(4);
        descCellView.setEllipsize(TextUtils.TruncateAt.END);

        if (bold) {
            descCellView.setTypeface(null, Typeface.BOLD);
        }


        TextView qtyCellView = new TextView(this);
        qtyCellView.setLayoutParams(qtyParams);
        qtyCellView.setTextAppearance(this, R.style.TextAppearance_MaterialComponents_Body2);

        qtyCellView.setGravity(Gravity.END);
        qtyCellView.setPadding(0, CELL_PADDING, 0, CELL_PADDING);
        qtyCellView.setText(NumberFormatter.format(qty));

        if (bold) {
            qtyCellView.setTypeface(null, Typeface.BOLD);
        }


        // Locale.US keeps comma grouping and a dot decimal whatever the device locale is. The
        // pattern always shows two decimals, so 1234.5 becomes "1,234.50" and 0 becomes "0.00".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);
        formatter.applyPattern("###,##0.00");
        String amountText = formatter.format(itemCost);

        TextView amountCellView = new TextView(this);
        amountCellView.setLayoutParams(amountParams);
        amountCellView.setTextAppearance(this, R.style.TextAppearance_MaterialComponents_Body2);
        amountCellView.setGravity(Gravity.CENTER);
        amountCellView.setPadding(0, CELL_PADDING, 0, CELL_PADDING);
        amountCellView.setText(amountText);

        if (bold) {
            amountCellView.setTypeface(null, Typeface.BOLD);
        }

        // Without AllowCostView, every row hides its amount cell and also hides itemSubtotalText.
        // Repeating that hide on each row has the same effect as hiding it once.
        if(!allowCostView){
            amountCellView.setVisibility(View.GONE);
            itemSubtotalText.setVisibility(View.GONE);
        }

        // Cells are added as description, amount, quantity, so the amount column sits in the
        // middle even though the quantity cell was built first.
        innerContainer.addView(descCellView);
        innerContainer.addView(amountCellView);
        innerContainer.addView(qtyCellView);

        container.addView(innerContainer);


    }
}
