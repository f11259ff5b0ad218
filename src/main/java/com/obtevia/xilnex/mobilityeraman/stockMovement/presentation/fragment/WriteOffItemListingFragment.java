/*
 * Write-off item screen: scanner or text input feeds the ScannerController, and its lookups reach
 * the ItemVisitor. Only normal, postpack and prepack items become a StockBatch, which the add/edit
 * dialog then merges into the host WriteOffActivity's LineItemMerger inside a Realm transaction.
 * After each change, updateTotals refreshes the count line and the list adapter. Decoding is
 * paused while a dialog, the event log or an expanded bottom sheet is in front, and resumed when
 * they close. onViewCreated must build the realm, repository and scanner controller before
 * onResume uses them, and onDestroyView closes the realm and repository.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtevia.format.PriceFormatter;
import com.obtevia.widget.log.EventLogEntry;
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
import com.google.android.material.textfield.TextInputLayout;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.widget.EventLogView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.ScannerController;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockBatch;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.WriteOffActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.WriteOffItemListingAdapter;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;

import io.realm.Realm;

import java.util.Date;

public class WriteOffItemListingFragment extends BaseSessionFragment implements
    SearchView.OnQueryTextListener {
  @BindView(R.id.vRootContainer) LinearLayout vRootContainer;
  @BindView(R.id.vBottomPadding) View vBottomPadding;
  @BindView(R.id.vBottomSheetLayout) LinearLayout vBottomSheetLayout;
  @BindView(R.id.vTotalCount) TextView vTotalCount;
  @BindView(R.id.vScannedItemsRecyclerView) RecyclerView vScannedItemsRecyclerView;
  @BindView(R.id.vItemSearchView) ItemSearchView vItemSearchView;
  @BindView(R.id.vItemFilter) SearchView vItemFilter;
  @BindView(R.id.vScannerView) DecoratedBarcodeView vScannerView;
  @BindView(R.id.vEventLogView) EventLogView vEventLogView;


  private WriteOffItemListingAdapter adapter;

  /**
   * Read from the arguments in onViewCreated; when false, list rows are not clickable and the
   * scanner controller's inputs are hidden.
   */
  private boolean isEditEnabled;


  /**
   * Chooses SCANNER (true) or TEXT_INPUT (false) for the controller; set from the arguments and
   * flipped by the camera menu item.
   */
  private boolean cameraMode;

  private BottomSheetBehavior<LinearLayout> bottomSheet;

  private ItemRepository itemRepository;

  private int positiveColor;
  private int onPositiveColor;
  private int negativeColor;
  private int onNegativeColor;

  private com.obtevia.xilnex.mobilityeraman.entry.form.input.ScannerController scanController;

  private DataManager itemLookup;

  /**
   * Opened in onViewCreated and closed in onDestroyView; every dialog write to a StockBatch runs
   * inside one of its transactions.
   */
  private Realm realm;

  @SuppressWarnings("FieldCanBeLocal") private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
      new BottomSheetBehavior.BottomSheetCallback() {
        // Scanning stops while the sheet is dragged or expanded over the input area and restarts
        // when it collapses; other states leave decoding as it is.
        @Override public void onStateChanged(@NonNull View bottomSheet, int newState) {
          switch (newState) {
            case BottomSheetBehavior.STATE_DRAGGING:
            case BottomSheetBehavior.STATE_EXPANDED:
              scanController.pause();
              break;
            case BottomSheetBehavior.STATE_COLLAPSED:
              scanController.startDecoding();
              break;
          }
        }

        @Override public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
      };

  /**
   * Routes each lookup result by item type: normal, postpack and prepack items open the add
   * dialog. Every other type is logged as unsupported with its subtitle, and a plain message is
   * logged as not found.
   */
  private ItemSource.ItemVisitor scanListener = new ItemSource.ItemVisitor() {
    @Override public void visitBundle(@NonNull BundleItem i) {
      showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(i.getSubtitle())));
    }

    @Override public void visitWeighted(@NonNull WeightedItem i) {
      showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(i.getSubtitle())));
    }

    @Override public void visitSerial(@NonNull SerialItem i) {
      showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(i.getSubtitle())));
    }

    @Override public void visitMessage(@NonNull String message) {
      showErrorMessage(getString(R.string.item_notFound_withPlaceholder, message));
    }

    @Override public void visitMatrix(@NonNull MatrixItem i) {
      showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(i.getSubtitle())));
    }

    @Override public void visitMatrixVariant(@NonNull MatrixVariantItem i) {
      showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(i.getSubtitle())));
    }

    // Decoding stays paused while the add dialog is open; each of its buttons calls startDecoding
    // again.
    @Override public void visitNormal(@NonNull NormalItem i) {
      scanController.pause();
      addScannedItem(i);
    }

    @Override public void visitPostpack(@NonNull PostpackItem i) {
      scanController.pause();
      addScannedItem(i);
    }

    @Override public void visitPrepack(@NonNull PrepackItem i) {
      scanController.pause();
      addScannedItem(i);
    }

    @Override public void visitOther(@NonNull ItemResult item) {
      showErrorMessage(getString(R.string.stockMovement_itemType_notSupported, String.valueOf(item.getSubtitle())));
    }
  };

  /**
   * Builds a new line with quantity 1. Its remarks come from the pricing description, and its cost
   * from priceForType with the current outlet id. The line is then handed to the add dialog, which
   * merges it only on confirm.
   */
  private void addScannedItem(Item item) {
    ProductPricing scannedPricing = itemRepository.findPricing(item.getItemId());

    StockBatch sb = new StockBatch();
    sb.copyFrom(item);
    sb.setQuantity(1d);
    sb.setRemarks(scannedPricing.getDescription());
    sb.setCost(scannedPricing.priceForType(getSession().getOutlet().getId()));

    showItemEditDialog(sb, true);
  }
  /**
   * The cast means the fragment works only inside a WriteOffActivity; any other host throws
   * ClassCastException here.
   */
  private LineItemMerger getWriteOffSession() {
    return ((WriteOffActivity) requireActivity()).getSegmentManager();
  }

  /**
   * The two argument keys must match the ones read back in onViewCreated; a missing bundle leaves
   * both flags false.
   */
  public static WriteOffItemListingFragment newInstance(boolean editEnabled, boolean useCameraAllowed) {
    WriteOffItemListingFragment fragment = new WriteOffItemListingFragment();

    Bundle args = new Bundle();
    args.putBoolean("arg.we.of.ls.is.ee", editEnabled);
    args.putBoolean("arg.we.of.ls.is.ue.ca", useCameraAllowed);

    fragment.setArguments(args);

    return fragment;
  }

  /**
   * Logs with the positive colours and resumes decoding, so the next scan can follow a successful
   * add.
   */
  private void showSuccessMessage(final String message) {
    vEventLogView.addEntry(new EventLogEntry(new Date(), message), true);
    vEventLogView.setBackgroundColor(positiveColor);
    vEventLogView.setTextColor(onPositiveColor);
    vEventLogView.show();

    scanController.startDecoding();
  }

  /**
   * Sets the collapsed sheet to fill whatever the active input view leaves of the root. For
   * example, a root of 1600 px with a 600 px scanner view gives a peek height of 1000 px. Heights
   * are zero before layout, which is why it also runs from the one-shot layout listener.
   */
  private void updateBottomSheetHeight() {
    int visibleHeight;
    ScannerController.InputMode inputMode = scanController.getInputMode();

    if (inputMode == ScannerController.InputMode.SCANNER) {
      visibleHeight = vRootContainer.getHeight() - vScannerView.getHeight();
    } else {
      visibleHeight = vRootContainer.getHeight() - vItemSearchView.getHeight();
    }

    bottomSheet.setPeekHeight(visibleHeight);
  }

  /**
   * Unlike the success path, the log entry itself carries the negative colour; decoding resumes
   * afterwards.
   */
  private void showErrorMessage(final String message) {
    vEventLogView.addEntry(new EventLogEntry(new Date(), negativeColor, message), true);
    vEventLogView.setBackgroundColor(negativeColor);
    vEventLogView.setTextColor(onNegativeColor);
    vEventLogView.show();

    scanController.startDecoding();
  }

  /**
   * Shared by two callers: isAdd is true for a fresh scan from addScannedItem and false when an
   * existing row is tapped. Confirming adds, or applies the change to that row.
   */
  private void showItemEditDialog(final StockBatch sb, final boolean isAdd) {
    View dialogView = getLayoutInflater().inflate(R.layout.dialog_write_off_item_edit, null);

    TextView itemName = dialogView.findViewById(R.id.vItemName);
    TextView description = dialogView.findViewById(R.id.vDescription);
    TextView price = dialogView.findViewById(R.id.vPrice);
    TextInputLayout statusCode = dialogView.findViewById(R.id.vStatusLayout);
    final AutoCompleteTextView statusCodeInternal = dialogView.findViewById(R.id.vStatus);
    final QuantitySelectorView qty = dialogView.findViewById(R.id.vQuantitySelector);

    itemName.setText(sb.getDescription());
    description.setText(sb.getRemarks());
    price.setText(((PriceFormatter) null).format(sb.getCost()));

    if (sb.getLocation() != null) {
      statusCodeInternal.setText(sb.getLocation());
    }

    qty.setCurrentValue(sb.getQuantity());

    ArrayAdapter<String> statusCodeAdapter =
          new ArrayAdapter<>(requireContext(), R.layout.dropdown_menu_popup_item,
              getWriteOffSession().getItemIds());
    statusCodeInternal.setAdapter(statusCodeAdapter);
    // The second setText passes false so the dropdown does not filter or pop up. With no stored
    // location, the first entry of the session's getItemIds list is preselected; an empty list
    // leaves the field as is.
    if (sb.getLocation() != null) {
      statusCodeInternal.setText(sb.getLocation(), false);
    } else if (!getWriteOffSession().getItemIds().isEmpty()) {
      statusCodeInternal.setText((CharSequence) getWriteOffSession().getItemIds().get(0), false);
    }

    AlertDialog.Builder itemEditDialogBuilder = new AlertDialog.Builder(requireContext());
    itemEditDialogBuilder.setTitle(null);
    itemEditDialogBuilder.setView(dialogView);
    itemEditDialogBuilder.setPositiveButton((isAdd ? R.string.general_add : R.string.general_apply), new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        AddItemResult result = null;

        // Edit path: with the new location set, a matching line found by findExistingItem absorbs
        // the dialog quantity and this line is deleted. For example, existing 3 plus dialog 2
        // gives 5. If nothing matches, only the quantity is replaced.
        if (!isAdd) {
          realm.beginTransaction();
          sb.setLocation(statusCodeInternal.getText().toString());

          StockBatch existing = getWriteOffSession().findExistingItem(sb, false);
          if(existing != null) {
            existing.setQuantity(existing.getQuantity() + qty.getCurrentValue());
            sb.delete();
          } else {
            sb.setQuantity(qty.getCurrentValue());
          }
          realm.commitTransaction();

        } else {
          // Add path: location and quantity are written inside the transaction before mergeItem.
          // It is committed on success and cancelled on failure, which rolls those writes back,
          // and the outcome goes to the event log.
          realm.beginTransaction();
          sb.setLocation(statusCodeInternal.getText().toString());

          sb.setQuantity(qty.getCurrentValue());

          result = getWriteOffSession().mergeItem(sb);

          if (result.isSuccess()) {
            realm.commitTransaction();

            showSuccessMessage(getString(R.string.stockMovement_ItemAdded, sb.getDescription()));
          } else {
            realm.cancelTransaction();
            showErrorMessage(result.getMessage());
          }
        }

        // Runs after either path, including a failed add, so the list and count always reflect the
        // stored movement.
        updateTotals(getWriteOffSession().getMovement());
        scanController.startDecoding();
      }
    });
    itemEditDialogBuilder.setNegativeButton(R.string.general_dismiss, new DialogInterface.OnClickListener() {
      @Override public void onClick(DialogInterface dialog, int which) {
        scanController.startDecoding();
      }
    });

    // Delete is offered only when editing an existing line, since a new scan has nothing stored to
    // remove.
    if (!isAdd) {
      itemEditDialogBuilder.setNeutralButton(R.string.general_delete, new DialogInterface.OnClickListener() {
        @Override public void onClick(DialogInterface dialog, int which) {
          realm.beginTransaction();
          sb.delete();
          realm.commitTransaction();

          updateTotals(getWriteOffSession().getMovement());
          scanController.startDecoding();
        }
      });
    }

    // Not cancelable, so the dialog closes only through a button, and every button restarts
    // decoding.
    itemEditDialogBuilder.setCancelable(false);
    itemEditDialogBuilder.create().show();

  }

  /**
   * The count shows the absolute session total, formatted by Double.toString; for example, a total
   * of -4 shows as "4.0". The list itself comes from the given movement's items.
   */
  private void updateTotals(StockMovement sm) {
    vTotalCount.setText(getString(R.string.stockMovement_receiving_totalItemCount, Double.toString(Math.abs(getWriteOffSession().getTotalQuantity()))));

    adapter.setItems(sm.getItems());
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    // The camera toggle flips the check and stores it under "writeOffSegment.cameraMode" in the
    // session preferences. It then switches the input mode and recomputes the peek height, because
    // the visible input view changes.
    switch (item.getItemId()) {
      case R.id.action_useCamera:
        item.setChecked(!item.isChecked());
        cameraMode = item.isChecked();

        getSession().getPreferences()
            .edit()
            .putBoolean("writeOffSegment.cameraMode", item.isChecked())
            .apply();

        scanController.setInputMode(item.isChecked() ? ScannerController.InputMode.SCANNER : ScannerController.InputMode.TEXT_INPUT);

        updateBottomSheetHeight();

        return true;
    }

    return super.onOptionsItemSelected(item);
  }

  /**
   * The callback is removed here and added again in onResume, so it is registered only while the
   * fragment is resumed.
   */
  @Override public void onPause() {
    super.onPause();
    scanController.pause();

    bottomSheet.removeBottomSheetCallback(bottomSheetCallback);
  }

  @Override public void onRequestPermissionsResult(int requestCode,
                                                   @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwards the result so the controller can react to the camera permission it requested with
    // the code given at construction.
    scanController.onPermissionResult(requestCode, permissions, grantResults);
  }

  /**
   * Order matters: the list is refreshed and the input mode set before the height is measured, and
   * decoding starts last.
   */
  @Override public void onResume() {
    super.onResume();

    updateTotals(getWriteOffSession().getMovement());

    bottomSheet.addBottomSheetCallback(bottomSheetCallback);

    scanController.setInputMode(cameraMode ? ScannerController.InputMode.SCANNER : ScannerController.InputMode.TEXT_INPUT);

    updateBottomSheetHeight();

    scanController.startDecoding();
  }

  @Override public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);

    setHasOptionsMenu(true);

    if (getArguments() != null) {
      isEditEnabled = getArguments().getBoolean("arg.we.of.ls.is.ee");
      cameraMode = getArguments().getBoolean("arg.we.of.ls.is.ue.ca");
    }

    // Theme colours for the event log are read here, with fixed colour resources as fallbacks when
    // the theme lacks an attribute; the TypedArray is recycled once all four are read.
    TypedValue tv = new TypedValue();
    requireContext().getTheme().resolveAttribute(android.R.attr.textColorPrimary, tv, true);
    TypedArray toastColors = requireContext().obtainStyledAttributes(tv.data,
        new int[] { R.attr.colorPositive, R.attr.colorOnPositive, R.attr.colorNegative, R.attr.colorOnNegative });
    positiveColor = toastColors.getColor(0, ContextCompat.getColor(requireContext(), R.color.green_400));
    onPositiveColor = toastColors.getColor(1, ContextCompat.getColor(requireContext(), R.color.black_alpha87));
    negativeColor = toastColors.getColor(2, ContextCompat.getColor(requireContext(), R.color.red_400));
    onNegativeColor = toastColors.getColor(3, ContextCompat.getColor(requireContext(), R.color.white_alpha87));
    toastColors.recycle();

    realm = StockMovementRealmProvider.openRealm(getSession());
    itemRepository = new ItemRepository(getSession());
    itemLookup = new DataManager(getSession());
    itemLookup.setOutlet(getSession().getOutlet());

    bottomSheet = BottomSheetBehavior.from(vBottomSheetLayout);
    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

    // A one-shot listener measures the peek height once real view heights exist, then unregisters
    // itself so it does not run on every layout.
    vBottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Remove listener after layout is done.
        vBottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        updateBottomSheetHeight();
      }
    });

    adapter = new WriteOffItemListingAdapter();

    // Rows open the edit dialog only when editing is enabled; otherwise the list is read-only.
    if (isEditEnabled) {
      adapter.setOnItemClickListener(new WriteOffItemListingAdapter.OnWriteOffItemClickListener() {
        @Override public void onItemClick(StockBatch item) {
          showItemEditDialog(item, false);
        }
      });
    }

    vScannedItemsRecyclerView.setAdapter(adapter);

    LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
    vScannedItemsRecyclerView.setLayoutManager(layoutManager);
    DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(requireContext(),
        layoutManager.getOrientation());
    vScannedItemsRecyclerView.addItemDecoration(dividerItemDecoration);

    // Typing in the filter narrows the adapter's list. On close the listener returns false so the
    // default close still happens, and focus moves back to the item search field.
    vItemFilter.setOnQueryTextListener(WriteOffItemListingFragment.this);
    vItemFilter.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override public boolean onClose() {
        WriteOffItemListingFragment.this.vItemSearchView.requestFocus();
        return false;
      }
    });
    vItemSearchView.setOutletFilter(getSession().getOutlet());

    // The controller is created paused; onResume starts decoding once the input mode and sheet
    // height are set.
    scanController = new ScannerController(requireActivity(), itemLookup,
        vScannerView, vItemSearchView , scanListener, 65484);
    scanController.pause();

    if (!isEditEnabled) {
      scanController.hideAll();
    }

    vEventLogView.addEntry(null, false);
    // Tapping the event log pauses decoding so it can be read, and dismissing it resumes decoding.
    vEventLogView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        scanController.pause();
      }
    });

    vEventLogView.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override public void onDismiss(DialogInterface dialog) {
        scanController.startDecoding();
      }
    });

    vScannerView.setVisibility(View.VISIBLE);
  }

  /**
   * Both callbacks only filter the list; submit returns true to mark the query handled, while
   * change returns false.
   */
  @Override public boolean onQueryTextChange(String newText) {
    adapter.getFilter().filter(newText);
    return false;
  }

  @Override public boolean onQueryTextSubmit(String query) {
    adapter.getFilter().filter(query);
    return true;
  }

  @Nullable @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_write_off_item_listing, container, false);
  }

  /**
   * Releases the realm and repository opened in onViewCreated; no dialog write may run after this.
   */
  @Override public void onDestroyView() {
    super.onDestroyView();

    realm.close();
    itemRepository.close();
  }
}
