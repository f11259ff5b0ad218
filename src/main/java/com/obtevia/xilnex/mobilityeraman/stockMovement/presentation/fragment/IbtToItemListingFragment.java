/*
 * Lets the user add items to a stock movement by camera scan or text search, and shows the
 * movement's lines in a filterable list. A ScannerController resolves each input and hands the
 * result to itemScanListener. Normal, postpack and prepack items become a priced StockBatch, which
 * is merged into the host activity's LineItemMerger inside a Realm transaction; other types are
 * reported in the event log. When editing is enabled, tapping a line opens a dialog that changes
 * its quantity or deletes it. The list sits in a bottom sheet over the input view, and expanding
 * or dragging that sheet pauses decoding. The Realm is opened in onViewCreated and closed in
 * onDestroy, and the sheet callback is added in onResume and removed in onPause.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import common.lib.util.DialogHelper;
import util.NumberFormatter;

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
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtToActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.IbtToItemListingAdapter;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import io.realm.Realm;

import java.util.Date;

/**
 * Fragment to scan items/view scanned items in a list during IBT To.
 */
public class IbtToItemListingFragment extends BaseSessionFragment implements SearchView.OnQueryTextListener {

    /**
     * Bundle keys that newInstance writes and onViewCreated reads back.
     */
    private static final String ARG_EDIT_ENABLED = "arg.it.to.ls.is.ee";
    private static final String ARG_CAMERA_MODE = "arg.it.to.ls.is.ue.ca";

    @BindView(R.id.vRootContainer)
    LinearLayout vRootContainer;

    @BindView(R.id.vBottomSheetLayout)
    LinearLayout vBottomSheetLayout;

    @BindView(R.id.vScannerView)
    DecoratedBarcodeView vScannerView;

    @BindView(R.id.vEventLogView)
    EventLogView vEventLogView;

    @BindView(R.id.vTotalCount)
    TextView vTotalCount;

    @BindView(R.id.vBottomPadding)
    View vBottomPadding;

    @BindView(R.id.vItemFilter)
    SearchView vItemFilter;

    @BindView(R.id.vItemSearchView)
    ItemSearchView vItemSearchView;

    @BindView(R.id.vScannedItemsRecyclerView)
    RecyclerView vScannedItemsRecyclerView;

    private IbtToItemListingAdapter itemAdapter;

    /**
     * Item lookup that is passed to the ScannerController to resolve scanned or typed codes.
     */
    private DataManager itemLookup;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    ScannerController inputModeController;
    /**
     * Realm opened for the session; addItem and the dialog listeners make all their writes inside
     * transactions on it.
     */
    Realm realm;
    /**
     * Theme colours resolved once in onViewCreated; logSuccess and logError apply them to the
     * event log.
     */
    private int positiveColor;
    private int positiveTextColor;
    private int negativeColor;
    private int negativeTextColor;
    /**
     * editEnabled controls whether rows can be tapped for editing and whether the input controls
     * stay visible. cameraMode chooses the scanner or text input in onResume and is flipped by the
     * camera menu item.
     */
    private boolean editEnabled;
    private boolean cameraMode;

    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View itemView, int newState) {
                    // While the sheet is expanded or being dragged, decoding is paused, and
                    // collapsing it restarts decoding. Settling and hidden states leave the
                    // controller as it is.
                    if (newState == BottomSheetBehavior.STATE_EXPANDED ||
                            newState == BottomSheetBehavior.STATE_DRAGGING) {
                        inputModeController.pause();
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        inputModeController.startDecoding();
                    }
                }

                @Override
                public void onSlide(@NonNull View view, float v) {
                }
            };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ibt_to_item_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before any of the @BindView fields below is used.
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        // Without arguments both flags stay false, which gives a read-only list with text input.
        if (getArguments() != null) {
            editEnabled = getArguments().getBoolean(ARG_EDIT_ENABLED);
            cameraMode = getArguments().getBoolean(ARG_CAMERA_MODE);
        }

        final TypedValue typedValue = new TypedValue();
        requireContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
        final TypedArray typedArray = requireContext().obtainStyledAttributes(typedValue.data,
                new int[] {
                        R.attr.colorPositive,
                        R.attr.colorOnPositive,
                        R.attr.colorNegative,
                        R.attr.colorOnNegative
                });
        // Indexes 0 to 3 follow the order of the attribute array above. An attribute the theme
        // lacks falls back to the fixed colour resource.
        positiveColor = typedArray.getColor(0, ContextCompat.getColor(requireContext(), R.color.green_400));
        positiveTextColor = typedArray.getColor(1, ContextCompat.getColor(requireContext(), R.color.black_alpha87));
        negativeColor = typedArray.getColor(2, ContextCompat.getColor(requireContext(), R.color.red_400));
        negativeTextColor = typedArray.getColor(3, ContextCompat.getColor(requireContext(), R.color.white_alpha87));
        // The TypedArray must not be read after recycle, so every colour is copied into a field
        // first.
        typedArray.recycle();

        realm = StockMovementRealmProvider.openRealm(getSession());

        itemLookup = new DataManager(getSession());
        itemLookup.setOutlet(getSession().getOutlet());

        bottomSheetBehavior = BottomSheetBehavior.from(vBottomSheetLayout);
        // Starting collapsed keeps the input view uncovered so decoding can run once resumed.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // The peek height depends on measured view heights, which are not known until the first
        // layout pass. The listener removes itself so the computation runs once here; onResume and
        // the menu toggle repeat it later.
        vBottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                vBottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                updateBottomSheetPeek();
            }
        });

        itemAdapter = new IbtToItemListingAdapter();
        // Without edit permission no click listener is set, so rows cannot open the edit dialog.
        if (editEnabled) {
            itemAdapter.setClickListener(new IbtToItemListingAdapter.IbtToItemClickListener() {
                @Override
                public void onItemClick(StockBatch batch) {
                    showItemEditDialog(batch);
                }
            });
        }
        vScannedItemsRecyclerView.setAdapter(itemAdapter);
        vScannedItemsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vScannedItemsRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), RecyclerView.VERTICAL));

        vItemFilter.setOnQueryTextListener(this);
        // Returning false keeps SearchView's default close behaviour and moves focus back to the
        // item search input.
        vItemFilter.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                vItemSearchView.requestFocus();
                return false;
            }
        });
        vItemSearchView.setOutletFilter(getSession().getOutlet());

        // Scan and search results come back through itemScanListener.
        inputModeController = new ScannerController(requireActivity(), itemLookup, vScannerView, vItemSearchView,
                itemScanListener, 65484);
        // Kept paused until onResume sets the input mode and starts decoding.
        inputModeController.pause();
        // In read-only mode the input controls are hidden, so nothing can be added.
        if (!editEnabled) {
            inputModeController.hideAll();
        }

        vEventLogView.addEntry(null, false);
        // Opening the log pauses decoding and dismissing it resumes, so no scan is taken while the
        // log is in front.
        vEventLogView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputModeController.pause();
            }
        });
        vEventLogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                inputModeController.startDecoding();
            }
        });

        vScannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Factory that stores both flags as arguments so they survive fragment re-creation.
     */
    public static IbtToItemListingFragment newInstance(boolean editEnabled,
                                                       boolean cameraMode) {
        IbtToItemListingFragment instance = new IbtToItemListingFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_EDIT_ENABLED, editEnabled);
        args.putBoolean(ARG_CAMERA_MODE, cameraMode);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Shows a quantity editor for one line, with the date section hidden. The Apply and Delete
     * buttons get empty listeners here. Their real handlers are attached in DialogShowListener
     * once the dialog is shown, replacing the buttons' own click handling, so the dialog stays
     * open until a handler dismisses it.
     */
    private void showItemEditDialog(final StockBatch batch) {
        View contentView = getLayoutInflater().inflate(R.layout.dialog_ibt_from_item_edit, null);
        TextView vName = contentView.findViewById(R.id.vItemName);
        TextView vDescription = contentView.findViewById(R.id.vDescription);
        TextView vPrice = contentView.findViewById(R.id.vPrice);
        LinearLayout vDateInfoContainer = contentView.findViewById(R.id.vDateInfoContainer);
        final QuantitySelectorView vQuantitySelector = contentView.findViewById(R.id.vQuantitySelector);

        vDateInfoContainer.setVisibility(View.GONE);

        vName.setText(batch.getDescription());
        vDescription.setText(batch.getRemarks());
        vPrice.setText(NumberFormatter.format(batch.getCost()));
        vQuantitySelector.setCurrentValue(batch.getQuantity());

        final AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(contentView);
        // A null listener makes Dismiss just close the dialog without touching the batch.
        builder.setNegativeButton(getString(R.string.general_dismiss), null);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.general_apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Handled by DialogShowListener
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.general_delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Handled by DialogShowListener
            }
        });
        alertDialog.setOnShowListener(new DialogShowListener(batch, vQuantitySelector));
        alertDialog.show();
    }

    /**
     * The count comes from the merger's total, not from the given order, and is shown as an
     * absolute value: a total of -3.0 displays as "3.0". The adapter is then reloaded with the
     * order's lines, so both views reflect the latest transaction.
     */
    void refreshTotals(final StockMovement order) {
        vTotalCount.setText(getString(R.string.stockMovement_receiving_totalItemCount, Double.toString(Math.abs(getInputStore().getTotalQuantity()))));
        itemAdapter.updateItems(order.getItems());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops decoding and detaches the sheet callback, so sheet state changes while paused
        // cannot restart decoding.
        inputModeController.pause();
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
    }

    @Override
    public void onRequestPermissionsResult(int i, @NonNull String[] strings, @NonNull int[] ints) {
        super.onRequestPermissionsResult(i, strings, ints);
        // Forwards the result so the controller can react to a permission request it made.
        inputModeController.onPermissionResult(i, strings, ints);
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshTotals(getInputStore().getMovement());
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);
        // The mode is set before the peek is recomputed, because the peek depends on which input
        // view is active; decoding starts only after both.
        inputModeController.setInputMode(cameraMode? ScannerController.InputMode.SCANNER : ScannerController.InputMode.TEXT_INPUT);
        updateBottomSheetPeek();
        inputModeController.startDecoding();
    }

    /**
     * Requires the host activity to be an IbtToActivity; any other host makes the cast throw
     * ClassCastException.
     */
    final LineItemMerger getInputStore() {
        return ((IbtToActivity) requireActivity()).getSegmentHolder();
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Filters the list on every keystroke and reports the change as handled.
        itemAdapter.getFilter().filter(s);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returns false so SearchView also performs its default submit action after filtering.
        itemAdapter.getFilter().filter(s);
        return false;
    }

    /**
     * Sizes the collapsed sheet to fill the root container minus the active input view. For
     * example, a root 1200 px high with a 500 px scanner gives a peek of 700 px, leaving the
     * scanner's 500 px uncovered.
     */
    private void updateBottomSheetPeek() {
        int peek;
        if (inputModeController.getInputMode() == ScannerController.InputMode.SCANNER) {
            peek = vRootContainer.getHeight() - vScannerView.getHeight();
        } else {
            peek = vRootContainer.getHeight() - vItemSearchView.getHeight();
        }
        bottomSheetBehavior.setPeekHeight(peek);
    }

    private void logSuccess(String message) {
        // Adds a timestamped entry, shows the log in the positive colours and resumes decoding
        // that the scan handler paused.
        vEventLogView.addEntry(new EventLogEntry(new Date(), message), true);
        vEventLogView.setBackgroundColor(positiveColor);
        vEventLogView.setTextColor(positiveTextColor);
        vEventLogView.show();
        inputModeController.startDecoding();
    }

    private void logError(String message) {
        // Unlike success entries, error entries also carry the negative colour themselves.
        vEventLogView.addEntry(new EventLogEntry(new Date(), negativeColor, message), true);
        vEventLogView.setBackgroundColor(negativeColor);
        vEventLogView.setTextColor(negativeTextColor);
        vEventLogView.show();
        inputModeController.startDecoding();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            // Flips the checked state, saves it in the session preferences and switches the input
            // mode at once. The peek is then recomputed because the visible input view has
            // changed.
            case R.id.action_useCamera:
                item.setChecked(!item.isChecked());

                cameraMode = item.isChecked();
                getSession().getPreferences()
                        .edit()
                        .putBoolean("ibtToSegment.cameraMode", item.isChecked())
                        .apply();
                inputModeController.setInputMode(item.isChecked() ? ScannerController.InputMode.SCANNER :
                        ScannerController.InputMode.TEXT_INPUT);
                updateBottomSheetPeek();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only normal, postpack and prepack results are added. A code with no item is logged as not
     * found, and every other type is logged as unsupported using its subtitle, which
     * String.valueOf renders as "null" when missing.
     */
    private ItemSource.ItemVisitor itemScanListener = new ItemSource.ItemVisitor() {
        @Override
        public void visitBundle(BundleItem bundleItem) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(bundleItem.getSubtitle())));
        }

        @Override
        public void visitMessage(String barcode) {
            logError(getString(R.string.item_notFound_withPlaceholder, barcode));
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
            // Decoding pauses before the add so no second scan arrives mid-transaction; logSuccess
            // or logError restarts it.
            inputModeController.pause();
            addItem(normalItem);
        }

        @Override
        public void visitPostpack(PostpackItem postpackItem) {
            inputModeController.pause();
            addItem(postpackItem);
        }

        @Override
        public void visitPrepack(PrepackItem prepackItem) {
            inputModeController.pause();
            addItem(prepackItem);
        }

        @Override
        public void visitSerial(SerialItem serialItem) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(serialItem.getSubtitle())));
        }

        @Override
        public void visitOther(ItemResult itemResult) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(itemResult.getSubtitle())));
        }

        @Override
        public void visitWeighted(WeightedItem weightedItem) {
            logError(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(weightedItem.getSubtitle())));
        }
    };

    /**
     * Builds one batch of quantity 1 from the scanned item. Its remarks, batch and cost come from
     * the item's pricing, with the cost priced for the current outlet's id, and its type and
     * expiry date are cleared.
     */
    private void addItem(Item item) {
        ItemRepository itemRepository = new ItemRepository(getSession());
        ProductPricing productPricing = itemRepository.findPricing(item.getItemId());
        StockBatch batch = new StockBatch();
        batch.copyFrom(item);
        batch.setQuantity(1d);
        batch.setRemarks(productPricing.getRemark());
        batch.setCost(productPricing.priceForType(getSession().getOutlet().getId()));
        batch.setBatch(productPricing.getBatch());
        batch.setType(null);
        batch.setExpiryDate(null);

        // The merge runs inside a transaction so that a rejected merge can be rolled back with
        // cancelTransaction, leaving the Realm as it was. The reason for a failure comes from the
        // merge result's message.
        realm.beginTransaction();
        AddItemResult addItemResult = getInputStore().mergeItem(batch);
        if (addItemResult.isSuccess()) {
            realm.commitTransaction();
            logSuccess(getString(R.string.stockMovement_ItemAdded, item.getSubtitle()));
        } else {
            realm.cancelTransaction();
            logError(addItemResult.getMessage());
        }
        // Totals are refreshed on both paths, and the repository opened at the start of the method
        // is closed at the end.
        refreshTotals(getInputStore().getMovement());

        itemRepository.close();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the Realm opened in onViewCreated; the dialog listeners rely on it staying open
        // until then.
        realm.close();
    }

    /**
     * Attaches the real Apply and Delete handlers once the dialog is shown, because the dialog's
     * buttons are only available from that point on.
     */
    private class DialogShowListener implements DialogInterface.OnShowListener {
        final StockBatch batch;
        final QuantitySelectorView quantitySelector;

        public DialogShowListener(StockBatch batch, QuantitySelectorView quantitySelector) {
            this.batch = batch;
            this.quantitySelector = quantitySelector;
        }

        @Override
        public void onShow(final DialogInterface dialog) {
            final AlertDialog alertDialog = (AlertDialog) dialog;
            Button vApplyButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            vApplyButton.setOnClickListener(new ApplyClickListener(dialog));

            Button vDeleteButton = alertDialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            vDeleteButton.setOnClickListener(new DeleteClickListener(dialog));
        }

        private class ApplyClickListener implements View.OnClickListener {
            final DialogInterface dialog;

            public ApplyClickListener(DialogInterface dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                // Inside one transaction, when the merger finds an existing line for this batch,
                // the chosen quantity is added to that line and the edited batch is deleted. For
                // example, an existing line of 2 plus a chosen 3 becomes 5 and the edited line
                // disappears. Otherwise the batch's quantity is simply replaced.
                realm.beginTransaction();

                StockBatch result = getInputStore().findExistingItem(batch, false);
                if (result != null) {
                    result.setQuantity(result.getQuantity() + quantitySelector.getCurrentValue());
                    batch.delete();
                } else {
                    batch.setQuantity(quantitySelector.getCurrentValue());
                }

                realm.commitTransaction();
                refreshTotals(getInputStore().getMovement());
                inputModeController.startDecoding();

                // The dialog has to be dismissed here, because this handler replaced the button's
                // own click handling.
                dialog.dismiss();
            }
        }

        private class DeleteClickListener implements View.OnClickListener {
            final DialogInterface dialog;

            public DeleteClickListener(DialogInterface dialog) {
                this.dialog = dialog;
            }

            @Override
            public void onClick(View view) {
                // Asks for confirmation first; the edit dialog stays open behind the alert, and
                // nothing is deleted until it is confirmed.
                DialogHelper.alert(requireContext(),
                        null,
                        String.format("Delete %s", batch.getDescription()),
                        true,
                        getString(R.string.general_delete),
                        new DeleteConfirmListener()
                ).show();
            }

            /**
             * On confirmation the batch is deleted in a transaction, the edit dialog is closed,
             * the totals and list are refreshed and decoding resumes.
             */
            private class DeleteConfirmListener implements DialogInterface.OnClickListener {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    realm.beginTransaction();
                    batch.delete();
                    realm.commitTransaction();

                    dialog.dismiss();
                    refreshTotals(getInputStore().getMovement());
                    inputModeController.startDecoding();
                    dialog.dismiss();
                }
            }
        }
    }
}
