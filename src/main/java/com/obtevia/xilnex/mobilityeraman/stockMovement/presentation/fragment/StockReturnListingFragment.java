/*
 * Shows the lines of a stock return being built, lets the user add items through the barcode
 * camera or the text search, and lets them edit or delete lines. Scan results come back through
 * the item visitor. Supported kinds become StockBatch rows with a negative quantity, which are
 * merged into the activity's current segment session inside a Realm transaction, and each outcome
 * is reported in the event log. After every change the total and the list adapter are refreshed
 * from the session's movement. The scanner is paused and resumed around bottom sheet moves,
 * dialogs, log display and the fragment lifecycle, and the sheet's peek height follows whichever
 * input view is active.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.core.result.AddItemResult;
import common.core.feature.item.model.Item;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.stock.item.BundleItem;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.ItemSource;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.stock.item.NormalItem;
import app.stock.item.PostpackItem;
import app.stock.item.PrepackItem;
import app.stock.item.SerialItem;
import app.stock.item.WeightedItem;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.widget.EventLogView;
import com.obtevia.widget.log.EventLogEntry;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.ScannerController;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.ScannerController.InputMode;
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.StockReturnActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.StockReturnItemListAdapter;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import io.realm.Realm;

import java.util.Date;

import common.lib.util.DialogHelper;
import util.NumberFormatter;

/**
 * A fragment representing a list of Items.
 */
public class StockReturnListingFragment extends BaseSessionFragment implements SearchView.OnQueryTextListener {

    /**
     * onViewCreated reads these two argument keys and newInstance writes them, so both places must
     * use the same constants.
     */
    private static final String ARG_IS_EDIT_MODE = "arg.rg.ls.is.ee";
    private static final String ARG_IS_DEFAULT_TO_CAMERA = "arg.rg.ls.is.dt.ue.ca";
    /**
     * The options menu saves the camera toggle in the session's preferences under this key.
     */
    private static final String PREFS_INPUT_TYPE = "stockReturn.cameraMode";
    @BindView(R.id.vRootContainer)
    LinearLayout vRootContainer;
    @BindView(R.id.vBottomPadding)
    View vBottomPadding;
    @BindView(R.id.vScannerView)
    DecoratedBarcodeView vScannerView;
    @BindView(R.id.vBottomSheetLayout)
    LinearLayout vBottomSheetLayout;
    @BindView(R.id.vTotalCount)
    TextView vTotalCount;
    @BindView(R.id.vScannedItemsRecyclerView)
    RecyclerView vScannedItemsRecyclerView;
    @BindView(R.id.vItemSearchView)
    ItemSearchView vItemSearchView;
    @BindView(R.id.vItemFilter)
    SearchView vItemFilter;
    @BindView(R.id.vEventLogView)
    EventLogView vEventLogView;
    /**
     * Every write in this fragment runs on this Realm, between a beginTransaction and a commit or
     * cancel.
     */
    Realm realm;

    /**
     * This is created in onViewCreated, after the views are bound. The lifecycle methods,
     * listeners and log helpers all call it, so none of them may run before onViewCreated.
     */
    ScannerController scanController;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private ItemRepository itemRepository;
    /**
     * The scanner controller uses this item source for lookups, limited to the session's outlet.
     */
    private DataManager stockSource;
    private StockReturnItemListAdapter itemAdapter;
    /**
     * True selects the camera scanner input and false selects the text search input. The arguments
     * set it first, and the options menu toggle can change it later.
     */
    private boolean cameraMode;
    /**
     * When true, list rows open the edit dialog. When false, the scanner controller's input views
     * are hidden.
     */
    private boolean isEditMode;
    /**
     * These theme colors are resolved once in onViewCreated, and logSuccess and logError apply
     * them to the event log.
     */
    private int positiveColor, negativeColor;
    private int onPositiveColor, onNegativeColor;
    /**
     * This callback ties decoding to the sheet position, and it is only registered while the
     * fragment is resumed.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override
        public void onStateChanged(View bottomSheet, int newState) {

            // STATE_SETTLING, STATE_HIDDEN and any other state fall through without changing the
            // scanner.
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    //resume scanner if collapsed
                    scanController.startDecoding();
                    break;
                case BottomSheetBehavior.STATE_EXPANDED:
                case BottomSheetBehavior.STATE_DRAGGING:
                    //pause scanner while expanded or dragging
                    scanController.pause();
                    break;
            }

        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {

        }
    };
    /**
     * The scanner controller hands each lookup result to this visitor. Only normal, postpack and
     * prepack items are added. Every other kind is logged as not supported, and a plain message is
     * logged as not found.
     */
    private ItemSource.ItemVisitor scanListener = new ItemSource.ItemVisitor() {

        @Override
        public void visitBundle(BundleItem bundleItem) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(bundleItem.getSubtitle())));
        }

        @Override
        public void visitMessage(String message) {
            // The message text fills the placeholder in the not-found string.
            logError(getString(R.string.item_notFound_withPlaceholder, message));
        }

        @Override
        public void visitMatrix(MatrixItem matrixItem) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(matrixItem.getSubtitle())));
        }

        @Override
        public void visitMatrixVariant(MatrixVariantItem matrixVariantItem) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(matrixVariantItem.getSubtitle())));
        }

        @Override
        public void visitNormal(NormalItem normalItem) {
            // add to list
            scanController.pause();
            addScannedItem(normalItem);
        }

        @Override
        public void visitPostpack(PostpackItem postpackItem) {
            scanController.pause();
            addScannedItem(postpackItem);
        }

        @Override
        public void visitPrepack(PrepackItem prepackItem) {
            scanController.pause();
            addScannedItem(prepackItem);
        }

        @Override
        public void visitSerial(SerialItem serialItem) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(serialItem.getSubtitle())));
        }

        @Override
        public void visitOther(ItemResult item) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(item.getSubtitle())));
        }

        @Override
        public void visitWeighted(WeightedItem weightedItem) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(weightedItem.getSubtitle())));
        }
    };

    @Override
    public void onPause() {
        // Pauses decoding and detaches the sheet callback. onResume attaches it again, so the two calls
        // must stay paired.
        super.onPause();
        scanController.pause();
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission reply is forwarded to the scanner controller so it can react to a granted
        // or denied request.
        scanController.onPermissionResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing here picks up any change made to the session while the fragment was not
        // resumed.
        updateTotal(getController().getMovement());
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        // The input mode must be set before the peek update, because updateBottomSheetPeek
        // measures the view of the current mode.
        scanController.setInputMode(cameraMode ?
                InputMode.SCANNER : InputMode.TEXT_INPUT);

        updateBottomSheetPeek();
        scanController.startDecoding();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.action_useCamera:
                // The checked state is flipped by hand, then copied into cameraMode, the stored
                // preference and the scanner input mode.
                item.setChecked(!item.isChecked());
                cameraMode = item.isChecked();

                //store preference
                getSession().getPreferences().edit().putBoolean(PREFS_INPUT_TYPE, item.isChecked()).apply();

                scanController.setInputMode(item.isChecked() ? InputMode.SCANNER : InputMode.TEXT_INPUT);

                // The peek height depends on which input view is shown, so it is recomputed after
                // a mode switch.
                updateBottomSheetPeek();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout
                .fragment_stock_movement_detail_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set up butter knife bindings ---------------------------------------------------------------------------------------
        ButterKnife.bind(this, view);
        // This enables the options menu, so the camera toggle can reach onOptionsItemSelected.
        setHasOptionsMenu(true);


        // load arguments
        if (getArguments() != null){
            // Without arguments, both flags keep their false defaults: rows are not editable and
            // text input is used.
            isEditMode = getArguments().getBoolean(ARG_IS_EDIT_MODE);
            cameraMode = getArguments().getBoolean(ARG_IS_DEFAULT_TO_CAMERA);
        }

        //load theme colors
        TypedValue typedValue = new TypedValue();
        // This resolves textColorPrimary with references followed, and its data is then passed as
        // the style from which the four color attributes are read.
        requireContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);

        TypedArray a = requireContext().obtainStyledAttributes(typedValue.data,
                new int[]{
                        R.attr.colorPositive,
                        R.attr.colorOnPositive,
                        R.attr.colorNegative,
                        R.attr.colorOnNegative
                });


        // Indices 0 to 3 follow the order of the attribute array above. Each fallback color is
        // used when its attribute has no value.
        positiveColor = a.getColor(0, ContextCompat.getColor(requireContext(), R.color.green_400));
        onPositiveColor = a.getColor(1, ContextCompat.getColor(requireContext(), R.color.black_alpha87));

        negativeColor = a.getColor(2, ContextCompat.getColor(requireContext(), R.color.red_400));
        onNegativeColor = a.getColor(3, ContextCompat.getColor(requireContext(), R.color.white_alpha87));

        // The TypedArray must be recycled once the colors have been read.
        a.recycle();

        // Opened here and closed in onDestroyView. The item repository below follows the same pairing.
        realm = StockMovementRealmProvider.openRealm(getSession());

        itemRepository = new ItemRepository(getSession());

        //set data source
        stockSource = new DataManager(getSession());

        // Scanned lookups are limited to the session's outlet, which matches the outlet filter set
        // on the search view below.
        stockSource.setOutlet(getSession().getOutlet());

        // The total is shown as an absolute value because return quantities are stored as negative
        // numbers; a total of -4.0 is shown as 4.0.
        vTotalCount.setText(getString(R.string.stockMovement_receiving_totalItemCount,
                Double.toString(Math.abs(getController().getTotalQuantity()))));

        bottomSheetBehavior = BottomSheetBehavior.from(vBottomSheetLayout);
        // The sheet starts collapsed, which is the state in which the callback resumes decoding.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // The peek height needs measured view heights, and those stay zero until the first layout
        // pass.
        vBottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {

                        // called once layout is done, so the view heights are known

                        vBottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
                                this);
                        // The listener removes itself first, so only the first layout triggers
                        // this update. Later updates come from onResume and the menu toggle.
                        updateBottomSheetPeek();

                    }

                });
        itemAdapter = new StockReturnItemListAdapter();

        // Rows become clickable only in edit mode; otherwise the list is view only.
        if (isEditMode) {
            itemAdapter.setClickListener(new StockReturnItemListAdapter
                    .StockReturnItemClickListener() {

                @Override
                public void onItemClick(StockBatch batch) {
                    // Rows open the dialog as an existing line, so the dialog offers Apply and
                    // Delete.
                    showItemEditDialog(batch, false);
                }

            });
        }

        vScannedItemsRecyclerView.setAdapter(itemAdapter);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(requireContext());

        vScannedItemsRecyclerView.setLayoutManager(mLayoutManager);
        vScannedItemsRecyclerView.addItemDecoration(new DividerItemDecoration
                (requireContext(), DividerItemDecoration.VERTICAL));
        // The filter search view narrows the listed lines through the adapter's filter.
        vItemFilter.setOnQueryTextListener(this);
        vItemFilter.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Returning false lets the SearchView run its own close handling after focus moves
                // to the item search view.
                vItemSearchView.requestFocus();
                return false;
            }
        });

        //Set outlet filter to the quailfying items.
        vItemSearchView.setOutletFilter(getSession().getOutlet());

        int scannerDecodeMask = 65484;

        // The controller owns both input views and sends each lookup result from stockSource to
        // scanListener.
        scanController = new ScannerController(requireActivity(), stockSource, vScannerView,
                vItemSearchView, scanListener,
                scannerDecodeMask);

        // The scanner view is made visible but left paused. Decoding starts from onResume, from a
        // collapsed sheet, or after a log entry.
        vScannerView.setVisibility(View.VISIBLE);
        scanController.pause();

        // Outside edit mode, the controller hides its scanner and search inputs.
        if (!isEditMode) {
            scanController.hideAll();
        }

        vEventLogView.addEntry(null, false);
        // Opening the log pauses decoding and dismissing it starts decoding again, so these two
        // listeners must stay paired.
        vEventLogView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanController.pause();
            }
        });

        vEventLogView.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                scanController.startDecoding();
            }
        });
    }

    /**
     * The host must be StockReturnActivity, or the cast throws ClassCastException. Each call asks
     * the activity again, so it returns the activity's current segment session at the time of the
     * call.
     */
    final LineItemMerger getController() {
        return ((StockReturnActivity) requireActivity()).getCurrentSegmentSession();
    }

    /**
     * The flags are stored in the arguments Bundle, so they survive re-creation of the fragment.
     */
    public static StockReturnListingFragment newInstance(boolean isEditMode, boolean defaultToCamera) {

        StockReturnListingFragment fragment = new StockReturnListingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_EDIT_MODE, isEditMode);
        args.putBoolean(ARG_IS_DEFAULT_TO_CAMERA, defaultToCamera);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Opens the item edit dialog where user can edit the quantity or delete the item.
     */
    private void showItemEditDialog(final StockBatch batch, final boolean isNew) {

        // The dialog shows the batch's description, remarks, formatted cost and absolute quantity;
        // a stored quantity of -3 starts the selector at 3.
        View view = getLayoutInflater().inflate(R.layout.dialog_stock_return_item_edit, null);

        // bind views
        TextView vItemName = (TextView) view.findViewById(R.id.vItemName);
        TextView vDescription = (TextView) view.findViewById(R.id.vDescription);
        TextView vPrice = (TextView) view.findViewById(R.id.vPrice);
        final QuantitySelectorView quantitySelector = (QuantitySelectorView) view.findViewById(R.id
                .vQuantitySelector);

        // set values
        vItemName.setText(batch.getDescription());
        vDescription.setText(batch.getRemarks());
        vPrice.setText(NumberFormatter.format(batch.getCost()));
        quantitySelector.setCurrentValue(Math.abs(batch.getQuantity()));

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(view);
        // Dismiss has a null listener, so it only closes the dialog and leaves the batch
        // unchanged.
        builder.setNegativeButton(getString(R.string.general_dismiss), null);
        final AlertDialog dialog = builder.create();

        //show edit buttons depending on mode

        if (isNew) {
            // The buttons are created with empty listeners here, and their real actions are
            // attached in onShow.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.general_add),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
        } else {
            // An existing line gets Apply and Delete instead of Add.
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.general_apply),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.general_delete),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
        }

        // attach the button actions once the dialog is shown
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(final DialogInterface di) {

                // The buttons exist only once the dialog is shown. Setting the button view's own
                // click listener replaces the dialog's automatic dismiss, so each action dismisses
                // the dialog itself.
                final AlertDialog alertDialog = (AlertDialog) di;

                alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener
                        (new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                // The selector value is passed as a positive count, and
                                // adjustStock stores it negated.
                                adjustStock(batch, quantitySelector.getCurrentValue(), isNew);
                                di.dismiss();
                            }
                        });
                if (!isNew) {
                    // Delete asks for confirmation first, and the edit dialog stays open behind
                    // the confirmation.
                    alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL)
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {

                                    //show delete confirmation dialog
                                    DialogHelper.alert(requireContext(), null,
                                            String.format("Delete %s", batch.getDescription()), true,
                                            getString(R.string.general_delete), new DialogInterface
                                                    .OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialogInterface,
                                                                    int j) {

                                                    // The Realm object must be deleted inside a
                                                    // transaction on this fragment's Realm.
                                                    realm.beginTransaction();

                                                    batch.delete();

                                                    realm.commitTransaction();

                                                    di.dismiss();

                                                    // As in adjustStock, the list and total are
                                                    // refreshed after the delete and decoding resumes.
                                                    updateTotal(getController().getMovement());
                                                    scanController.startDecoding();
                                                    di.dismiss();

                                                }

                                            }

                                    ).show();
                                }
                            });
                }
            }
        });

        dialog.show();

    }

    /**
     * Applies the quantity chosen in the edit dialog. An existing line is either folded into a
     * matching line returned by the controller or given the new quantity. A new line is merged
     * through the controller and the result is logged. Quantities are stored negated, so choosing
     * 5 stores -5.
     */
    final void adjustStock(StockBatch batch, double quantity, boolean isNew) {

        if (!isNew) {

            // Every path in both branches begins a transaction and then reaches commitTransaction or
            // cancelTransaction. Do not return between them.
            realm.beginTransaction();

            // When findExistingItem returns another line that matches this batch, this batch is
            // folded into it.
            StockBatch existingBatch = getController()
                    .findExistingItem(batch, false);

            if (existingBatch != null) {
                // add quantity
                existingBatch.setQuantity(existingBatch.getQuantity() - quantity);
                batch.delete();
            } else {
                // With no match, the chosen count replaces the old quantity instead of adding to
                // it: -2 with 5 chosen becomes -5.
                batch.setQuantity(0 - quantity);
            }

            realm.commitTransaction();

        } else {

            realm.beginTransaction();

            // If the merge fails, cancelling the transaction also undoes this quantity change.
            batch.setQuantity(0 - quantity);

            AddItemResult result = getController().mergeItem(batch);

            if (result.isSuccess()) {
                realm.commitTransaction();
                logSuccess(getString(R.string.stockMovement_ItemAdded, batch.getDescription()));
            } else {
                realm.cancelTransaction();
                logError(result.getMessage());
            }

        }

        // This runs after either branch, so the total, the list and decoding are restored whatever
        // the outcome.
        updateTotal(getController().getMovement());
        scanController.startDecoding();

    }

    /**
     * The total text comes from the controller, while the list rows come from the given movement,
     * so callers pass the controller's movement to keep the two in step.
     */
    final void updateTotal(StockMovement movement) {

        vTotalCount.setText(getString(R.string.stockMovement_receiving_totalItemCount,
                Double.toString(Math.abs(getController().getTotalQuantity()))));

        itemAdapter.updateItems(movement.getItems());

    }

    /**
     * Builds a one-unit return line for a scanned item. The batch gets the copied item fields, a
     * quantity of -1, remarks and a cost from the item's pricing for the session outlet, and no
     * type or expiry. The merge runs in one transaction, so a failed merge leaves nothing written.
     */
    private void addScannedItem(Item item) {

        ProductPricing productInfo = itemRepository.findPricing(item.getItemId());

        StockBatch batch = new StockBatch();
        batch.copyFrom(item);
        batch.setQuantity(-1);
        batch.setRemarks(productInfo.getDescription());
        batch.setCost(productInfo.priceForType(getSession().getOutlet()
                .getId()));
        batch.setType(null);
        batch.setExpiryDate(null);
        realm.beginTransaction();

        AddItemResult result = getController().mergeItem(batch);

        if (result.isSuccess()) {
            realm.commitTransaction();
            logSuccess(getString(R.string.stockMovement_ItemAdded, item.getSubtitle()));
        } else {
            realm.cancelTransaction();
            logError(result.getMessage());
        }

        // The refresh runs on both outcomes, and the log helper has already resumed decoding.
        updateTotal(getController().getMovement());
    }

    @Override
    public void onDestroyView() {
        // This closes the Realm and the item repository opened in onViewCreated.
        super.onDestroyView();
        realm.close();
        itemRepository.close();

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter filters its rows on each keystroke, and returning false keeps the
        // SearchView's default handling.
        itemAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView skips its default submit
        // action.
        itemAdapter.getFilter().filter(query);
        return true;
    }

    /**
     * Each log helper adds a time-stamped entry, recolors and shows the log view, and then resumes
     * decoding. This is how scanning restarts after the visitor pauses it.
     */
    private void logSuccess(String message) {
        vEventLogView.addEntry(new EventLogEntry(new Date(), message), true);
        vEventLogView.setBackgroundColor(positiveColor);
        vEventLogView.setTextColor(onPositiveColor);
        vEventLogView.show();
        scanController.startDecoding();
    }

    private void logError(String message) {
        // The error entry also carries the negative color itself.
        vEventLogView.addEntry(new EventLogEntry(new Date(), negativeColor,
                message), true);
        vEventLogView.setBackgroundColor(negativeColor);
        vEventLogView.setTextColor(onNegativeColor);
        vEventLogView.show();
        scanController.startDecoding();

    }

    private void updateBottomSheetPeek() {

        // The peek height is the root height minus the active input view's height; a 1200 px root
        // with a 500 px scanner gives a 700 px peek. Before layout, both heights are 0, so the
        // peek is 0.
        int peekHeight = vRootContainer.getHeight() - (scanController.getInputMode() ==
                InputMode.SCANNER ? vScannerView.getHeight() : vItemSearchView.getHeight());
        bottomSheetBehavior.setPeekHeight(peekHeight);
    }
}
