/*
 * Screen for counting items into one locally stored stock-take segment, found by the uid passed to
 * start. Codes from the camera or the item search view resolve through DataManager into
 * scanResultListener. That visitor either adds a one-unit ReceivingLine through StockTakeSession
 * inside a Realm transaction, or opens an item dialog whose validators and add listener are set in
 * onAttachFragment. The chosen shelf and the selected stock restriction feed the added lines, and
 * two flags decide when an empty shelf triggers a warning. The camera is paused when dialogs open
 * or the bottom sheet expands, and resumeScanner restarts it only in scanner mode with the sheet
 * collapsed. Submitting posts the segment as a StockIssue and deletes the local copy on success.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import app.core.util.LogHelper;
import core.common.net.ErrorMessageHelper;
import app.network.EventBus;
import app.inventory.api.StockTakeApi;
import app.inventory.model.CustomField;
import app.inventory.model.StockIssue;
import app.inventory.model.StockIssueLine;
import app.common.feedback.InputFeedback;
import app.core.result.AddItemResult;
import app.core.result.Disposable;
import model.Batch;
import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.Variant;
import model.ReceivingLine;
import model.Recipe;
import com.core.retail.module.item.RecipeUtil;
import model.Storage;
import com.core.retail.module.item.StorageLocation;
import com.corelib.retail.module.item.dialog.ItemAddHandler;
import com.corelib.retail.module.item.dialog.ItemEntryFragment;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ItemSearchIndex;
import app.inventory.cache.SerialLookup;
import app.inventory.cache.AltSerialRecord;
import app.core.inventory.stock.model.cache.ItemSerial;
import app.inventory.cache.SerialRecordLookup;
import app.stock.item.BundleItem;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.ItemResultUtil;
import app.stock.item.ItemSource;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.stock.item.NormalItem;
import app.stock.item.PostpackItem;
import app.stock.item.PrepackItem;
import app.stock.item.SerialItem;
import app.stock.item.WeightedItem;
import app.stocktake.StockTakeSessionApi;
import c.f.e.c.g.n.stocktake.model.ItemRef;
import app.storage.model.SegmentItem;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;
import app.stocktake.session.StockTakeSession;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.google.zxing.ResultPoint;
import com.google.zxing.integration.android.IntentIntegrator;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.obtevia.design.widget.QuantitySelectorView;
import com.obtevia.widget.EventLogView;
import com.obtevia.widget.log.EventLogEntry;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.adapter.StockTakeSegmentItemAdapter;
import com.obtevia.xilnex.mobilityeraman.presentation.dialog.MatrixModuleDialogFragment;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.item.widget.ShelfInputView;
import com.obtevia.xilnex.module.stocktake.internal.StockTakeRealms;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class StockTakeSegmentScanActivity extends AuthenticatedActivity implements StockTakeSegmentItemAdapter.ItemClickListener, MatrixModuleDialogFragment.MatrixModuleCallback,
	SearchView.OnQueryTextListener, PopupMenu.OnMenuItemClickListener
{

	/**
	 * Theme colours resolved in onCreate. The positive and negative pairs colour the event log for
	 * success and failure, and onSurface colours the shelf and restriction buttons in text-input
	 * mode.
	 */
	private @ColorInt
	int onSurfaceColor;
	private @ColorInt
	int positiveColor;
	private @ColorInt
	int onPositiveColor;
	private @ColorInt
	int negativeColor;
	private @ColorInt
	int onNegativeColor;
	private @ColorInt
	int defaultTextColor;

	private ColorStateList onSurfaceTint;
	/**
	 * Builds the item entry dialogs for batch-tracked and serial items; each dialog gets its
	 * callbacks in onAttachFragment when it attaches.
	 */
	private final ItemAddHandler matrixDialogs = new ItemAddHandler();
	private final ItemEntryFragment.ShelfFilter matrixConfig = new ItemEntryFragment.ShelfFilter.Builder().build();
	/**
	 * Client for both network calls; the tags sent with them are the ones cancelled in onDestroy.
	 */
	private final StockTakeApi requestClient = new StockTakeApi();
	/**
	 * One-shot permission to add without a shelf. The warning's first button sets it, and each
	 * successful add and the Cancel button clear it, so the next empty-shelf scan warns again. A
	 * failed add leaves it set.
	 */
	private boolean shelfWarningAccepted = false;

	/**
	 * Set to false by the warning's don't-warn button and never set back, so warnings stay off
	 * until this activity is recreated.
	 */
	private boolean showShelfWarning = true;
	/**
	 * Shelf check for the item dialog. Returning false fails validateItem and shows the
	 * empty-shelf warning with the dialog as source, so accepting resets the dialog's entry
	 * instead of re-dispatching an item. A non-null shelf picked in the dialog is copied into the
	 * screen's shelf input, so later scans use it.
	 */
	private ItemEntryFragment.StorageCallback storageListener = new ItemEntryFragment.StorageCallback()
	{
		@Override
		public boolean onStorageSelected(ItemEntryFragment source, Item item, @Nullable Storage storage)
		{
			if(!shelfWarningAccepted && storage == null && showShelfWarning)
			{
				showEmptyShelfWarning(null, source);
				return false;
			}
			else
			{
				if(storage != null)
				{
					shelfInput.setStorage(storage);
				}
				return true;
			}
		}
	};
	/**
	 * Serial check for the item dialog. A code with a serial number and no batch number passes if
	 * that serial is on record for the item. A code with both is resolved through SerialLookup by
	 * batch and serial. It passes only if the resolved serial is on record for the item and
	 * matches the scanned serial after trimming. Each return closes the lookups opened before it.
	 */
	private ItemEntryFragment.SerialValidator serialItemListener = new ItemEntryFragment.SerialValidator()
	{

		@Override
		public boolean validateSerial(ItemEntryFragment source, Item item, @Nullable Batch serialMatch)
		{
			final SerialRecordLookup directLookup = new SerialRecordLookup(getSession());
			if(serialMatch != null)
			{
				// Serial number only
				if(serialMatch.getSerialNumber() != null && TextUtils.isEmpty(serialMatch.getBatchNumber())
					&& directLookup.find(serialMatch.getSerialNumber(), item.getItemId()) != null)
				{
					directLookup.close();
					return true;
				}

				if(serialMatch.getBatchNumber() != null && serialMatch.getSerialNumber() != null)
				{
					// Both batch number and serial number: resolve the record through the batch

					final SerialLookup lookup = new SerialLookup(getSession());
					AltSerialRecord qrCodeMatch = lookup.find(serialMatch.getBatchNumber(), serialMatch.getSerialNumber());
					if(qrCodeMatch != null)
					{
						ItemSerial sourceRecord = directLookup.find(qrCodeMatch.getSerialNumber(), item.getItemId());
						if(sourceRecord != null && sourceRecord.getSerialNumber().trim().equals(serialMatch.getSerialNumber().trim()))
						{
							lookup.close();
							directLookup.close();
							return true;
						}
					}

					source.showError(getString(R.string.item_notFound));
					lookup.close();
					directLookup.close();
					return false;
				}
			}

			// Reached when there are no serial details or no serial number, or when a serial-only
			// code has a null batch number and its serial is not on record for the item; all of
			// these report that a serial number is required.
			directLookup.close();

			source.showError(getString(R.string.item_serialNumberRequired));
			return false;
		}
	};
	/**
	 * Batch check for the item dialog. It fails with batchInfoRequired when the recipe lacks batch
	 * info, and with item_notFound when no batch matches the item, batch code, expiry and current
	 * outlet.
	 */
	private ItemEntryFragment.BatchValidator batchItemListener = new ItemEntryFragment.BatchValidator()
	{
		@Override
		public boolean validateBatch(ItemEntryFragment source, Item item, Recipe match)
		{
			if(!RecipeUtil.hasBatchInfo(match))
			{
				source.showError(getString(R.string.item_batchInfoRequired));
				return false;
			}
			else
			{
				// Look up the batch and item
				final BatchLookup lookup = new BatchLookup(getSession());
				// requireNonNull throws if hasBatchInfo let a null batch code or expiry date
				// through.
				if(lookup.findBatch(item.getItemId(), Objects.requireNonNull(match.getBatchCode()),
					Objects.requireNonNull(match.getExpiry()), getSession().getOutlet().getId()) == null)
				{
					lookup.close();
					source.showError(getString(R.string.item_notFound));
					return false;
				}
				lookup.close();
				return true;
			}
		}
	};
	/**
	 * Ties the camera to the bottom sheet: dragging or expanding pauses it, collapsing resumes it,
	 * and the hidden and settling states leave it as is. It is registered in onResume and removed
	 * in onPause, so sheet moves while paused do not restart the camera.
	 */
	private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback()
	{
		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState)
		{
			switch(newState)
			{
				case BottomSheetBehavior.STATE_HIDDEN:
					break;

				case BottomSheetBehavior.STATE_EXPANDED:
					stopScanner();
					break;

				case BottomSheetBehavior.STATE_COLLAPSED:
					resumeScanner();
					break;

				case BottomSheetBehavior.STATE_DRAGGING:
					stopScanner();
					break;

				case BottomSheetBehavior.STATE_SETTLING:
					break;
			}
		}

		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset)
		{

		}
	};

	/**
	 * Store the segment is read from and deleted through; closed in onDestroy.
	 */
	private SegmentStore segmentStore;
	private ItemRepository itemSource;
	private ItemSearchIndex stockCache;
	/**
	 * Realm-backed segment being counted. Its item list drives the total count, and submitSegment
	 * turns it into a StockIssue.
	 */
	private StockTakeSegment segment;

	/**
	 * Time of the last accepted scan in milliseconds; ignored scans leave it unchanged.
	 */
	private long lastScanTime = 0;
	private BarcodeCallback barcodeCallback = new BarcodeCallback()
	{
		@Override
		public void barcodeResult(BarcodeResult result)
		{
			// Block further scans for 1.3 seconds after a successful scan
			if(System.currentTimeMillis() - lastScanTime < 1300)
			{
				return;
			}

			// Only accepted scans move the window. A scan at 10000 ms sets it, one at 11000 ms is
			// dropped (1000 < 1300) without resetting it, and one at 11300 ms is accepted.
			lastScanTime = System.currentTimeMillis();

			String code = result.getText();
			if(code == null)
			{
				return;
			}

			// The result arrives through scanResultListener, the same visitor the item search view
			// uses.
			barcodeLookup.fetchItems(StockTakeSegmentScanActivity.this, code, scanResultListener);
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints)
		{
		}
	};

	/**
	 * Keeps the total-count label in step with the segment's item list; registered in onStart and
	 * removed in onStop. The isValid check skips updates once the list can no longer be read, such
	 * as after its segment is deleted from Realm.
	 */
	private RealmChangeListener<RealmList<SegmentItem>> segmentChangeListener = new RealmChangeListener<RealmList<SegmentItem>>()
	{
		@Override
		public void onChange(RealmList<SegmentItem> element)
		{
			if(!element.isValid())
			{
				return;
			}

			vTotalCount.setText(getString(R.string.stockTake_totalSegmentItemCount, Double.toString(stockTakeItems.getQuantity())));
		}
	};

	/**
	 * Shelf picked on the main screen. Its storage goes into every line the visitor adds directly,
	 * and onStop saves it on the segment.
	 */
	ShelfInputView shelfInput;
	@BindView(R.id.vScannedItemsRecyclerView) RecyclerView vScannedItemsRecyclerView;
	@BindView(R.id.vRootContainer) LinearLayout vRootContainer;
	@BindView(R.id.vScannerView) DecoratedBarcodeView vScannerView;
	@BindView(R.id.vItemSearchView) ItemSearchView vItemSearchView;
	@BindView(R.id.vItemSearchViewContainer) LinearLayout vItemSearchViewContainer;
	@BindView(R.id.vItemFilter) SearchView vItemFilter;
	@BindView(R.id.vEventLogView) EventLogView vEventLogView;
	@BindView(R.id.vBottomSheetLayout) LinearLayout vBottomSheetLayout;
	@BindView(R.id.vBottomPadding) View vBottomPadding;
	@BindView(R.id.vTotalCount) TextView vTotalCount;
	@BindView(R.id.vStockRestriction) MaterialButton vStockRestriction;

	private BottomSheetBehavior<LinearLayout> bottomSheetBehavior;
	/**
	 * Session wrapping the segment. Each addItem call receives a line and the selected restriction
	 * and reports success or a message.
	 */
	private StockTakeSessionApi stockTakeItems;
	/**
	 * Handles each resolved item by kind. Direct adds build a one-unit line with the current shelf
	 * and run addItem inside a Realm transaction. The transaction is committed on success and
	 * cancelled on failure, so writes made in it are discarded when the add is rejected. Normal,
	 * postpack, prepack, weighted and matrix kinds first show the empty-shelf warning when no
	 * shelf is set and neither flag allows it; bundle and other kinds skip that check. Serial and
	 * batch-tracked items open the item dialog instead.
	 */
	private ItemSource.ItemVisitor scanResultListener = new ItemSource.ItemVisitor()
	{
		@Override
		public void visitBundle(BundleItem bundle)
		{
			// Adds without checking the shelf or pausing the camera first.
			realm.beginTransaction();

			final ReceivingLine line = new ReceivingLine(bundle, null, null, null, shelfInput.getStorage(), 1.0);
			AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());
			if(result.isSuccess())
			{
				realm.commitTransaction();
				showItemAddedLog(String.format(getString(R.string.stockTake_segmentItemAdded), bundle.getDisplayName()));
			}
			else
			{
				realm.cancelTransaction();
				showErrorLog(result.getMessage());
			}
		}

		@Override
		public void visitMessage(String message)
		{
			showErrorLog(getString(R.string.item_notFound_withPlaceholder, message));
		}

		@Override
		public void visitMatrix(MatrixItem item)
		{
			if(!shelfWarningAccepted  && shelfInput.getStorage() == null && showShelfWarning)
			{
				showEmptyShelfWarning(item, null);
			}
			else
			{
				// The camera stays paused while the variant picker is open; onItemsSelected or
				// onCancel restarts it.
				stopScanner();
				MatrixModuleDialogFragment.newInstance(item.getLabel(), item.getItemId()).show(getSupportFragmentManager(), null);
			}
		}

		@Override
		public void visitMatrixVariant(MatrixVariantItem item)
		{
			if(!shelfWarningAccepted && shelfInput.getStorage() == null && showShelfWarning)
			{
				showEmptyShelfWarning(item, null);
			}
			else
			{
				stopScanner();

				// A variant without a code is not added; the camera is only resumed.
				if(!TextUtils.isEmpty(item.getCode()))
				{
					realm.beginTransaction();
					final ReceivingLine line = new ReceivingLine(item, null, item, null, shelfInput.getStorage(), 1.0);
					AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());
					if(result.isSuccess())
					{
						realm.commitTransaction();
						showItemAddedLog(String.format(getString(R.string.stockTake_segmentItemAdded), item.getDisplayName()));
					}
					else
					{
						realm.cancelTransaction();
						showErrorLog(result.getMessage());
					}
				}
				else
				{
					resumeScanner();
				}
			}
		}

		@Override
		public void visitNormal(NormalItem item)
		{
			if(item.isBatchTracked())
			{
				// Batch details are entered in the item dialog
				stopScanner();
				// Passes the item as the recipe argument only when it is a Recipe, otherwise null,
				// and seeds the dialog with the current shelf; validateItem later checks the shelf
				// and the batch.
				matrixDialogs
					.create(matrixConfig, item, null, null, item instanceof Recipe ? (Recipe) item : null, shelfInput.getStorage(), null)
					.show(getSupportFragmentManager(), null);
				return;
			}

			if(!shelfWarningAccepted && shelfInput.getStorage() == null && showShelfWarning)
			{
				showEmptyShelfWarning(item, null);
			}
			else
			{
				stopScanner();
				realm.beginTransaction();

				final ReceivingLine line = new ReceivingLine(item, null, null, null, shelfInput.getStorage(), 1.0);
				AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());

				if(result.isSuccess())
				{
					realm.commitTransaction();
					showItemAddedLog(String.format(getString(R.string.stockTake_segmentItemAdded), item.getDisplayName()));
				}
				else
				{
					realm.cancelTransaction();
					showErrorLog(result.getMessage());
				}
			}
		}

		@Override
		public void visitPostpack(PostpackItem item)
		{
			if(!shelfWarningAccepted && shelfInput.getStorage() == null && showShelfWarning)
			{
				showEmptyShelfWarning(item, null);
			}
			else
			{
				stopScanner();
				realm.beginTransaction();

				final ReceivingLine line = new ReceivingLine(item, null, null, null, shelfInput.getStorage(), 1.0);
				AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());

				if(result.isSuccess())
				{
					realm.commitTransaction();
					showItemAddedLog(String.format(getString(R.string.stockTake_segmentItemAdded), item.getDisplayName()));
				}
				else
				{
					realm.cancelTransaction();
					showErrorLog(result.getMessage());
				}
			}
		}

		@Override
		public void visitPrepack(PrepackItem item)
		{
			if(!shelfWarningAccepted && shelfInput.getStorage() == null && showShelfWarning)
			{
				showEmptyShelfWarning(item, null);
			}
			else
			{
				stopScanner();
				realm.beginTransaction();

				final ReceivingLine line = new ReceivingLine(item, null, null, null, shelfInput.getStorage(), 1.0);
				AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());

				if(result.isSuccess())
				{
					realm.commitTransaction();
					showItemAddedLog(String.format(getString(R.string.stockTake_segmentItemAdded), item.getDisplayName()));
				}
				else
				{
					realm.cancelTransaction();
					showErrorLog(result.getMessage());
				}
			}
		}

		@Override
		public void visitSerial(SerialItem item)
		{
			// Serial items always go through the dialog, where validateItem checks the serial
			// before the shelf; no shelf warning is shown here.
			stopScanner();
			matrixDialogs
				.create(matrixConfig, item, null, item, null, shelfInput.getStorage(), null)
				.show(getSupportFragmentManager(), null);
		}

		@Override
		public void visitOther(ItemResult item)
		{
			// Catch-all kind, added directly with no shelf check and no scanner pause.
			realm.beginTransaction();

			final ReceivingLine line = new ReceivingLine(item, null, null, null, shelfInput.getStorage(), 1.0);
			AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());

			if(result.isSuccess())
			{
				realm.commitTransaction();
				showItemAddedLog(String.format(getString(R.string.stockTake_segmentItemAdded), item.getDisplayName()));
			}
			else
			{
				realm.cancelTransaction();
				showErrorLog(result.getMessage());
			}
		}

		@Override
		public void visitWeighted(WeightedItem item)
		{
			if(!shelfWarningAccepted && shelfInput.getStorage() == null && showShelfWarning)
			{
				showEmptyShelfWarning(item, null);
			}
			else
			{
				stopScanner();
				realm.beginTransaction();

				final ReceivingLine line = new ReceivingLine(item, null, null, null, shelfInput.getStorage(), 1.0);
				AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());

				if(result.isSuccess())
				{
					realm.commitTransaction();
					showItemAddedLog(String.format(getString(R.string.stockTake_segmentItemAdded), item.getDisplayName()));
				}
				else
				{
					realm.cancelTransaction();
					showErrorLog(result.getMessage());
				}
			}
		}
	};
	/**
	 * Realm opened for the session in onCreate and closed in onDestroy. Item adds, edits, deletes
	 * and the shelf save on this screen all run in transactions on it.
	 */
	private Realm realm;

	/**
	 * Restriction choices: ids 0 (unrestricted) and 1 (restricted) are added in onCreate, then
	 * custom fields with ids 2 to 6. The popup menu shows their labels, and onMenuItemClick maps a
	 * picked title back to an entry.
	 */
	private List<ItemRef> restrictionOptions;
	private PopupMenu restrictionMenu;
	private StockRestrictionView restrictionView;
	private InputFeedback progressIndicator;
	private StockTakeSegmentItemAdapter scannedItemsAdapter;
	/**
	 * Resolves a scanned or typed code for the session's outlet into an item kind for
	 * scanResultListener.
	 */
	private DataManager barcodeLookup;

	static
	{
		LogHelper.tag("StockTakeSegmentScanActivity");
	}

	/**
	 * Fetches the stock-take custom fields behind a progress dialog that cannot be cancelled and
	 * turns them into restriction options. Their ids 2 to 6 are the type values that submitSegment
	 * maps to customValue1 to customValue5.
	 */
	private void loadCustomFields() {
		ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.stockTake_stockType_retrievingCustomField), true, false);
		requestClient.getCustomFields(
				new Response.Listener<List<CustomField>>() {
					@Override
					public void onResponse(List<CustomField> response) {
						progress.dismiss();
						List<ItemRef> customFieldOptions = new ArrayList<>();

						// An empty response gives five placeholders, ids 2 to 6, labelled "Custom
						// Field 1" to "Custom Field 5".
						if (response.size() == 0)
						{
							for (int i=0;i<5;i++)
							{
								int customId = i+2;
								String customFieldName = "Custom Field "+String.valueOf(i+1);
								ItemRef customFieldObject = new ItemRef(customId,customFieldName);
								customFieldOptions.add(customFieldObject);

							}
							applyRestrictionOptions(customFieldOptions);
						}
						else
						{
							for (CustomField field : response) {


								// A field whose id matches none of the five keeps id 0, the
								// unrestricted id. Example: CUSTOM_FIELD_3 named Colour becomes
								// ItemRef(4, Colour), and a segment item of type 4 is sent as
								// customValue3.
								int customFieldId=0;
								if(field.getFieldId().equals(CustomField.FieldId.CUSTOM_FIELD_1))
									customFieldId=2;
								else if(field.getFieldId().equals(CustomField.FieldId.CUSTOM_FIELD_2))
									customFieldId=3;
								else if(field.getFieldId().equals(CustomField.FieldId.CUSTOM_FIELD_3))
									customFieldId=4;
								else if(field.getFieldId().equals(CustomField.FieldId.CUSTOM_FIELD_4))
									customFieldId=5;
								else if(field.getFieldId().equals(CustomField.FieldId.CUSTOM_FIELD_5))
									customFieldId=6;

								String customFieldName=field.getCustomName();
								ItemRef customFieldObject = new ItemRef(customFieldId,customFieldName);
								customFieldOptions.add(customFieldObject);
							}
							applyRestrictionOptions(customFieldOptions);
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progress.dismiss();

						// An auth failure or HTTP 409 offers only a retry that reloads the fields;
						// the dialog has no other way to close.
						if(error instanceof AuthFailureError || (error.networkResponse != null && error.networkResponse.statusCode == 409))
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(StockTakeSegmentScanActivity.this);
							builder.setMessage(R.string.volley_error_409_default);
							builder.setPositiveButton(R.string.general_retry, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									loadCustomFields();
								}
							});

							builder.setCancelable(false);
							builder.show();
						}
						else
						{
							// Any other error shows its message, and dismissing resumes the
							// scanner; the restriction menu is not filled on this path.
							AlertDialog.Builder builder = new AlertDialog.Builder(StockTakeSegmentScanActivity.this);
							builder.setMessage(ErrorMessageHelper.getErrorMessage(error));
							builder.setCancelable(false);
							builder.setPositiveButton(R.string.general_dismiss, new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									resumeScanner();
								}
							});
							builder.show();
						}



					}
				},
				"tg,gt.sk.te.te",
				true);

	}

	/**
	 * Success feedback shared by the direct and dialog add paths. It scrolls the list toward the
	 * newest line, logs the message in the positive colours, resumes the scanner and clears the
	 * one-shot shelf acceptance, so the next empty-shelf scan warns again.
	 */
	private void showItemAddedLog(String msg)
	{
		progressIndicator.showSuccess();
		// Scroll to bottom immediately
		Objects.requireNonNull(vScannedItemsRecyclerView.getLayoutManager()).smoothScrollToPosition(vScannedItemsRecyclerView, null,
			scannedItemsAdapter.getItemCount());
		vEventLogView.addEntry(new EventLogEntry(new Date(), msg), true);
		vEventLogView.setBackgroundColor(positiveColor);
		vEventLogView.setTextColor(onPositiveColor);
		vEventLogView.dismiss();
		resumeScanner();
		shelfWarningAccepted = false;
	}

	/**
	 * Asks for the camera only when it is not yet granted; the answer arrives in
	 * onRequestPermissionsResult, which checks the same request code.
	 */
	private void requestCameraPermission()
	{
		int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
		if(permissionCheck != PackageManager.PERMISSION_GRANTED)
		{
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 65484);
		}
	}

	/**
	 * Appends the given options and fills the popup menu with every label in restrictionOptions.
	 * With the custom-field flag on and only the two built-in entries present, it fetches custom
	 * fields again instead of filling the menu. Example: flag off, called from onCreate with an
	 * empty list, gives size 2 and a menu of Unrestricted and Restricted; a response of three
	 * fields gives size 5 and five menu entries.
	 */
	private void applyRestrictionOptions(List<ItemRef> itemList) {
		// Assemble restriction modes, unrestricted is always first followed by any restriction modes

		restrictionOptions.addAll(itemList);

		if (getSession().getFlag("showCustomFieldsInStockTakeAndStockTakeBySegment", Boolean.TRUE) && restrictionOptions.size() == 2) {
			loadCustomFields();
		} else {
			for (ItemRef mode : restrictionOptions) {
				restrictionMenu.getMenu().add(mode.getLabel());
			}
		}
	}

	/**
	 * Pauses the camera and asks whether to add without a shelf. item is set when a scan triggered
	 * the warning, and source when the item dialog did. The first two buttons either re-dispatch
	 * the item through scanResultListener, which now passes the shelf check, or reset the dialog's
	 * entry so the user can add again. The dialog cannot be closed without a button.
	 */
	private void showEmptyShelfWarning(ItemResult item, ItemEntryFragment source)
	{
		stopScanner();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.stockTake_addSegmentItemWithEmptyShelfWarningTitle);
		builder.setMessage(R.string.stockTake_addSegmentItemWithEmptyShelfWarningMessage);
		builder.setPositiveButton(R.string.stockTake_addSegmentItemWithoutShelf, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				resumeScanner();
				// Set before re-dispatching; otherwise the visitor would show this warning again.
				shelfWarningAccepted = true;
				if (item != null) {
					ItemResultUtil.dispatchItem(item, scanResultListener);
				}

				if (source != null) {
					source.resetEntry();
				}

			}
		});
		builder.setNeutralButton(R.string.stockTake_addSegmentItemWithoutShelfAndDontWarn, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				resumeScanner();
				showShelfWarning = false;
				// Acceptance is not needed once warnings are off, so the one-shot flag is cleared.
				shelfWarningAccepted = false;
				if (item != null) {
					ItemResultUtil.dispatchItem(item, scanResultListener);
				}

				if (source != null) {
					source.resetEntry();
				}
			}
		});

		builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				shelfWarningAccepted = false;
				resumeScanner();
			}
		});

		builder.setCancelable(false);
		builder.show();
	}

	/**
	 * Failure feedback that logs the message in the negative colours. Unlike showItemAddedLog, it
	 * neither resumes the scanner nor clears the shelf acceptance.
	 */
	private void showErrorLog(String msg)
	{
		progressIndicator.showError();
		vEventLogView.addEntry(new EventLogEntry(new Date(), negativeColor, msg), true);
		vEventLogView.setBackgroundColor(negativeColor);
		vEventLogView.setTextColor(onNegativeColor);
		vEventLogView.dismiss();
	}

	/**
	 * Launches this screen for one segment; onCreate reads the uid back from the same extra key.
	 */
	public static void start(Context context, String segmentUid)
	{
		Intent starter = new Intent(context, StockTakeSegmentScanActivity.class);
		starter.putExtra("sgmt.uid", segmentUid);
		context.startActivity(starter);
	}

	/**
	 * Submitting and each text change both filter the scanned list; only the change handler
	 * reports the event as handled.
	 */
	@Override
	public boolean onQueryTextSubmit(String query)
	{
		scannedItemsAdapter.applySearch(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		scannedItemsAdapter.applySearch(newText);
		return true;
	}

	@Override
	public void onCancel()
	{
		resumeScanner();
	}

	protected enum InputMode
	{
		SCANNER, TEXT_INPUT, UNDEFINED
	}

	/**
	 * Derives the mode from view visibility, so it reflects what setInputMode last applied. Any
	 * other mix, such as both views visible, is UNDEFINED. In that mode resumeScanner does nothing
	 * and the bottom-sheet peek is 0.
	 */
	protected InputMode currentInputMode()
	{
		if(vScannerView.getVisibility() == View.GONE && vItemSearchView.getVisibility() == View.VISIBLE)
		{
			return InputMode.TEXT_INPUT;
		}
		else if(vScannerView.getVisibility() == View.VISIBLE && vItemSearchView.getVisibility() == View.GONE)
		{
			return InputMode.SCANNER;
		}
		else
		{
			return InputMode.UNDEFINED;
		}
	}

	/**
	 * Pauses decoding and lets the screen sleep; resumeScanner sets the keep-screen-on flag again.
	 */
	protected void stopScanner()
	{
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.vScannerView.pause();
	}

	@Override
	public void onBackPressed()
	{
		// Back first collapses an open bottom sheet, which also resumes the scanner through the
		// sheet callback; only a collapsed sheet lets back leave the screen.
		if(bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED)
		{
			bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Key written by start; a missing extra passes null to getSegment.
		String segmentUid = getIntent().getStringExtra("sgmt.uid");

		final TypedValue textColorValue = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.textColorPrimary, textColorValue, true);

		// Resolves five theme colours plus the primary text colour; each getColor falls back to a
		// fixed colour when the attribute is missing.
		final TypedArray colors = obtainStyledAttributes(textColorValue.data,
			new int[]{R.attr.colorOnSurface, R.attr.colorPositive, R.attr.colorOnPositive, R.attr.colorNegative, R.attr.colorOnNegative, android.R.attr.textColorPrimary});
		onSurfaceColor = colors.getColor(0, ContextCompat.getColor(this, R.color.black));
		positiveColor = colors.getColor(1, ContextCompat.getColor(this, R.color.green_A400));
		onPositiveColor = colors.getColor(2, ContextCompat.getColor(this, R.color.black_alpha87));
		negativeColor = colors.getColor(3, ContextCompat.getColor(this, R.color.red_A400));
		onNegativeColor = colors.getColor(4, ContextCompat.getColor(this, R.color.white_alpha87));
		defaultTextColor = colors.getColor(5, Color.WHITE);
		colors.recycle();
		// Single-state tint used for the shelf and restriction outlines in text-input mode.
		onSurfaceTint = new ColorStateList(new int[][]{new int[0]}, new int[]{onSurfaceColor});

		// The session-scoped stores are opened here, and the segment must be loaded before
		// StockTakeSession and the list adapter are built from it.
		realm = StockTakeRealms.open(getSession());
		getSession().getPreferences();
		itemSource = new ItemRepository(getSession());
		stockCache = new ItemSearchIndex(getSession());
		segmentStore = new SegmentStore(getSession());
		segment = segmentStore.getSegment(segmentUid);
		barcodeLookup = new DataManager(getSession());
		barcodeLookup.setOutlet(getSession().getOutlet());
		progressIndicator = new InputFeedback(this);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setContentView(R.layout.activity_stock_take_segment_scan);
		ButterKnife.bind(this);

		stockTakeItems = new StockTakeSession(segment);

		shelfInput = findViewById(R.id.vShelfInputView);
		// Only the shelf input is used on this screen; the cell input is hidden.
		findViewById(R.id.vCellInputView).setVisibility(View.GONE);

		// Built-in restrictions with ids 0 and 1. Custom fields are appended after them, which is
		// why applyRestrictionOptions treats a size of 2 as having no custom fields yet.
		restrictionOptions = new ArrayList<>();
		restrictionOptions.add(new ItemRef(0, getString(R.string.stockTake_stockRestriction_unrestricted)));
		restrictionOptions.add(new ItemRef(1, getString(R.string.stockTake_stockRestriction_restricted)));

		restrictionMenu = new PopupMenu(this, vStockRestriction);
		restrictionMenu.setOnMenuItemClickListener(this);

		// The label starts as Unrestricted (id 0), and enabling the view makes selectRestriction
		// keep picks from the menu.
		restrictionView = new StockRestrictionView(vStockRestriction);
		restrictionView.setEnabled(true);
		vStockRestriction.setOnClickListener(v -> restrictionMenu.show());

		vTotalCount.setText(getString(R.string.stockTake_totalSegmentItemCount, Double.toString(stockTakeItems.getQuantity())));

		bottomSheetBehavior = BottomSheetBehavior.from(vBottomSheetLayout);
		bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
		// The peek height needs measured heights, so it is computed on the first layout pass. The
		// listener then removes itself so later layouts do not recompute it.
		vBottomSheetLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@Override
			public void onGlobalLayout()
			{
				vBottomSheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				adjustBottomSheetPeek();
			}
		});

		scannedItemsAdapter = new StockTakeSegmentItemAdapter(itemSource, stockCache, segment, this);
		scannedItemsAdapter.setShowRestriction(restrictionView.isEnabled());
		vScannedItemsRecyclerView.setAdapter(scannedItemsAdapter);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setStackFromEnd(true);
		layoutManager.setReverseLayout(true);
		vScannedItemsRecyclerView.setLayoutManager(layoutManager);
		vScannedItemsRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

		// The scanner view takes its settings from a default ZXing scan intent, then decodes
		// continuously into barcodeCallback, whose time window drops repeats.
		Intent integratorIntent = new IntentIntegrator(this).createScanIntent();
		this.vScannerView.initializeFromIntent(integratorIntent);
		this.vScannerView.decodeContinuous(barcodeCallback);

		vItemSearchView.setOutletFilter(getSession().getOutlet());
		vItemSearchView.setResultCallback(scanResultListener);
		vItemFilter.setOnQueryTextListener(this);
		vItemFilter.setOnCloseListener(new SearchView.OnCloseListener()
		{
			@Override
			public boolean onClose()
			{
				vItemSearchView.requestFocus();
				return false;
			}
		});

		vEventLogView.addEntry(null, false);

		// Tapping the log pauses the camera, and dismissing it resumes the camera.
		vEventLogView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				stopScanner();
			}
		});
		vEventLogView.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface dialog)
			{
				resumeScanner();
			}
		});

		// With the flag on, custom fields are fetched first and the menu is filled when they
		// arrive; with it off, the menu gets only the two built-in entries.
		if (getSession().getFlag("showCustomFieldsInStockTakeAndStockTakeBySegment", Boolean.TRUE)) {
			loadCustomFields();

		} else {
			applyRestrictionOptions(new ArrayList<ItemRef>());
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.menu_activity_stock_take_segment_scan, menu);

		// Camera mode is remembered in the session preferences and defaults to text input;
		// setInputMode here also computes the first peek height.
		boolean scannerToggle = getSession().getPreferences().getBoolean("stockTakeSegment.cameraMode", false);
		menu.findItem(R.id.action_useCamera).setChecked(scannerToggle);
		setInputMode(scannerToggle ? InputMode.SCANNER : InputMode.TEXT_INPUT);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Cancels any pending submission and custom-field requests by the tags they were sent
		// with.
		EventBus.getInstance().cancel("tg.ce.st");
		EventBus.getInstance().cancel("tg,gt.sk.te.te");

		segmentStore.close();
		itemSource.close();
		stockCache.close();
		realm.close();

		// The session is disposed only when its implementation supports it.
		if(stockTakeItems instanceof Disposable)
		{
			((Disposable) stockTakeItems).dispose();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back goes through onBackPressed so an open sheet collapses first; other keys are passed
		// to the scanner view.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		}
		return vScannerView.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		// Maps a picked menu title back to its option by label. With duplicate labels the first
		// match wins, and an unknown title returns false.
		for(ItemRef mode: restrictionOptions)
		{
			if(item.getTitle().equals(mode.getLabel()))
			{
				restrictionView.selectRestriction(mode);
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case R.id.action_useCamera:
			{
				// Toggles the checkmark, saves it as the camera-mode preference and switches
				// input; leaving camera mode focuses the search view.
				item.setChecked(!item.isChecked());
				getSession().getPreferences().edit().putBoolean("stockTakeSegment.cameraMode", item.isChecked()).apply();
				this.setInputMode(item.isChecked() ? InputMode.SCANNER : InputMode.TEXT_INPUT);

				if(!item.isChecked())
				{
					vItemSearchView.requestFocus();
				}

				return true;
			}
			case R.id.action_submit:
			{
				// Submitting needs the AllowToConfirmStockTakeBySegment permission; without it
				// only a dismissable notice is shown and the scanner keeps running.
				if(!getSession().hasPermission("AllowToConfirmStockTakeBySegment"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.stockTake_submitSegment_or_deleteSegment_noPermission);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.general_dismiss, null);
					builder.show();
					return true;
				}

				stopScanner();

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.stockTake_submitSegment));
				builder.setMessage(getString(R.string.stockTake_submitSegmentPrompt));
				builder.setPositiveButton(getString(R.string.general_submit), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// A new request id is made for each confirmation; a retry after a failure
						// reuses this id through SubmitErrorHandler.
						submitSegment(UUID.randomUUID().toString(), segment);
					}
				});
				builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						resumeScanner();
					}
				});
				builder.setCancelable(true);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface dialog)
					{
						resumeScanner();
					}
				});
				builder.show();
				return true;
			}
			case R.id.action_delete:
			{
				// Deleting needs its own permission. Confirming deletes the segment from the store
				// and closes the screen; the camera is not paused while this dialog is open.
				if(!getSession().hasPermission("AllowToCancelStockTakeBySegment"))
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.stockTake_submitSegment_or_deleteSegment_noPermission);
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.general_dismiss, null);
					builder.show();
					return true;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.stockTake_deleteSegmentPrompt));
				builder.setPositiveButton(R.string.general_delete, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						segmentStore.delete(segment.getUid());
						Toast.makeText(StockTakeSegmentScanActivity.this, getString(R.string.stockTake_segmentDeleted), Toast.LENGTH_LONG).show();
						finish();
					}
				});
				builder.setNegativeButton(R.string.general_cancel, null);
				builder.show();

				return true;
			}
			case android.R.id.home:
				finish();
				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// The camera and the sheet callback are released while paused; onResume registers the
		// callback again and restarts the camera.
		this.vScannerView.pause();
		bottomSheetBehavior.setBottomSheetCallback(null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An interrupted request delivers empty results and counts as a denial
		if(requestCode == 65484 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
		{
			resumeScanner();
		}
		else
		{
			// Any other request code also ends here, showing the camera warning and closing the
			// screen.
			Toast.makeText(this, getString(R.string.permission_warning_permission_camera_required), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every resume; a granted permission means no request is made.
		requestCameraPermission();
		bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
		resumeScanner();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with the removal in onStop, so the total count updates only while the screen is
		// started.
		segment.getItems().addChangeListener(segmentChangeListener);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		segment.getItems().removeChangeListener(segmentChangeListener);

		// Saves the current shelf on the segment so it keeps the last chosen one; a null shelf
		// leaves the stored one unchanged.
		if(RealmObject.isManaged(segment))
		{
			if(shelfInput.getStorage() != null)
			{
				realm.beginTransaction();
				segment.setStorage(shelfInput.getStorage());
				realm.commitTransaction();
			}
		}
	}

	/**
	 * Adds the lines picked in the matrix variant dialog, each in its own transaction so one
	 * rejected line does not undo the others, using the main screen's shelf. Success feedback and
	 * the scanner resume follow once after the loop, even when some lines failed, and the log is
	 * restyled in the neutral background and text colours.
	 */
	@Override
	public void onItemsSelected(List<ReceivingLine> receivingLines, String context)
	{
		for (ReceivingLine x : receivingLines) {
			realm.beginTransaction();

			final ReceivingLine line = new ReceivingLine(x, shelfInput.getStorage(), x.getQuantity());
			AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());
			if(result.isSuccess())
			{
				realm.commitTransaction();
				// The log label joins name and code; for example, name Shirt and code S01 give
				// Shirt-S01.
				vEventLogView.addEntry(new EventLogEntry(new Date(),String.format(getString(R.string.stockTake_segmentItemAdded), x.getDisplayName() + "-" + x.getCode())), true);

			}
			else
			{
				realm.cancelTransaction();
				showErrorLog(result.getMessage());
			}
		}
		progressIndicator.showSuccess();
		// Scroll to bottom immediately
		Objects.requireNonNull(vScannedItemsRecyclerView.getLayoutManager()).smoothScrollToPosition(vScannedItemsRecyclerView, null,
				scannedItemsAdapter.getItemCount());
		vEventLogView.setBackgroundColor(getResources().getColor(R.color.colorBackground));
		vEventLogView.setTextColor(defaultTextColor);

		vEventLogView.dismiss();
		resumeScanner();
		shelfWarningAccepted = false;
	}

	/**
	 * The peek height is the root height left over by the active input area. Example: a 1800 px
	 * root with a 1200 px scanner gives a 600 px peek; in UNDEFINED mode the peek is 0.
	 */
	protected void adjustBottomSheetPeek()
	{
		int stripHeight = 0;
		switch(currentInputMode())
		{
			case SCANNER:
				stripHeight = vRootContainer.getHeight() - vScannerView.getHeight();
				break;
			case TEXT_INPUT:
				stripHeight = vRootContainer.getHeight() - vItemSearchViewContainer.getHeight();
				break;
			default:
		}
		bottomSheetBehavior.setPeekHeight(stripHeight);
	}

	/**
	 * Opens an edit dialog for a counted line with its quantity and shelf, and pauses the camera
	 * after showing it. Apply, Delete, Cancel and a cancel each resume the camera. The dialog's
	 * own shelf input shadows the screen's field, so edits here do not change the shelf used for
	 * scans.
	 */
	@Override
	public synchronized void onItemClick(SegmentItem item)
	{
		View itemEdit = getLayoutInflater().inflate(R.layout.dialog_stock_take_segment_item_edit, null);
		QuantitySelectorView vQuantitySelector = itemEdit.findViewById(R.id.vQuantitySelector);
		vQuantitySelector.setCurrentValue(item.getQuantity());
		ShelfInputView shelfInput = itemEdit.findViewById(R.id.vShelfInputView);
		final View vCellInput = itemEdit.findViewById(R.id.vCellInputView);
		vCellInput.setVisibility(View.GONE);
		// A storage id of 0 means no shelf, so the dialog starts empty.
		final Storage storage = item.getStorageId() != 0 ? new StorageLocation(item.getStorageId(), item.getStorageCode(), item.getStorageName()) : null;
		shelfInput.setStorage(storage);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.stockTake_editSegmentItem));
		builder.setView(itemEdit);
		builder.setPositiveButton(R.string.general_apply, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Reference comparison: any shelf object other than the one set above counts as a
				// change, including null after one was set.
				if(storage != shelfInput.getStorage())
				{
					// Merge into an existing line for the new shelf if there is one
					final ReceivingLine newLine = new ReceivingLine(item, shelfInput.getStorage(), item.getQuantity());
					// Merge example: a target line of 3 and an edited quantity of 2 give 5 on the
					// target, and the edited line is deleted in the same transaction. Without a
					// target, the line is updated in place below.
					SegmentItem mergeTarget = stockTakeItems.findExistingLine(newLine, item.getType());
					if(mergeTarget != null)
					{
						realm.beginTransaction();
						mergeTarget.setQuantity(mergeTarget.getQuantity() + vQuantitySelector.getCurrentValue());
						mergeTarget.setUpdatedDate(new Date());
						RealmObject.deleteFromRealm(item);
						realm.commitTransaction();
						resumeScanner();
						return;
					}
				}

				// Unedited or edited quantity only
				realm.beginTransaction();
				// This path also handles a shelf change with no matching line; the line keeps its
				// identity and moves to the new shelf.
				item.setQuantity(vQuantitySelector.getCurrentValue());
				item.setStorage(shelfInput.getStorage());
				item.setUpdatedDate(new Date());
				realm.commitTransaction();
				resumeScanner();
			}
		});
		builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				resumeScanner();
			}
		});
		builder.setNeutralButton(R.string.general_delete, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				realm.beginTransaction();
				item.deleteFromRealm();
				realm.commitTransaction();
				resumeScanner();
			}
		});
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				resumeScanner();
			}
		});
		builder.show();

		// Paused after the dialog is shown; whichever button or cancel closes the dialog resumes
		// the camera.
		stopScanner();
	}

	/**
	 * Restarts decoding and keeps the screen on only in scanner mode with the sheet collapsed. It
	 * is called freely from dialogs and does nothing otherwise, so text mode or an open sheet
	 * keeps the camera off.
	 */
	protected void resumeScanner()
	{
		if(currentInputMode() == InputMode.SCANNER && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			this.vScannerView.resume();
		}
	}

	/**
	 * Switches between camera and text input. Scanner mode uses white text, icons and outlines for
	 * the shelf and restriction buttons, and text mode uses the theme's onSurface colour. Setting
	 * the current mode again returns early; after a switch the bottom-sheet peek is recomputed for
	 * the newly visible area.
	 */
	protected void setInputMode(InputMode mode)
	{
		if(currentInputMode() == mode)
		{
			return;
		}
		if(mode == InputMode.SCANNER)
		{
			ColorStateList whiteTint = ContextCompat.getColorStateList(this, R.color.text_white_body1);
			@ColorInt int whiteColor = ContextCompat.getColor(this, R.color.text_white_body1);
			shelfInput.setTextColor(whiteColor);
			shelfInput.setIconTint(whiteTint);
			shelfInput.setStrokeColor(whiteTint);
			vStockRestriction.setTextColor(whiteColor);
			vStockRestriction.setIconTint(whiteTint);
			vStockRestriction.setStrokeColor(whiteTint);

			this.vScannerView.setVisibility(View.VISIBLE);
			vItemSearchView.setVisibility(View.GONE);
			this.resumeScanner();
		}
		else
		{
			shelfInput.setTextColor(onSurfaceColor);
			shelfInput.setIconTint(onSurfaceTint);
			shelfInput.setStrokeColor(onSurfaceTint);
			vStockRestriction.setTextColor(onSurfaceColor);
			vStockRestriction.setIconTint(onSurfaceTint);
			vStockRestriction.setStrokeColor(onSurfaceTint);

			this.vScannerView.setVisibility(View.GONE);
			vItemSearchView.setVisibility(View.VISIBLE);

			this.stopScanner();
		}
		adjustBottomSheetPeek();
	}

	@Override
	public void onAttachFragment(Fragment fragment)
	{
		super.onAttachFragment(fragment);

		// Sets callbacks on each item entry dialog as it attaches, so dialogs created by
		// matrixDialogs validate and add through this screen.
		if(fragment instanceof ItemEntryFragment)
		{
			ItemEntryFragment itemDialog = (ItemEntryFragment) fragment;
			itemDialog.setStorageCallback(storageListener);
			itemDialog.setSerialValidator(serialItemListener);
			itemDialog.setBatchValidator(batchItemListener);
			itemDialog.setDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					resumeScanner();
				}
			});
			itemDialog.setItemValidator(new ItemEntryFragment.ItemValidator()
			{
				@Override
				public boolean validateItem(ItemEntryFragment source, Item item, Variant variant, @Nullable Batch serialDetails, @Nullable Recipe recipe, @Nullable Storage storage, double quantity)
				{
					// Checks run in the order serial, shelf, batch, and the first failure stops
					// them. The serial check applies only to the SERIAL stock type, and the batch
					// check only to batch-tracked items.
					if(item.getStockType() == ItemType.SERIAL)
					{
						if(!serialItemListener.validateSerial(source, item, serialDetails))
						{
							return false;
						}
					}

					if(!storageListener.onStorageSelected(source, item, storage))
					{
						return false;
					}

					if(item.isBatchTracked())
					{
						if(!batchItemListener.validateBatch(source, item, recipe))
						{
							return false;
						}
					}

					return true;
				}
			});
			itemDialog.setItemAddListener(new ItemEntryFragment.ItemAddListener()
			{
				@Override
				public void onItemAdd(ReceivingLine line, Bundle other)
				{
					realm.beginTransaction();

					// The dialog's line is added as built, with its own shelf; only the
					// restriction comes from the screen.
					AddItemResult result = stockTakeItems.addItem(line, restrictionView.getSelectedRestriction());
					if(result.isSuccess())
					{
						realm.commitTransaction();
						// The label adds the batch number when there is one; for example, Rice
						// with batch B12 logs Rice-B12.
						showItemAddedLog(String.format(getString(R.string.stockTake_segmentItemAdded), line.getDisplayName() + (TextUtils.isEmpty(line.getBatchNumber()) ? "" : "-" + line.getBatchNumber())));
					}
					else
					{
						realm.cancelTransaction();
						showErrorLog(result.getMessage());
					}
				}
			});
		}
	}

	/**
	 * Sends the segment as a saved StockIssue under the given request id. On success the local
	 * segment is deleted and the screen closes; on failure SubmitErrorHandler keeps the request id
	 * and segment for a retry. The progress dialog cannot be cancelled, and either callback
	 * dismisses it.
	 */
	protected void submitSegment(String requestId, StockTakeSegment segment)
	{
		final ProgressDialog progress = ProgressDialog.show(this, null, getString(R.string.stockTake_submittingSegment), true, false);
		// Build the segment DTO from the Realm object
		List<StockIssueLine> lines = new ArrayList<>();
		for(SegmentItem item: segment.getItems()) {
			StockIssueLine line = new StockIssueLine();
			line.setItemId(item.getItemId());
			// The item type picks the field that carries its quantity: 2 to 6 go to customValue1
			// to customValue5, 1 goes to quantity, and 0 or any other value goes to count.
			// Example: type 3 with quantity 7 sets customValue2 to 7.
			if(item.getType() == 2) {
				line.setCustomValue1(item.getQuantity());
			} else if(item.getType() == 3) {
				line.setCustomValue2(item.getQuantity());
			} else if(item.getType() == 4) {
				line.setCustomValue3(item.getQuantity());
			} else if(item.getType() == 5) {
				line.setCustomValue4(item.getQuantity());
			} else if(item.getType() == 6) {
				line.setCustomValue5(item.getQuantity());
			} else if(item.getType() == 1) {
				line.setQuantity(item.getQuantity());
			} else {
				line.setCount(item.getQuantity());
			}
			line.setStorageCode(item.getStorageCode());
			line.setBatchNumber(item.getBatchNumber());
			line.setCode(item.getCode());
			line.setRemark(item.getRemark());
			lines.add(line);
		}

		StockIssue stockIssue= new StockIssue();
		stockIssue.setIssueBy(segment.getIssuer());
		stockIssue.setParsedIssueDate(segment.getCreatedDate());
		stockIssue.setOutlet(segment.getOutletName());
		stockIssue.setRemark(segment.getRemark());
		stockIssue.setSegmentItems(lines);
		stockIssue.setStatus(StockIssue.IssueStatus.SAVED);


		stopScanner();
		requestClient.addSegment(requestId, stockIssue, new Response.Listener<StockIssue>()
		{
			@Override
			public void onResponse(StockIssue stockIssue)
			{
				// The local segment is deleted only after the server accepts it.
				segmentStore.delete(segment.getUid());

				progress.dismiss();
				finish();
				Toast.makeText(StockTakeSegmentScanActivity.this, getString(R.string.stockTake_segmentSubmitted), Toast.LENGTH_LONG).show();
			}
		}, new SubmitErrorHandler(this, progress, requestId, segment), "tg.ce.st", true);
	}

	/**
	 * Holds the restriction passed with each added line and shows its label on the restriction
	 * button, starting as Unrestricted with id 0. While disabled, any pick resets the selection to
	 * Unrestricted without updating the label. When enabled, the pick is stored and shown.
	 */
	private class StockRestrictionView
	{
		private final TextView label;
		private boolean restrictionEnabled = false;
		private ItemRef selectedRestriction;

		public ItemRef getSelectedRestriction()
		{
			return selectedRestriction;
		}

		boolean isEnabled()
		{
			return restrictionEnabled;
		}

		void setEnabled(boolean enabled)
		{
			restrictionEnabled = enabled;
			label.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}

		public void selectRestriction(ItemRef mode)
		{
			if(!restrictionEnabled)
			{
				selectedRestriction = new ItemRef(0, StockTakeSegmentScanActivity.this.getString(R.string.stockTake_stockRestriction_unrestricted));
				return;
			}

			selectedRestriction = mode;
			updateLabel();
		}

		private void updateLabel()
		{
			label.setText(selectedRestriction.getLabel());
		}

		private StockRestrictionView(TextView label)
		{
			this.label = label;
			selectedRestriction = new ItemRef(0, getString(R.string.stockTake_stockRestriction_unrestricted));
			updateLabel();
		}
	}

}
