/*
 * Shows the items of a stock movement and lets the user add them by scanning or typing a code.
 * ScannerController feeds lookups from ItemSource into scanListener, which accepts normal,
 * postpack and prepack items and reports every other kind as unsupported. An accepted item is
 * priced through ItemRepository. It is then either merged into the activity's LineItemMerger
 * inside a realm transaction or opened in an edit dialog for its date and quantity, whose
 * listeners call back into saveItemQuantity. The scanner pauses while dialogs, the event log or
 * the expanded bottom sheet are in front, and restarts afterwards.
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
import app.core.result.AddItemResult;
import util.DateUtils;
import util.NumberFormatter;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtFromActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.IbtFromItemListingAdapter;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import io.realm.Realm;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IbtFromItemListingFragment extends BaseSessionFragment implements SearchView.OnQueryTextListener {
    @BindView(R.id.vItemSearchView) ItemSearchView vItemSearchView;
    @BindView(R.id.vTotalCount) TextView vTotalCount;
    @BindView(R.id.vScannedItemsRecyclerView) RecyclerView vScannedItemsRecyclerView;
    @BindView(R.id.vItemFilter) SearchView vItemFilter;
    @BindView(R.id.vScannerView) DecoratedBarcodeView vScannerView;
    @BindView(R.id.vEventLogView) EventLogView vEventLogView;
    @BindView(R.id.vBottomSheetLayout) LinearLayout vBottomSheetLayout;
    @BindView(R.id.vRootContainer) LinearLayout vRootContainer;
    @BindView(R.id.vBottomPadding) View vBottomPadding;

    /**
     * Package-private so the dialog listener classes can open transactions and look up pricing
     * through the fragment.
     */
    Realm realm;
    ItemRepository itemRepository;
    private ItemSource itemSource;

    /**
     * True means camera scanning and false means typed input. It is set from the arguments and
     * changed by the menu toggle.
     */
    private boolean cameraMode;
    private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
    private IbtFromItemListingAdapter itemAdapter;

    /**
     * When false, rows can't be opened for editing and hideAll is applied to the scanner
     * controller.
     */
    private boolean editEnabled;
    /**
     * Also used by the dialog listeners to restart decoding after a save or delete.
     */
    ScannerController scannerController;

    /**
     * Event log colors, resolved from the theme in onViewCreated with fixed fallbacks.
     */
    private int positiveBackgroundColor;
    private int positiveTextColor;
    private int negativeBackgroundColor;
    private int negativeTextColor;

    /**
     * Keeps scanning in step with the bottom sheet. Decoding runs when the sheet collapses and
     * pauses as soon as it is dragged or expanded; other states leave the scanner as it is.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {
        @Override public void onSlide(View bottomSheet, float slideOffset) {

        }

        @Override public void onStateChanged(View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_COLLAPSED:
                    scannerController.startDecoding();
                    break;
                case BottomSheetBehavior.STATE_DRAGGING:
                case BottomSheetBehavior.STATE_EXPANDED:
                    scannerController.pause();
                    break;
            }
        }
    };

    /**
     * Decides per item kind what a lookup result does. Unsupported kinds log an error, which also
     * restarts decoding. The three supported kinds pause the scanner first, so no further scan
     * lands while addScannedItem may open its dialog.
     */
    private ItemSource.ItemVisitor scanListener = new ItemSource.ItemVisitor() {
        @Override public void visitBundle(BundleItem bundleItem) {
            showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(bundleItem.getSubtitle())));
        }

        // The key goes into the not-found message.
        @Override public void visitMessage(String key) {
            showErrorMessage(getString(R.string.item_notFound_withPlaceholder,key));
        }

        @Override public void visitMatrix(MatrixItem matrixItem) {
            showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(matrixItem.getSubtitle())));
        }

        @Override public void visitMatrixVariant(MatrixVariantItem variantItem) {
            showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(variantItem.getSubtitle())));
        }

        @Override public void visitNormal(NormalItem normalItem) {
            scannerController.pause();
            addScannedItem(normalItem);
        }

        @Override public void visitPostpack(PostpackItem postpackItem) {
            scannerController.pause();
            addScannedItem(postpackItem);
        }

        @Override public void visitPrepack(PrepackItem prepackItem) {
            scannerController.pause();
            addScannedItem(prepackItem);
        }

        @Override public void visitSerial(SerialItem specialItem) {
            showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(specialItem.getSubtitle())));
        }

        @Override public void visitOther(ItemResult itemResult) {
            showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(itemResult.getSubtitle())));
        }

        @Override public void visitWeighted(WeightedItem customItem) {
            showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(customItem.getSubtitle())));
        }
    };

    /**
     * These argument keys must match the ones read back in onViewCreated; without arguments both
     * flags stay false.
     */
    public static IbtFromItemListingFragment newInstance(boolean arg_editEnabled, boolean arg_cameraMode) {
        Bundle arguments = new Bundle();
        IbtFromItemListingFragment fragment = new IbtFromItemListingFragment();
        arguments.putBoolean("arg.it.fm.lg.is.ee", arg_editEnabled);
        arguments.putBoolean("arg.it.fm.ls.is.ue.ca", arg_cameraMode);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ibt_from_item_listing, container, false);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            this.editEnabled = getArguments().getBoolean("arg.it.fm.lg.is.ee");
            this.cameraMode = getArguments().getBoolean("arg.it.fm.ls.is.ue.ca");
        }

        TypedValue typedValue = new TypedValue();

        requireContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);

        // Each color falls back to a fixed resource when the theme doesn't define its attribute,
        // and the array must be recycled after reading.
        TypedArray styledAttributes = requireContext().obtainStyledAttributes(typedValue.data, new int[]{
                R.attr.colorPositive,
                R.attr.colorOnPositive,
                R.attr.colorNegative,
                R.attr.colorOnNegative
        });

        this.positiveBackgroundColor = styledAttributes.getColor(0, ContextCompat.getColor(requireContext(), R.color.green_400));
        this.positiveTextColor = styledAttributes.getColor(1, ContextCompat.getColor(requireContext(), R.color.black_alpha87));
        this.negativeBackgroundColor = styledAttributes.getColor(2, ContextCompat.getColor(requireContext(), R.color.red_400));
        this.negativeTextColor = styledAttributes.getColor(3, ContextCompat.getColor(requireContext(), R.color.white_alpha87));

        styledAttributes.recycle();

        // onDestroyView closes these. The edit dialogs also use this realm, so it has to stay open for as
        // long as they can be shown.
        realm = StockMovementRealmProvider.openRealm(getSession());
        itemRepository = new ItemRepository(getSession());
        itemSource = new DataManager(getSession());
        itemSource.setOutlet(getSession().getOutlet());

        // Starts collapsed, the state in which the bottom sheet callback lets decoding run.
        bottomSheetBehavior = BottomSheetBehavior.from(vBottomSheetLayout);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Heights are zero until the first layout, so the peek is computed once after it, and the
        // listener removes itself so it doesn't run on every later layout.
        vBottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override public void onGlobalLayout() {
                        vBottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        updateBottomSheetPeek();
                    }
                }
        );

        itemAdapter = new IbtFromItemListingAdapter();

        // Only with editing enabled does tapping a row open the edit dialog for that existing
        // batch.
        if (editEnabled) {
            itemAdapter.setClickListener(new IbtFromItemListingAdapter.IbtFromItemClickListener() {
                @Override public void onItemClick(StockBatch batch) {
                    showItemEditDialog(batch, false);
                }
            });
        }

        vScannedItemsRecyclerView.setAdapter(itemAdapter);
        vScannedItemsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vScannedItemsRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL));
        vItemFilter.setOnQueryTextListener(this);
        // Closing the filter returns focus to the item search field; returning false keeps
        // SearchView's own close behavior.
        vItemFilter.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override public boolean onClose() {
                vItemSearchView.requestFocus();

                return false;
            }
        });

        vItemSearchView.setOutletFilter(getSession().getOutlet());

        // The controller is created paused, and onResume sets the input mode and starts decoding.
        scannerController = new ScannerController(requireActivity(), itemSource, vScannerView, vItemSearchView, scanListener, 65484);
        scannerController.pause();
        if (!editEnabled) {
            scannerController.hideAll();
        }

        vEventLogView.addEntry(null, false);
        // Opening the event log pauses scanning and dismissing it resumes scanning, so no scan
        // arrives while the log is being read.
        vEventLogView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                scannerController.pause();
            }
        });

        vEventLogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialogInterface) {
                scannerController.startDecoding();
            }
        });

        vScannerView.setVisibility(View.VISIBLE);
    }

    @Override public void onResume() {
        super.onResume();

        // Refreshes the count and the list from the activity's movement each time the fragment
        // resumes.
        updateTotalCount(getStockManager().getMovement());

        // The callback is added here and removed in onPause, so sheet moves can't restart decoding
        // while the fragment is paused.
        bottomSheetBehavior.addBottomSheetCallback(bottomSheetCallback);

        scannerController.setInputMode(cameraMode ? ScannerController.InputMode.SCANNER : ScannerController.InputMode.TEXT_INPUT);
        // The peek depends on the input mode, so it is recomputed after the mode is set and before
        // decoding starts.
        updateBottomSheetPeek();
        scannerController.startDecoding();
    }

    @Override public void onPause() {
        super.onPause();
        scannerController.pause();
        bottomSheetBehavior.removeBottomSheetCallback(bottomSheetCallback);
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        realm.close();
        itemRepository.close();
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        scannerController.onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * The camera toggle is saved under "ibtFromSegment.cameraMode" and also kept in cameraMode, so
     * the next onResume applies the same mode.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_useCamera) {
            // Checkable menu items aren't toggled by the framework, so the state is flipped here
            // before it is read.
            item.setChecked(!item.isChecked());
            cameraMode = item.isChecked();
            getSession().getPreferences().edit().putBoolean("ibtFromSegment.cameraMode", item.isChecked()).apply();
            scannerController.setInputMode(item.isChecked() ? ScannerController.InputMode.SCANNER : ScannerController.InputMode.TEXT_INPUT);
            updateBottomSheetPeek();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The peek height is the root height minus the active input view, so the collapsed sheet fills
     * everything below that view. For example, a 1200 px root with a 500 px scanner view gives a
     * 700 px peek. It reads live heights, so it only gives a real value after layout.
     */
    private void updateBottomSheetPeek() {
        int searchCollapsed;
        if (scannerController.getInputMode() == ScannerController.InputMode.SCANNER) {
            searchCollapsed = vRootContainer.getHeight() - vScannerView.getHeight();
        } else {
            searchCollapsed = vRootContainer.getHeight() - vItemSearchView.getHeight();
        }
        bottomSheetBehavior.setPeekHeight(searchCollapsed);
    }

    /**
     * Builds a new batch of quantity 1 from the item and its pricing: the remarks, the cost for
     * the session outlet and the batch number. Batch types 1 and 2 mark it Manufacture or Expiry
     * and open the add dialog for the date. Any other nonzero type keeps the type that copyFrom
     * gave it and also opens the dialog.
     */
    private void addScannedItem(Item item) {
        ProductPricing productPricing = itemRepository.findPricing(item.getItemId());

        StockBatch batch = new StockBatch();
        batch.copyFrom(item);
        batch.setQuantity(1);
        batch.setRemarks(productPricing.getRemark());
        batch.setCost(productPricing.priceForType(getSession().getOutlet().getId()));
        batch.setBatch(productPricing.getBatch());

        // stock type 0 has no manufacture or expiry date to capture
        if (productPricing.getBatchType() == 0) {
            batch.setType(null);
            batch.setExpiryDate(null);

            // The merge runs inside the transaction. A failed merge cancels it so no partial
            // change is stored, and either branch restarts decoding through its message.
            realm.beginTransaction();
            LineItemMerger manager = getStockManager();
            AddItemResult addItemResult = manager.mergeItem(batch);
            if (addItemResult.isSuccess()) {
                realm.commitTransaction();
                showAddedMessage(getString(R.string.stockMovement_ItemAdded, item.getSubtitle()));
            } else {
                realm.cancelTransaction();
                showErrorMessage(addItemResult.getMessage());
            }

            // The count and list are refreshed whether or not the merge succeeded.
            updateTotalCount(getStockManager().getMovement());

            return;
        }

        if (productPricing.getBatchType() == 1) {
            batch.setType("Manufacture");
        }

        if (productPricing.getBatchType() == 2) {
            batch.setType("Expiry");
        }

        showItemEditDialog(batch, true);
    }

    /**
     * Saves the dialog result. When addToList is true, a new batch is merged as in addScannedItem.
     * For a batch already in the list, the date is set first and findExistingItem then looks for a
     * matching line. When it returns one, that line absorbs the quantity and this batch is
     * deleted: with a match holding 3 and an entered 2, the match ends at 5 and the edited row
     * disappears. Otherwise the quantity is simply replaced. Both paths refresh the count and
     * restart decoding.
     */
    final void saveItemQuantity(final StockBatch batch, Date expiry, double quantity, boolean addToList) {
        if (!addToList) {
            realm.beginTransaction();

            batch.setExpiryDate(expiry);
            StockBatch existing = getStockManager().findExistingItem(batch, false);
            if (existing != null) {
                existing.setQuantity(existing.getQuantity() + quantity);
                batch.delete();
            } else {
                batch.setQuantity(quantity);
            }

            realm.commitTransaction();
        } else {

            realm.beginTransaction();
            batch.setQuantity(quantity);
            batch.setExpiryDate(expiry);
            LineItemMerger manager = getStockManager();
            AddItemResult addItemResult = manager.mergeItem(batch);
            if (addItemResult.isSuccess()) {
                realm.commitTransaction();
                showAddedMessage(getString(R.string.stockMovement_ItemAdded, batch.getDescription()));
            } else {
                realm.cancelTransaction();
                showErrorMessage(addItemResult.getMessage());
            }
        }

        updateTotalCount(getStockManager().getMovement());
        scannerController.startDecoding();
    }

    /**
     * The host activity must be IbtFromActivity, otherwise the cast throws; its segment holder is
     * the merger and owner of the movement.
     */
    final LineItemMerger getStockManager() {
        return ((IbtFromActivity) requireActivity()).getSegmentHolder();
    }

    /**
     * Logs the message in the positive colors, shows the log and restarts decoding, which ends the
     * pause taken before adding.
     */
    private void showAddedMessage(String message) {
        vEventLogView.addEntry(new EventLogEntry(new Date(), message), true);
        vEventLogView.setBackgroundColor(positiveBackgroundColor);
        vEventLogView.setTextColor(positiveTextColor);
        vEventLogView.show();
        scannerController.startDecoding();
    }

    /**
     * Works like showAddedMessage but with the negative colors, and the entry also carries the
     * negative color.
     */
    private void showErrorMessage(String message) {
        vEventLogView.addEntry(new EventLogEntry(new Date(), this.negativeBackgroundColor, message), true);
        vEventLogView.setBackgroundColor(this.negativeBackgroundColor);
        vEventLogView.setTextColor(this.negativeTextColor);
        vEventLogView.show();
        scannerController.startDecoding();
    }

    final void updateTotalCount(StockMovement movement) {
        // The total comes from the stock manager and is shown as its magnitude, so a total of -5
        // reads 5.0. movement only supplies the list rows.
        vTotalCount.setText(getString(R.string.stockMovement_receiving_totalItemCount, Double.toString(Math.abs(getStockManager().getTotalQuantity()))));
        itemAdapter.updateItems(movement.getItems());
    }

    /**
     * Builds the add or edit dialog for a batch. isNew picks Add with a dismiss that restarts
     * decoding, or Apply plus Delete for an existing batch. The button listeners set here are
     * empty placeholders that only make the buttons exist; DialogShowListener takes over their
     * handling once the dialog is shown.
     */
    private void showItemEditDialog(final StockBatch batch, final boolean isNew) {
        View view = getLayoutInflater().inflate(R.layout.dialog_ibt_from_item_edit, null);

        TextView name = view.findViewById(R.id.vItemName);
        TextView description = view.findViewById(R.id.vDescription);
        TextView price = view.findViewById(R.id.vPrice);

        LinearLayout dateInfoContainer = view.findViewById(R.id.vDateInfoContainer);
        TextInputLayout vDateLayout = view.findViewById(R.id.vDateLayout);
        TextView vDateInfoTitle = view.findViewById(R.id.vDateInfoTitle);
        final TextInputEditText date = view.findViewById(R.id.vDate);

        final QuantitySelectorView quantitySelectorView = view.findViewById(R.id.vQuantitySelector);

        name.setText(batch.getDescription());
        description.setText(batch.getRemarks());
        price.setText(NumberFormatter.format(batch.getCost()));

        // The date row appears only for batches with a type, and the stored expiry date fills it
        // for both Expiry and Manufacture types.
        dateInfoContainer.setVisibility(View.GONE);

        if (batch.getType() != null) {
            dateInfoContainer.setVisibility(View.VISIBLE);
            vDateInfoTitle.setText(batch.getType().equalsIgnoreCase("Expiry") ? "Expiry" : "Manufacture");
            if (batch.getExpiryDate() != null) {
                date.setText(DateUtils.formatDate(batch.getExpiryDate()));
            } else {
                date.setText(null);
            }
        }

        quantitySelectorView.setCurrentValue(batch.getQuantity());

        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                if (batch.getExpiryDate() != null) {
                    cal.setTime(batch.getExpiryDate());
                }

                // MaterialDatePicker selections are UTC midnight millis, so the local year, month
                // and day are copied into a UTC calendar to preselect the same day. With no stored
                // date, today is used.
                Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utc.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),0, 0, 0);

                MaterialDatePicker.Builder<Long> picker = MaterialDatePicker.Builder.datePicker();
                picker.setSelection(utc.getTimeInMillis());

                final MaterialDatePicker<Long> materialDatePicker = picker.build();
                materialDatePicker.show(getParentFragmentManager(), materialDatePicker.toString());

                materialDatePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
                    @Override
                    public void onPositiveButtonClick(Long selection) {
                        // Converts the UTC selection back and cuts it to the local start of day
                        // before formatting; ConfirmClickListener later parses this text.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(DateUtils.Utc.toDate(selection));
                        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
                        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
                        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
                        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));

                        date.setText(DateUtils.formatDate(cal.getTime()));
                    }
                });

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setView(view);
        // For an existing batch this negative button with no listener stays in place, so
        // dismissing only closes the dialog.
        builder.setNegativeButton(getString(R.string.general_dismiss), null);

        final AlertDialog alertDialog = builder.create();

        if (isNew) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.general_add), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.general_dismiss), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    scannerController.startDecoding();
                }
            });
        } else {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.general_apply), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            // Delete handling comes from IbtFromDeleteClickListener, attached in onShow. Its
            // confirmation deletes the batch in a realm transaction and refreshes the list.
            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.general_delete), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
        }

        alertDialog.setOnShowListener(new DialogShowListener(this, batch, date, vDateLayout, vDateInfoTitle, quantitySelectorView, isNew));

        alertDialog.show();
    }

    @Override public boolean onQueryTextSubmit(String s) {
        // Returning false lets SearchView carry out its default submit handling after filtering.
        itemAdapter.getFilter().filter(s);
        return false;
    }

    /**
     * Filters the list on every keystroke; returning true marks the change as handled.
     */
    @Override public boolean onQueryTextChange(String s) {
        itemAdapter.getFilter().filter(s);
        return true;
    }
}
