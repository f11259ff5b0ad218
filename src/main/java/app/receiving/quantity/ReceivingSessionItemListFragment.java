/*
 * Lists and edits the item lines of the receiving session owned by the host
 * ReceivingSessionActivity, and adds new lines from four sources: the item search view, barcode
 * scans delivered by local broadcast, the multi-item picker and the item entry dialog. Each added
 * item passes a vendor check and then either opens a quantity editor or is priced and added at
 * once through the session's addLine inside a Realm transaction on the session's realm. That
 * transaction is committed when addLine succeeds and cancelled when it is refused, and either
 * outcome is written to the event log. Editing a row sums all batches of that item into one
 * QuantityEditorDialog, whose save removes the old batches and captures the combined line. The
 * host must be a ReceivingSessionActivity; the lookups are built in onViewCreated and released in
 * onDestroy.
 */
package app.receiving.quantity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.inventory.cache.BatchLookup;
import app.inventory.cache.BatchRecord;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.PackageItem;
import app.inventory.cache.PackageItemDao;
import app.inventory.cache.ProductPricing;
import app.core.inventory.stock.model.cache.ItemSerial;
import app.inventory.cache.SerialRecordLookup;
import app.inventory.cache.VendorProductLookup;
import app.inventory.entry.ItemAddHandler;
import app.inventory.entry.ItemEntryFragment;
import app.item.picker.ItemPickerDialog;
import app.receiving.adapter.ReceivingItemsAdapter;
import app.receiving.callbacks.ReceivingSessionCallbacks;
import app.receiving.error.ErrorInfo;
import app.receiving.manager.ReceivingSessionManager;
import com.obtevia.xilnex.mobilityeraman.R;
import app.core.module.common.ui.InputFeedback;
import app.core.result.AddItemResult;
import app.stock.item.BundleItem;
import app.stock.item.DataManager;
import app.stock.item.ItemResult;
import app.stock.item.ItemSource;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;
import app.stock.item.NormalItem;
import app.stock.item.PostpackItem;
import app.stock.item.PrepackItem;
import app.stock.item.RecipeItem;
import app.stock.item.SerialItem;
import app.validation.SerialFormatChecker;
import model.Batch;
import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import model.Product;
import model.ReceivingLine;
import model.ReceivingLineSource;
import model.Recipe;
import model.Storage;
import receiving.session.ReceivingBatch;
import receiving.session.ReceivingItem;
import receiving.session.ReceivingSession;
import util.ActivityHelper;
import util.DateUtils;
import common.lib.util.DialogHelper;
import app.core.util.LogHelper;

import com.google.android.material.button.MaterialButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.obtevia.widget.EventLogView;
import com.obtevia.widget.log.EventLogEntry;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.item.widget.RemoteCellInputView;
import com.obtevia.xilnex.module.receiving.presentation.view.activity.ReceivingSessionActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.BarcodeScannerActivity;
import com.obtevia.xilnex.module.receiving.presentation.view.activity.ReceivingSessionItemViewActivity;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Works only inside ReceivingSessionActivity, because onAttach throws for any other host and every
 * session access casts requireActivity() to it. It listens to clicks on the quick item button, the
 * scan button and the search view, and it takes session and vendor change callbacks through
 * ReceivingSessionCallbacks.
 */
public class ReceivingSessionItemListFragment
    extends BaseSessionFragment
    implements View.OnClickListener, ReceivingSessionCallbacks {

  /**
   * Used as the log tag and also as the key this fragment passes to navigateTo in onAttach.
   */
  public static final String TAG = LogHelper.tag("ReceivingSessionItemListFragment");
  /**
   * Hidden together with the event log once the session status is 3 or 4; nothing in this class
   * makes it visible again.
   */
  private LinearLayout searchLayout;
  /**
   * Holds the storage given to every new ReceivingLine. storageCallback changes it, and the edit
   * flow reads it when it builds the combined line.
   */
  private RemoteCellInputView storageInput;
  /**
   * Receives every outcome message through showMessage and is tinted with the positive or negative
   * colours below.
   */
  private EventLogView eventLogView;
  private ItemSearchView itemSearchView;
  private RecyclerView itemsRecyclerView;
  private ReceivingItemsAdapter itemsAdapter;
  /**
   * The host activity, cast in onAttach; a failed cast is only printed, so the field can stay
   * null.
   */
  private FragmentNavigator listener;
  /**
   * These four colours come from theme attributes in onViewCreated, with fixed colour resources as
   * fallbacks. showMessage uses them to tint the event log after a success or a refusal.
   */
  private int colorPositive;
  private int colorOnPositive;
  private int colorNegative;
  private int colorOnNegative;
  /**
   * Gives success feedback after a committed capture, and is cleared after a refusal or an
   * unsupported item.
   */
  private InputFeedback feedbackHelper;
  /**
   * Source of ProductPricing for the vendor checks and the fallback prices. It is created in
   * onViewCreated and closed in onDestroy.
   */
  private ItemRepository itemLookup;
  /**
   * Created in onViewCreated and closed in onDestroy.
   */
  private PackageItemDao batchLookup;
  /**
   * Resolves scanned barcodes into calls on itemSearchCallback. It is created in onViewCreated and
   * disposed in onDestroy.
   */
  private DataManager itemSearchResolver;
  /**
   * Hidden while the search view is expanded and shown again when it closes.
   */
  private LinearLayout buttonsContainer;
  /**
   * Loaded from the "poReceiveQuantityExceedThresholdPercent" setting, default 0. Only sessions of
   * type 1 pass it to addLine or the edit dialog; every other type passes 0.
   */
  private double exceedThresholdPercent = 0d;
  /**
   * Loaded from "poReceiveQuantityExceedThresholdRounding", default 0, and passed on for every
   * session type.
   */
  private double exceedThresholdRounding = 0d;
  /**
   * Builds the ItemEntryFragment dialogs used for flagged and serial items. onAttachFragment wires
   * their validators and their submit listener when they attach.
   */
  private final ItemAddHandler receiveUseCase = new ItemAddHandler();
  /**
   * One default-built spec shared by every entry dialog this fragment opens.
   */
  private final ItemEntryFragment.ShelfFilterSpec receiveParams =
      new ItemEntryFragment.ShelfFilterSpec.Builder().build();
  /**
   * Chooses the receive path in attemptReceiveItem: true opens QuantityEditorFragment, false
   * captures at once at a looked-up price. It starts false and is loaded from the
   * "receivingSession.enableQtyEditor" preference (default true) only when the options menu is
   * prepared for a status 1 or 2 session.
   */
  private boolean enableQtyEditor;

  /**
   * Handles storage selection callback from Item Entry.
   */
  private ItemEntryFragment.StorageCallback storageCallback =
      new ItemEntryFragment.StorageCallback() {
        // Copies a chosen storage into storageInput, so lines added after it use that storage. A
        // null storage leaves the input as it was, and the method returns true in both cases, so
        // storage never blocks an entry.
        @Override
        public boolean validateStorage(final ItemEntryFragment itemEntryFragment, final Item item,
            final Storage storage) {
          if (storage != null) {
            storageInput.setStorage(storage);
          }
          return true;
        }
      };
  /**
   * Validates the serial number entered in Item Entry.
   */
  private ItemEntryFragment.SerialValidator serialCallback =
      new ItemEntryFragment.SerialValidator() {
        // The check order is: a serial must be present, it must pass SerialFormatChecker, and then
        // it is looked up among known serials. For session types 1 and 2, any known serial is
        // refused. For type 3, a known serial must belong to the same item id; for example, a
        // serial recorded under another item gives an error naming both items. An unknown serial,
        // or a known one in any other session type, is accepted.
        @Override
        public boolean validateSerial(final ItemEntryFragment itemEntryFragment, final Item item,
            final Batch batch) {
          // A null batch or an empty serial skips this block and ends at the "please key in
          // serial" error below.
          if (batch != null && !TextUtils.isEmpty(batch.getSerialNumber())) {
            SerialFormatChecker serialFormatChecker = new SerialFormatChecker();
            if (!serialFormatChecker.isValid(batch.getSerialNumber())) {
              itemEntryFragment.showError(
                  getString(R.string.com_obtevia_xilnex_module_receiving_hint_pleaseKeyInValidSerialNo));
              return false;
            } else {
              SerialRecordLookup serialRecordLookup = new SerialRecordLookup(getModule());
              ItemSerial serialRecord =
                  serialRecordLookup.findBySerial(batch.getSerialNumber());
              if (serialRecord != null) {
                // The pricing record is read only to name the owning item in the type 3 message.
                ProductPricing existingItem = itemLookup.findPricing(serialRecord.getItemId());
                int sessionType = getSessionManager().getSession().getType();
                if (1 == sessionType || 2 == sessionType) {
                  itemEntryFragment.showError(
                      "Cannot receive a serial item that already exist in the system");
                  return false;
                }
                if (3 == sessionType) {
                  if (item.getItemId() != serialRecord.getItemId()) {
                    itemEntryFragment.showError(String.format(
                        "'%s' is associated with item '%s'. Serial number for item '%s' is required.",
                        batch.getSerialNumber(), existingItem.getName(), item.getSubtitle()));
                    return false;
                  }
                }
              }
              return true;
            }
          }
          // Reached only when no serial number was keyed in.
          itemEntryFragment
              .showError(getString(R.string.com_obtevia_xilnex_module_receiving_hint_pleaseKeyInSerialNo));
          return false;
        }
      };
  /**
   * Validates the batch number and expiry date entered in Item Entry.
   */
  private ItemEntryFragment.BatchValidator batchExpiryCallback =
      new ItemEntryFragment.BatchValidator() {
        // Requires a batch number and an expiry date. It then loads the stored batch records with
        // the same item, batch number and current outlet. The first record whose expiry falls on a
        // different day opens a warning dialog and refuses the entry. For example, batch B1 keyed
        // with an expiry on day 5 while a record of B1 expires on day 9 shows both days and
        // returns false. Records without an expiry are ignored, and when there are no records the
        // entry is accepted.
        @Override
        public boolean validateBatch(final ItemEntryFragment itemEntryFragment, final Item item,
            final Recipe recipe) {
          if (recipe != null && !TextUtils.isEmpty(recipe.getBatchNo())) {
            if (recipe.getExpiryDate() == null) {
              itemEntryFragment.showError(getString(
                  R.string.com_obtevia_xilnex_module_receiving_hint_pleaseSelectBatchExpiryDate));
              return false;
            }
            // validate batch number duplication between two different expiry dates.
            BatchLookup batchLookup = new BatchLookup(getModule());

            // Find batches with the same batch number for this item to compare.
            List<BatchRecord> batchRecords =
                batchLookup.findBatches(item.getItemId(), recipe.getBatchNo(), null,
                    getModule().getOutlet()
                        .getId(),
                    null, null, null, true);

            if (batchRecords.size() > 0) {
              String batchNo = recipe.getBatchNo();
              String currentItemTitle = item.getTitle();

              for (BatchRecord batchRecord : batchRecords) {
                // Truncating both dates to the start of the day means two expiries on the same day
                // but at different times count as equal.
                Date currentExpiryDate = DateUtils.startOfDay(recipe.getExpiryDate());

                if ((batchRecord.getExpiryDate() != null) && (currentExpiryDate.compareTo(
                    DateUtils.startOfDay(batchRecord.getExpiryDate())) != 0)) {
                  String currentExpiryDateTitle = DateUtils.formatDate(currentExpiryDate);
                  String recordExpiryDateTitle = DateUtils.formatDate(batchRecord.getExpiryDate());

                  // This warning appears as a separate modal alert instead of through
                  // itemEntryFragment.showError. Its only button just dismisses it, and the entry
                  // is still refused.
                  final AlertDialog.Builder builder =
                      new AlertDialog.Builder(requireContext());
                  builder.setMessage(getString(
                      R.string.com_obtevia_xilnex_module_receiving_warning_batchExpiryDateNotSameWithExpected,
                      currentExpiryDateTitle, currentItemTitle, batchNo,
                      recordExpiryDateTitle));
                  builder.setPositiveButton(R.string.general_dismiss, null);
                  builder.show();

                  return false;
                }
              }
            }

            return true;
          }
          // Reached when there is no recipe or its batch number is empty.
          itemEntryFragment
              .showError(getString(R.string.com_obtevia_xilnex_module_receiving_hint_pleaseKeyInBatchNo));
          return false;
        }
      };
  /**
   * Handler called when an item is selected on search view.
   */
  private ItemSource.ItemVisitor itemSearchCallback = new ItemSource.ItemVisitor() {
    @Override
    public void visitBundle(final BundleItem bundleItem) {
      if (validateVendorBeforeAdd().isSuccess()) {
        showMessage(String.format("(Bundle item) '%s' is not currently supported",
            bundleItem.getLabel()), false);
        feedbackHelper.clear();
      }
    }

    @Override
    public void visitMessage(final String message) {
      if (validateVendorBeforeAdd().isSuccess()) {
        showMessage(String.format("Invalid item '%s' or not found", message), false);
        feedbackHelper.clear();
      }
    }

    @Override
    public void visitMatrix(final MatrixItem matrixItem) {
      if (validateVendorBeforeAdd().isSuccess()) {
        showMessage(String.format("(Matrix group) '%s' is not currently supported",
            matrixItem.getLabel()), false);
        feedbackHelper.clear();
      }
    }

    @Override
    public void visitMatrixVariant(final MatrixVariantItem matrixVariantItem) {
      if (validateVendorBeforeAdd().isSuccess()) {
        showMessage(String.format("(Matrix item) '%s' is not currently supported",
            matrixVariantItem.getLabel()), false);
        feedbackHelper.clear();
      }
    }

    @Override
    public void visitNormal(final NormalItem normalItem) {
      if (validateVendorBeforeAdd().isSuccess()) {
        // Flagged items open the entry dialog so a batch and an expiry can be keyed in and checked
        // by batchExpiryCallback. Unflagged items go straight to attemptReceiveItem with quantity
        // 1 and the current storage.
        if (normalItem.isFlagged()) {
          receiveUseCase
              .createEntryFragment(receiveParams,
                  new ReceivingLine(normalItem, null, null, (normalItem instanceof Recipe) ?
                      (Recipe) normalItem : null, storageInput.getStorage(), 1d))
              .show(getChildFragmentManager(), null);
        } else {
          attemptReceiveItem(new ReceivingLine(normalItem, null, null, null, storageInput.getStorage(),
              1d));
        }
      }
    }

    @Override
    public void visitPostpack(final PostpackItem postpackItem) {
      if (validateVendorBeforeAdd().isSuccess()) {
        if (postpackItem.isFlagged()) {
          receiveUseCase
              .createEntryFragment(receiveParams,
                  new ReceivingLine(postpackItem, null, null,
                      (postpackItem instanceof Recipe) ? (Recipe) postpackItem : null,
                      storageInput.getStorage(), 1d))
              .show(getChildFragmentManager(), null);
        } else {
          attemptReceiveItem(new ReceivingLine(postpackItem, null, null, null, storageInput.getStorage(),
              1d));
        }
      }
    }

    @Override
    public void visitPrepack(final PrepackItem prepackItem) {
      if (validateVendorBeforeAdd().isSuccess()) {
        if (prepackItem.isFlagged()) {
          receiveUseCase
              .createEntryFragment(receiveParams,
                  new ReceivingLine(prepackItem, null, null,
                      (prepackItem instanceof Recipe) ? (Recipe) prepackItem : null,
                      storageInput.getStorage(), 1d))
              .show(getChildFragmentManager(), null);
        } else {
          attemptReceiveItem(new ReceivingLine(prepackItem, null, null, null, storageInput.getStorage(),
              1d));
        }
      }
    }

    @Override
    public void visitRecipe(RecipeItem recipeItem) {
      attemptReceiveItem(
          new ReceivingLine(recipeItem, null, null, null, storageInput.getStorage(), 1d));
    }

    @Override
    public void visitSerial(final SerialItem itemSerial) {
      if (validateVendorBeforeAdd().isSuccess()) {
        // For session types 1 and 2, a result that already carries a serial number is refused. In
        // every other case the entry dialog opens, and serialCallback then validates the number
        // keyed in.
        int sessionType = getSessionManager().getSession().getType();
        if (1 == sessionType || 2 == sessionType) {
          if (itemSerial.getSerialNumber() != null) {
            showMessage("Cannot receive a serial item that already exist in the system", false);
            return;
          }
        }
        receiveUseCase
            .createEntryFragment(receiveParams, new ReceivingLine(itemSerial, itemSerial, null, null,
                storageInput.getStorage(), 1d))
            .show(getChildFragmentManager(), null);
      }
    }

    @Override
    public void visitOther(final ItemResult itemResult) {
      if (validateVendorBeforeAdd().isSuccess()) {
        showMessage(String.format("'%s' is not currently supported", itemResult.getLabel()), false);
        feedbackHelper.clear();
      }
    }
  };
  /**
   * Handler for intent during successful barcode scan.
   */
  private BroadcastReceiver scanResultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(final Context context, final Intent intent) {
      if (intent == null || intent.getAction() == null) {
        return;
      }
      final String action = intent.getAction();
      if ("action.receive.result.scan.barcode".equalsIgnoreCase(action)) {
        final String barcodeScan =
            intent.getStringExtra("action.receive.result.scan.barcode.result");
        // execute barcode search
        itemSearchResolver
            .fetchItems(getContext(),
                barcodeScan, itemSearchCallback);
      }
    }
  };

  /**
   * Takes no arguments; all state comes from the host activity's session manager.
   */
  public static ReceivingSessionItemListFragment newInstance() {
    return new ReceivingSessionItemListFragment();
  }

  /**
   * When there is no session, nothing changes. When "checkVendorProduct" is on and the vendor is
   * not fixed, search results are limited to the session's supplier code; an empty code leaves the
   * current filter untouched. In every other case the vendor filter is removed.
   */
  @Override
  public void refreshVendorFilter() {
    if (getSessionManager().getSession() != null) {
      boolean isVendorCheck = getModule().getSetting("checkVendorProduct", false);
      boolean isFixVendor = getSessionManager().getSession().isVendorFixed();
      if (isVendorCheck && !isFixVendor) {
        String filterByVendorCode = getSessionManager().getSession().getSupplierCode();
        if (!TextUtils.isEmpty(filterByVendorCode)) {
          itemSearchView.setFilterByVendorCode(filterByVendorCode);
        }
      } else {
        itemSearchView.setFilterByVendorCode(null);
      }
    }
  }

  @Override
  public void onVendorUpdated() {
    refreshVendorFilter();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    if (menuItem.getItemId() == R.id.action_enableQtyEditor) {
      menuItem.setChecked(!menuItem.isChecked());
      getModule().getPreferences().edit()
          .putBoolean("receivingSession.enableQtyEditor", menuItem.isChecked())
          .apply();
      enableQtyEditor = menuItem.isChecked();
    }
    return super.onOptionsItemSelected(menuItem);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    if (1 == getSessionManager().getSession().getStatus()
        || 2 == getSessionManager().getSession().getStatus()) {
      enableQtyEditor = getModule().getPreferences()
          .getBoolean("receivingSession.enableQtyEditor", true);

      menu.findItem(R.id.action_enableQtyEditor)
          .setChecked(enableQtyEditor);
      menu.findItem(R.id.action_enableQtyEditor)
          .setVisible(true);
    }
    super.onPrepareOptionsMenu(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    refreshStatus();
  }

  @Override
  public void onViewCreated(final View view, final Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    setHasOptionsMenu(true);

    searchLayout = (LinearLayout) view.findViewById(R.id.vSearchView);
    storageInput = (RemoteCellInputView) view.findViewById(R.id.vStorageView);
    eventLogView = (EventLogView) view.findViewById(R.id.vDescription);
    itemSearchView = (ItemSearchView) view.findViewById(R.id.vItemSearchView);
    itemsRecyclerView = (RecyclerView) view.findViewById(R.id.vItemsRecyclerView);
    TextView totalItemView = (TextView) view.findViewById(R.id.vTotalItemCount);
    buttonsContainer = (LinearLayout) view.findViewById(R.id.vButtonsContainer);

    Button btnQuickItem = (MaterialButton) view.findViewById(R.id.vBtnQuickItem);
    Button btnScanBarcode = (MaterialButton) view.findViewById(R.id.vBtnScanBarcode);

    // retrieve color scheme
    TypedValue tv = new TypedValue();
    // The four attributes are read back by index in the same order as this array, and each falls
    // back to a fixed colour when the theme lacks it. The TypedArray must be recycled after these
    // reads.
    TypedArray typedArray = requireContext().obtainStyledAttributes(tv.data, new int[] {
        R.attr.colorPositive, R.attr.colorOnPositive, R.attr.colorNegative,
        R.attr.colorOnNegative
    });
    colorPositive = typedArray.getColor(0, ContextCompat.getColor(requireContext(), R.color.green_A400));
    colorOnPositive =
        typedArray.getColor(1, ContextCompat.getColor(requireContext(), R.color.black_alpha87));
    colorNegative = typedArray.getColor(2, ContextCompat.getColor(requireContext(), R.color.red_A400));
    colorOnNegative =
        typedArray.getColor(3, ContextCompat.getColor(requireContext(), R.color.white_alpha87));
    typedArray.recycle();

    //
    // setup item search
    //
    itemSearchResolver = new DataManager(getModule());

    feedbackHelper = new InputFeedback(requireActivity());
    // The action buttons are hidden while search is open. The close listener returns false so the
    // SearchView still runs its own close handling.
    itemSearchView.setOnSearchClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        buttonsContainer.setVisibility(View.GONE);
      }
    });
    itemSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
      @Override
      public boolean onClose() {
        buttonsContainer.setVisibility(View.VISIBLE);
        return false;
      }
    });
    // Search results are limited to the current outlet and to active items, and they report to
    // itemSearchCallback.
    itemSearchView.setOutletFilter(getModule().getOutlet());
    itemSearchView.setFilterIsActiveItem(true);
    itemSearchView.setResultCallback(itemSearchCallback);
    itemSearchView.clearFocus();

    // The count text starts at "0".
    totalItemView.setText(getString(R.string.com_obtevia_xilnex_module_receiving_totalAddedItem, "0"));

    // setup list view
    itemsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    itemsAdapter = new ReceivingItemsAdapter(getSessionManager().getSession());
    // Sessions of type 2 never show the expected quantity. Every other type shows it only when the
    // module grants "AllowToViewExpectedReceiveQuantity".
    if (2 == getSessionManager().getSession().getType()) {
      itemsAdapter.setShowExpectedQty(false);
    }
    else{
      itemsAdapter.setShowExpectedQty(getModule().hasPermission("AllowToViewExpectedReceiveQuantity"));
    }
    itemsAdapter.setListener(new ReceivingItemsAdapter.OnItemActionListener() {
      @Override
      public void onItemClick(String receivingDocNumber, Long referenceDocumentId, Long itemId) {
        boolean isReadOnly = isReadOnly();
        ReceivingSessionItemViewActivity.startItemView(getContext(), receivingDocNumber, referenceDocumentId, itemId, isReadOnly);
      }

      @Override
      public void onItemEdit(ReceivingItemsAdapter.ItemRow row) {
        if (isReadOnly()) {
          return;
        }

        // This local value hides the field of the same name: only type 1 sessions use the
        // configured percent.
        double exceedThresholdPercent = 0;
        if (1 == getSessionManager().getSession().getType()) {
          exceedThresholdPercent =
              ReceivingSessionItemListFragment.this.exceedThresholdPercent;
        }

        // validation between records before perform edit
        AddItemResult validation = validateEditSelection(row);
        if (validation.isSuccess()) {

          // load receive batch item based on item selection
          RealmQuery<ReceivingBatch> filterQuery =
              getSessionManager().getSession().getOrCreateItemsList().where();
          filterQuery.equalTo("itemId", row.getItemId());
          filterQuery.sort("referenceDocumentId", Sort.ASCENDING);
          final RealmResults<ReceivingBatch> batches = filterQuery.findAll();
          double existingReceiveQty = 0D;
          double expectedQty = 0D;
          ArrayList<String> uidList = new ArrayList<>();
          // get(0) exists because the validation passes only when at least one batch holds
          // received items.
          ReceivingBatch tempData = batches.get(0);
          Double unitCost = tempData.getCost();
          // Worked example: batches expecting 3 and 2 give expectedQty 5, and their items received
          // 4 and 6 give existingReceiveQty 10. unitCost ends as the unit cost of the last item
          // that has a positive one, or else stays at the first batch's cost. Non-positive values
          // are skipped in all three.
          for (ReceivingBatch rb : batches) {
            if (rb != null && rb.getItems() != null) {
              // Every batch uid is collected so onSave can remove all of them before adding the
              // one combined line.
              uidList.add(rb.getUid());
              if(rb.getExpectedQuantity() > 0D) {
                expectedQty = expectedQty + rb.getExpectedQuantity();
              }
              for (ReceivingItem ri : rb.getItems()) {
                if (ri != null && ri.getQuantity() > 0D) {
                  existingReceiveQty = existingReceiveQty + ri.getQuantity();
                }
                if (ri != null && ri.getPrice() > 0D) {
                  unitCost = ri.getPrice();
                }
              }
            }
          }

          if (tempData != null) {
            // Exposes the first batch's fields in the form ReceivingLine expects, and the same
            // object is passed for all three source arguments.
            ReceivingLineSource receivingLineSource = new ReceivingLineSource() {
              @Override
              public Date getExpiryDate() {
                return tempData.getExpiryDate();
              }

              @Override
              public boolean isBatched() {
                return tempData.isBatched();
              }

              @Override
              public ItemType getItemType() {
                // Each listed type maps to the same constant. Any other value, including null,
                // becomes UNKNOWN.
                if (ItemType.NORMAL == tempData.getItemType()) {
                  return ItemType.NORMAL;
                } else if (ItemType.MATRIX == tempData.getItemType()) {
                  return ItemType.MATRIX;
                } else if (ItemType.SERIAL == tempData.getItemType()) {
                  return ItemType.SERIAL;
                } else if (ItemType.BUNDLE == tempData.getItemType()) {
                  return ItemType.BUNDLE;
                } else if (ItemType.POSTPACK == tempData.getItemType()) {
                  return ItemType.POSTPACK;
                } else if (ItemType.PREPACK == tempData.getItemType()) {
                  return ItemType.PREPACK;
                } else if (ItemType.SERVICE == tempData.getItemType()) {
                  return ItemType.SERVICE;
                } else if (ItemType.WEIGHTED == tempData.getItemType()) {
                  return ItemType.WEIGHTED;
                } else if (ItemType.VOUCHER == tempData.getItemType()) {
                  return ItemType.VOUCHER;
                } else if (ItemType.RECIPE == tempData.getItemType()) {
                  return ItemType.RECIPE;
                }

                return ItemType.UNKNOWN;
              }

              @Override
              public String getBatchNo() {
                return tempData.getBatchNo();
              }

              @Override
              public String getLineNote() {
                return tempData.getLineNote();
              }

              @Override
              public String getSerialNumber() {
                return tempData.getSerialNumber();
              }

              @Override
              public String getItemCode() {
                return tempData.getItemCode();
              }

              @Override
              public String getItemName() {
                return tempData.getItemName();
              }

              @Override
              public String getDescription() {
                return tempData.getDescription();
              }

              @Override
              public long getItemId() {
                return tempData.getItemId();
              }

              @Override
              public String getMatrixCode() {
                return tempData.getMatrixCode();
              }

              @Override
              public String getVariantName() {
                return tempData.getVariantName();
              }

              @Override
              public String getSummary() {
                return tempData.getSummary();
              }

              @Override
              public String getUomCode() {
                return tempData.getUom();
              }
            };

            // The summed received quantity becomes the line quantity. The expected total, the unit
            // cost (0 when it is null), the first batch's UOM, the thresholds, the over-receive
            // flag and the uids to replace are also passed to the dialog, which reports back
            // through the listener wired in onAttachFragment.
            QuantityEditorDialog fragment =
                QuantityEditorDialog.newInstance(
                    new ReceivingLine(receivingLineSource,
                        receivingLineSource,
                        receivingLineSource,
                        null,
                        storageInput.getStorage(),
                        existingReceiveQty),
                    getSessionManager().getSession().getSessionUidCopy(),
                    unitCost == null ? 0d : unitCost, tempData.getUom(), expectedQty,
                    exceedThresholdPercent,
                    ReceivingSessionItemListFragment.this.exceedThresholdRounding,
                    getSessionManager().getSession().isOverReceiveAllowedFlag(),
                    uidList
                );
            fragment.show(getChildFragmentManager(), null);
            return;
          }
        }
        // Reached when the row fails validation, and also when the first batch is null.
        String toastMessage = validation.getMessage();
        Toast.makeText(getContext(), toastMessage, Toast.LENGTH_LONG).show();
      }
    });
    itemsRecyclerView.setAdapter(itemsAdapter);
    itemsRecyclerView
            .addItemDecoration(new DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL));

    // These three clicks are all routed to onClick, which tells them apart by view id.
    btnQuickItem.setOnClickListener(this);
    btnScanBarcode.setOnClickListener(this);
    itemSearchView.setOnClickListener(this);

    itemLookup = new ItemRepository(getModule());
    batchLookup = new PackageItemDao(getModule());

    // Both thresholds default to 0 when the settings are absent.
    exceedThresholdPercent = getModule().getSetting("poReceiveQuantityExceedThresholdPercent", 0d);
    exceedThresholdRounding = getModule().getSetting("poReceiveQuantityExceedThresholdRounding", 0d);

    // Applies the vendor filter at once, because the session may already have a supplier when the
    // view is built.
    refreshVendorFilter();
  }

  /**
   * Adds one line to the session inside the session realm's transaction, then commits or cancels
   * it based on the AddItemResult. updateQty, updateUom and packaging go to addLine unchanged. On
   * success the totals are recalculated before the commit, so the new line and the totals are
   * saved together.
   */
  private void captureItem(ReceivingLine receivingLine,
                           Double updateQty,
                           String updateUom,
                           PackageItem packaging) {
    // Read on every call, so a change to the setting applies to the next capture.
    boolean enableUom = getModule().getSetting("allowUomFunction", false);
    double exceedPercent = 0d;
    // Only type 1 sessions get the configured over-receive percent; every other type passes 0.
    if (1 == getSessionManager().getSession().getType()) {
      exceedPercent = exceedThresholdPercent;
    }
    Realm realm = RealmObject.getRealm(getSessionManager().getSession());
    // addItem and save both run inside this transaction, and save runs only when the add
    // succeeded. An edit's removal of the old batches is already in it, and a refused add
    // cancels that too.
    if (!realm.isInTransaction()) realm.beginTransaction();

    AddItemResult addItemResult =
        getSessionManager().getSession()
            .addLine(receivingLine, updateQty, updateUom, packaging, null, null, null,
                enableUom, false, exceedPercent,
                exceedThresholdRounding);

    if (addItemResult.isSuccess()) {
      getSessionManager().getSession().recalculateTotals();
    }
    if (!addItemResult.isSuccess()) {
      // Cancelling rolls back everything done in the transaction so far, including work a caller
      // did before calling this method.
      realm.cancelTransaction();
      showMessage(addItemResult.getMessage(), false);
      feedbackHelper.clear();
    } else {
      // After the commit, the item name is logged in the positive colours.
      realm.commitTransaction();
      showMessage(getString(R.string.com_obtevia_xilnex_module_receiving_itemCaptured,
              receivingLine.getItemName()), true);
      feedbackHelper.success();
    }
  }


  /**
   * Checks the vendor first, then either opens the quantity editor or captures at once. When
   * "checkVendorProduct" is on, a session with no supplier code and no supplier id is refused
   * unless its type is 3. When a supplier is set and not fixed, the product must carry the same
   * vendor code (ignoring case), or its vendor products under the supplier code read as a number
   * must not be empty. For example, code "42" against product vendor "17" passes only if the
   * lookup for vendor 42 and this item finds something.
   */
  private void attemptReceiveItem(final ReceivingLine itemToReceive) {
    // A new lookup is opened on each call and closed on every return path below.
    VendorProductLookup vendorProductLookup = new VendorProductLookup(getModule());
    boolean isVendorCheck = getModule().getSetting("checkVendorProduct", false);
    if (isVendorCheck) {
      if ((getSessionManager().getSession().getSupplierCode() == null)
          && (getSessionManager().getSession().getSupplierId() == null)
          && (3 != getSessionManager().getSession().getType())) {

        DialogHelper
            .alert(requireContext(),
                getString(R.string.com_obtevia_xilnex_module_receiving_vendorRequired),
                getString(R.string.com_obtevia_xilnex_module_receiving_vendorRequired_msg),
                true,
                getString(R.string.com_obtevia_xilnex_module_receiving_dismiss), null)
            .show();
        vendorProductLookup.close();
        return;
      }

      if ((getSessionManager().getSession().getSupplierCode() != null
          || getSessionManager().getSession().getSupplierId() != null)
          && getSessionManager().getSession().isVendorFixed()
          == false) {
        // retrieve product
        final ProductPricing product = itemLookup.findPricing(itemToReceive.getItemId());
        boolean allowAdd = true;
        if (TextUtils.isEmpty(product.getVendorCode())) {
          allowAdd = false;
        } else if (!TextUtils.isEmpty(product.getVendorCode())
            && !product
            .getVendorCode()
            .equalsIgnoreCase(getSessionManager().getSession().getSupplierCode())) {
          allowAdd = false;
        }
        if (!allowAdd) {
          // A code that is empty or not numeric leaves the id at 0, so no lookup runs, the list
          // stays empty and the item is refused.
          long vendorId = 0;
          String checkVendorId = getSessionManager().getSession().getSupplierCode();
          if (!TextUtils.isEmpty(checkVendorId)) {
            try {
              vendorId = Long.valueOf(checkVendorId);
            } catch (Exception e) {
              Log.e(TAG, "attemptReceiveItem(): convert vendor id long failed");
            }
          }
          List<?> itemSupplier = new ArrayList<>();
          if (vendorId > 0) {
            itemSupplier = vendorProductLookup.findVendorProducts(vendorId, product.getItemId());
          }
          allowAdd = itemSupplier.size() > 0;
          if (!allowAdd) {
            DialogHelper
                .alert(requireContext(), null,
                    getString(
                        R.string.com_obtevia_xilnex_module_receiving_itemNotAvailable_vendor,
                        itemToReceive.getItemName()), true,
                    getString(R.string.com_obtevia_xilnex_module_receiving_dismiss), null)
                .show();
            vendorProductLookup.close();
            return;
          }
        }
      }
    }

    // The editor receives the supplier id (0 when there is none) and the session start date. Its
    // accepted result reaches captureItem through the listener set in onAttachFragment.
    if (enableQtyEditor) {
      // Show QuantityEditorFragment for user to input quantity
      QuantityEditorFragment fragment =
          QuantityEditorFragment.newInstance(itemToReceive,
              getSessionManager().getSession().getSessionUidCopy(),
              getSessionManager().getSession().getSupplierId() == null ? 0L : getSessionManager().getSession().getSupplierId(),
              getSessionManager().getSession().getStartDate());
      fragment.show(getChildFragmentManager(), null);
      vendorProductLookup.close();
    } else {
      // Immediately receive the item without asking for a quantity
      ProductPricing receivedItem
          = itemLookup.findPricing(itemToReceive.getItemId());

      int sessionType = getSessionManager().getSession().getType();
      // Type 2 sessions skip the search for an earlier batch's cost. They use the active outlet
      // price for the supplier and start date, or the product's base price when there is none.
      if (2 == sessionType) {
        // retrieve active outlet price
        Double lowestCost =
            receivedItem
                .findActiveOutletPrice(getModule().getOutlet().getId(),
                    getSessionManager().getSession().getSupplierId(),
                    getSessionManager().getSession().getStartDate());
        captureItem(itemToReceive, (lowestCost == null) ? receivedItem.getBasePrice() : lowestCost,
            receivedItem.getUnitOfMeasurement(), null);
        vendorProductLookup.close();
        return;
      }

      // The price is the cost of the first batch with a line id above 0 and a positive
      // cost that matches the item. Serial items must also match the serial number, matrix
      // items the matrix code, and batched batches the batch number. Other batches, with
      // "allowUomFunction" on, must have an empty UOM, EACH, or the product UOM; with it off, the
      // item code alone matches. All string matches ignore case. For example, an earlier batch of
      // the same plain item with cost 12.5 makes 12.5 the price.
      Double basePrice = null;
      for (ReceivingBatch b : getSessionManager().getSession().getOrCreateItemsList()) {
        if (b.getLineId() != null && b.getLineId() > 0) {
          if (ItemType.SERIAL == itemToReceive.getItemType()) {
            if (!TextUtils.isEmpty(b.getItemCode())
                && !TextUtils.isEmpty(itemToReceive.getItemCode())
                && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                && !TextUtils.isEmpty(b.getSerialNumber())
                && !TextUtils.isEmpty(itemToReceive.getSerialNumber())
                && b.getSerialNumber().equalsIgnoreCase(itemToReceive.getSerialNumber())
                && b.getCost() != null
                && b.getCost() > 0) {
              basePrice = b.getCost();
              break;
            }
          } else if (ItemType.MATRIX == itemToReceive.getItemType()) {
            if (!TextUtils.isEmpty(b.getItemCode())
                && !TextUtils.isEmpty(itemToReceive.getItemCode())
                && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                && !TextUtils.isEmpty(b.getMatrixCode())
                && !TextUtils.isEmpty(itemToReceive.getMatrixCode())
                && b.getMatrixCode().equalsIgnoreCase(itemToReceive.getMatrixCode())
                && b.getCost() != null
                && b.getCost() > 0) {
              basePrice = b.getCost();
              break;
            }
          } else if (b.isBatched()
              && !TextUtils.isEmpty(b.getItemCode())
              && !TextUtils.isEmpty(itemToReceive.getItemCode())
              && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
              && !TextUtils.isEmpty(b.getBatchNo())
              && !TextUtils.isEmpty(itemToReceive.getBatchNo())
              && b.getBatchNo().equalsIgnoreCase(itemToReceive.getBatchNo())
              && b.getCost() != null
              && b.getCost() > 0) {
            basePrice = b.getCost();
            break;
          } else {
            if (getModule().getSetting("allowUomFunction", false)) {
              if (!TextUtils.isEmpty(b.getItemCode())
                  && !TextUtils.isEmpty(itemToReceive.getItemCode())
                  && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                  && b.getCost() != null
                  && b.getCost() > 0
                  && (TextUtils.isEmpty(b.getUom()) || (!TextUtils.isEmpty(b.getUom())
                  && "EACH".equalsIgnoreCase(b.getUom())))) {
                basePrice = b.getCost();
                break;
              } else if (!TextUtils.isEmpty(b.getItemCode())
                  && !TextUtils.isEmpty(itemToReceive.getItemCode())
                  && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                  && b.getCost() != null
                  && b.getCost() > 0
                  && !TextUtils.isEmpty(b.getUom())
                  && !"Each".equalsIgnoreCase(b.getUom())
                  && (receivedItem != null
                  && !TextUtils.isEmpty(receivedItem.getUnitOfMeasurement())
                  && b.getUom().equalsIgnoreCase(receivedItem.getUnitOfMeasurement()))) {
                basePrice = b.getCost();
                break;
              }
            } else {
              if (!TextUtils.isEmpty(b.getItemCode())
                  && !TextUtils.isEmpty(itemToReceive.getItemCode())
                  && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                  && b.getCost() != null
                  && b.getCost() > 0) {
                basePrice = b.getCost();
                break;
              }
            }
          }
        }
      }

      // When no earlier batch gave a cost, the active outlet price for the supplier and the
      // session start date is tried next.
      if (basePrice == null) {
        basePrice =
            receivedItem
                .findActiveOutletPrice(getModule().getOutlet().getId(),
                    getSessionManager().getSession().getSupplierId(),
                    getSessionManager().getSession().getStartDate());
      }
      // The full order of choice is a matching batch cost, then the outlet price, then the base
      // price. For example, with no earlier batch and no outlet price, the product's base price is
      // used.
      if (basePrice != null) {

        captureItem(itemToReceive, basePrice,
            receivedItem.getUnitOfMeasurement(), null);
      } else {
        captureItem(itemToReceive, receivedItem.getBasePrice(),
            receivedItem.getUnitOfMeasurement(), null);
      }

      vendorProductLookup.close();
    }
  }

  /**
   * Attempt to receive provided list of items.
   *
   * @param items to receive
   */
  private void attemptReceiveItems(final List<ReceivingLine> items) {
    boolean isVendorCheck = getModule().getSetting("checkVendorProduct", false);
    if (isVendorCheck) {

      if ((getSessionManager().getSession().getSupplierCode() == null)
          && (getSessionManager().getSession().getSupplierId() == null)
          && (3 != getSessionManager().getSession().getType())) {

        DialogHelper
            .alert(requireContext(),
                getString(R.string.com_obtevia_xilnex_module_receiving_vendorRequired),
                getString(R.string.com_obtevia_xilnex_module_receiving_vendorRequired_msg),
                true,
                getString(R.string.com_obtevia_xilnex_module_receiving_dismiss), null)
            .show();
        return;
      }
    }

    // Opened only after the vendor-required check, so that early return has nothing to close.
    // Every later exit closes it.
    VendorProductLookup vendorProductLookup = new VendorProductLookup(getModule());
    for (ReceivingLine itemToReceive : items) {
      ProductPricing product = itemLookup.findPricing(itemToReceive.getItemId());
      boolean allowAdd = true;
      if ((getSessionManager().getSession().getSupplierCode() != null
          || getSessionManager().getSession().getSupplierId() != null)
          && getSessionManager().getSession().isVendorFixed()
          == false) {

        // Reads the same setting again, so this check applies only when "checkVendorProduct" is
        // on.
        if (getModule().getSetting("checkVendorProduct", false)) {
          if (TextUtils.isEmpty(product.getVendorCode())) {
            allowAdd = false;
          } else if (!TextUtils.isEmpty(product.getVendorCode())
              && !product
              .getVendorCode()
              .equalsIgnoreCase(getSessionManager().getSession().getSupplierCode())) {
            allowAdd = false;
          }
          if (!allowAdd) {
            long vendorId = 0;
            String checkVendorId = getSessionManager().getSession().getSupplierCode();
            if (!TextUtils.isEmpty(checkVendorId)) {
              try {
                vendorId = Long.valueOf(checkVendorId);
              } catch (Exception e) {
                Log.e(TAG, "attemptReceiveItems(): convert vendor id long failed");
              }
            }
            List<?> itemSupplier = new ArrayList<>();
            if (vendorId > 0) {
              itemSupplier = vendorProductLookup.findVendorProducts(vendorId, product.getItemId());
            }
            allowAdd = itemSupplier.size() > 0;
            if (!allowAdd) {
              DialogHelper
                  .alert(requireContext(), null,
                      getString(
                          R.string.com_obtevia_xilnex_module_receiving_itemNotAvailable_vendor,
                          itemToReceive.getItemName()), true,
                      getString(R.string.com_obtevia_xilnex_module_receiving_dismiss), null)
                  .show();
              vendorProductLookup.close();
              return;
            }
          }
        }
      }

      // Same batch-cost search as attemptReceiveItem, except that the two UOM branches below
      // always apply here, whatever the "allowUomFunction" setting says.
      Double basePrice = null;
      for (ReceivingBatch b : getSessionManager().getSession().getOrCreateItemsList()) {
        if (b.getLineId() != null && b.getLineId() > 0) {
          if (ItemType.SERIAL == itemToReceive.getItemType()) {
            if (!TextUtils.isEmpty(b.getItemCode())
                && !TextUtils.isEmpty(itemToReceive.getItemCode())
                && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                && !TextUtils.isEmpty(b.getSerialNumber())
                && !TextUtils.isEmpty(itemToReceive.getSerialNumber())
                && b.getSerialNumber().equalsIgnoreCase(itemToReceive.getSerialNumber())
                && b.getCost() != null
                && b.getCost() > 0) {
              basePrice = b.getCost();
              break;
            }
          } else if (ItemType.MATRIX == itemToReceive.getItemType()) {
            if (!TextUtils.isEmpty(b.getItemCode())
                && !TextUtils.isEmpty(itemToReceive.getItemCode())
                && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                && !TextUtils.isEmpty(b.getMatrixCode())
                && !TextUtils.isEmpty(itemToReceive.getMatrixCode())
                && b.getMatrixCode().equalsIgnoreCase(itemToReceive.getMatrixCode())
                && b.getCost() != null
                && b.getCost() > 0) {
              basePrice = b.getCost();
              break;
            }
          } else if (b.isBatched()
              && !TextUtils.isEmpty(b.getItemCode())
              && !TextUtils.isEmpty(itemToReceive.getItemCode())
              && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
              && !TextUtils.isEmpty(b.getBatchNo())
              && !TextUtils.isEmpty(itemToReceive.getBatchNo())
              && b.getBatchNo().equalsIgnoreCase(itemToReceive.getBatchNo())
              && b.getCost() != null
              && b.getCost() > 0) {
            basePrice = b.getCost();
            break;
          } else {
            if (!TextUtils.isEmpty(b.getItemCode())
                && !TextUtils.isEmpty(itemToReceive.getItemCode())
                && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                && b.getCost() != null
                && b.getCost() > 0
                && (TextUtils.isEmpty(b.getUom()) || (!TextUtils.isEmpty(b.getUom())
                && "EACH".equalsIgnoreCase(b.getUom())))) {
              basePrice = b.getCost();
              break;
            } else if (!TextUtils.isEmpty(b.getItemCode())
                && !TextUtils.isEmpty(itemToReceive.getItemCode())
                && b.getItemCode().equalsIgnoreCase(itemToReceive.getItemCode())
                && b.getCost() != null
                && b.getCost() > 0
                && !TextUtils.isEmpty(b.getUom())
                && !"Each".equalsIgnoreCase(b.getUom())
                && (product != null
                && !TextUtils.isEmpty(product.getUnitOfMeasurement())
                && b.getUom().equalsIgnoreCase(product.getUnitOfMeasurement()))) {
              basePrice = b.getCost();
              break;
            }
          }
        }
      }

      // The same fallback order as the single-item path: batch cost, then active outlet price,
      // then base price.
      if (basePrice == null) {
        basePrice =
            product.findActiveOutletPrice(
                getModule().getOutlet().getId(), getSessionManager().getSession().getSupplierId(),
                getSessionManager().getSession().getStartDate());
      }

      if (basePrice == null) {
        basePrice = product.getBasePrice();
      }

      // As in captureItem, only type 1 sessions use the configured percent.
      double exceedPercent = 0d;
      if (1 == getSessionManager().getSession().getType()) {
        exceedPercent = exceedThresholdPercent;
      }
      boolean enableUom = getModule().getSetting("allowUomFunction", false);
      Realm realm = RealmObject.getRealm(getSessionManager().getSession());
      // Each line opens its own transaction here, unlike captureItem, which first checks whether
      // one is already open.
      realm.beginTransaction();
      AddItemResult addItemResult =
          getSessionManager().getSession()
              .addLine(itemToReceive, basePrice, product.getUnitOfMeasurement(), null, null, null, null,
                  enableUom, false, exceedPercent,
                  exceedThresholdRounding);

      if (addItemResult.isSuccess()) {
        getSessionManager().getSession().recalculateTotals();
      }
      if (!addItemResult.isSuccess()) {
        // A refused line rolls back only its own transaction. The loop then stops, and earlier
        // lines stay saved.
        realm.cancelTransaction();
        showMessage(addItemResult.getMessage(), false);
        feedbackHelper.clear();
        vendorProductLookup.close();
        return;
      } else {
        realm.commitTransaction();
        showMessage(getString(R.string.com_obtevia_xilnex_module_receiving_itemCaptured,
            itemToReceive.getItemName()), true);
        feedbackHelper.success();
      }
    }

    vendorProductLookup.close();
  }

  /**
   * Open barcode scanner activity.
   */
  protected final void openBarcodeScanner() {
    final IntentIntegrator qrScan =
        new IntentIntegrator(
            getActivity());
    qrScan.setCaptureActivity(BarcodeScannerActivity.class);
    qrScan.setOrientationLocked(true);
    qrScan.setBeepEnabled(false);
    qrScan.initiateScan();
  }

  /**
   * Retrieve receive session manager.
   *
   * @return the receive session manager.
   */
  private ReceivingSessionManager getSessionManager() {
    return ((ReceivingSessionActivity) requireActivity()).getSessionManager();
  }

  private boolean isReadOnly() {
    return (((ReceivingSessionActivity) requireActivity()).isReadOnly());
  }

  /**
   * The first batch of the item fixes the item code, serial, matrix code, batch number and UOM,
   * and every later batch must agree with them. Item codes are compared only when both are
   * non-empty. Serial, matrix code and batch number must match, ignoring case, whenever either
   * side is non-empty. Any mismatch asks the user to edit inside the row. When none of the batches
   * holds a received item, the edit is refused as well. For example, batch numbers "A" and "a"
   * pass, but "A" and "B" fail.
   */
  private AddItemResult validateEditSelection(ReceivingItemsAdapter.ItemRow itemRow) {
    RealmQuery<ReceivingBatch> filterQuery =
            getSessionManager().getSession().getOrCreateItemsList().where();
    filterQuery.equalTo("itemId", itemRow.getItemId());
    final RealmResults<ReceivingBatch> batches =
            filterQuery.findAll();
    String fixedItemCode = null;
    String fixedSerialNumber = null;
    String fixedMatrixCode = null;
    String fixedBatchNo = null;
    String fixedUom = null;
    boolean isError = false;
    int totalData = 0;
    for (int x = 0; x < batches.size(); x++) {
      ReceivingBatch tempData = batches.get(x);
      if (x == 0) {
        fixedItemCode = tempData.getItemCode();
        fixedBatchNo = tempData.getBatchNo();
        fixedMatrixCode = tempData.getMatrixCode();
        fixedSerialNumber = tempData.getSerialNumber();
        fixedUom = tempData.getUom();

        // Only the first batch checks its item list for null before it is counted.
        if (tempData.getItems() != null && tempData.getItems().size() > 0) {
          totalData = totalData + tempData.getItems().size();
        }
      } else {

        // check item code
        if (!TextUtils.isEmpty(tempData.getItemCode())
            && !TextUtils.isEmpty(fixedItemCode)
            && !tempData.getItemCode().equalsIgnoreCase(fixedItemCode)) {

          isError = true;
          break;
        }

        // check serial number
        if ((!TextUtils.isEmpty(tempData.getSerialNumber())
            && !tempData.getSerialNumber().equalsIgnoreCase(fixedSerialNumber))
            || (!TextUtils.isEmpty(fixedSerialNumber)
            && !fixedSerialNumber.equalsIgnoreCase(tempData.getSerialNumber()))) {

          isError = true;
          break;
        }

        // check matrix code
        if ((!TextUtils.isEmpty(tempData.getMatrixCode()) && !tempData.getMatrixCode()
            .equalsIgnoreCase(fixedMatrixCode))
            || (!TextUtils.isEmpty(fixedMatrixCode) && !fixedMatrixCode
            .equalsIgnoreCase(tempData.getMatrixCode()))) {

          isError = true;
          break;
        }

        // check batch code (batchNo)
        if ((!TextUtils.isEmpty(tempData.getBatchNo()) && !tempData.getBatchNo()
            .equalsIgnoreCase(fixedBatchNo))
            || (!TextUtils.isEmpty(fixedBatchNo) && !fixedBatchNo
            .equalsIgnoreCase(tempData.getBatchNo()))) {

          isError = true;
          break;
        }

        // check uom
        if ((getModule().getSetting("allowUomFunction", false)
            && !TextUtils.isEmpty(tempData.getUom())
            && !"EACH".equalsIgnoreCase(tempData.getUom())
            && !tempData.getUom().equalsIgnoreCase(fixedUom)
        ) || (!TextUtils.isEmpty(fixedUom)
            && !"EACH".equalsIgnoreCase(fixedUom)
            && !fixedUom.equalsIgnoreCase(tempData.getUom()))) {

          isError = true;
          break;
        }

        totalData = totalData + tempData.getItems().size();
      }
    }

    if (isError) {
      return AddItemResult.error(
              "Selected raw contains multiple raw record, please click into inside to perform edit action");
    } else {
      // totalData counts the ReceivingItem entries across all the batches, so 0 means nothing has
      // been received yet.
      if (totalData < 1) {

        return AddItemResult.error(
                "Unable to perform Edit action. Please add record first"
        );
      }
    }

    return AddItemResult.success();
  }

  @Override
  public void dismissProgress() {
    if (getActivity() instanceof ReceivingSessionActivity) {
      ((ReceivingSessionActivity) requireActivity()).dismissProgress();
    }
  }

  @Override
  public void showErrorDialog(final String title, final String message, final ErrorInfo errorInfo,
                              final boolean allowRetry) {

  }

  @Override
  public void showProgress(final String message) {
    // Passed to the host only when it is the session activity, as in dismissProgress.
    if (getActivity() instanceof ReceivingSessionActivity) {
      ((ReceivingSessionActivity) requireActivity()).showProgress(message);
    }
  }

  /**
   * A null or blank message adds the "add item to continue" entry, passes false as the second
   * argument and leaves the colours alone. Any other message is appended with true, tinted
   * positive or negative, and scrolled into view.
   */
  private void showMessage(String message, boolean positive) {
    if (message == null || TextUtils.isEmpty(message.trim())) {
      eventLogView.addEntry(new EventLogEntry(new Date(), getString(
          R.string.com_obtevia_xilnex_module_receiving_warning_addItemToContinue)),
          false);
    } else {
      eventLogView.addEntry(new EventLogEntry(new Date(), message), true);
      if (positive) {
        eventLogView.setBackgroundColor(colorPositive);
        eventLogView.setTextColor(colorOnPositive);
      } else {
        eventLogView.setBackgroundColor(colorNegative);
        eventLogView.setTextColor(colorOnNegative);
      }
      eventLogView.scrollToBottom();
    }
  }

  @Override
  public void refreshStatus() {
    updateStatusViews(getSessionManager().getSession());
  }

  @Override
  public void onSessionUpdated(ReceivingSession item) {
    refreshStatus();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onAttach(final Context context) {
    super.onAttach(context);
    if (context instanceof ReceivingSessionActivity) {
      // listen to scan action result
      final IntentFilter filter =
          new IntentFilter("action.receive.result.scan.barcode");
      LocalBroadcastManager.getInstance(
          getContext()).registerReceiver(scanResultReceiver,
          filter);
      try {
        listener = (FragmentNavigator) context;
        listener.navigateTo(TAG, this);
      } catch (ClassCastException e) {
        e.printStackTrace();
      }
    } else {
      throw new IllegalStateException("base activity is not ReceivingSessionActivity");
    }
  }

  @Override
  public void onAttachFragment(final Fragment childFragment) {
    super.onAttachFragment(childFragment);
    //
    // handle item picker dialog
    //
    if (childFragment instanceof ItemPickerDialog) {
      ((ItemPickerDialog) childFragment).setListener(
          new ItemPickerDialog.ItemSelectionListener() {
            @Override
            public void onItemsSelected(final List<ReceivingLine> items) {
              // The picked lines go through the multi-line path, which stops at the first refusal.
              attemptReceiveItems(items);
            }

            @Override
            public void cancel() {
              // no operation
            }
          });
    }

    //
    // handle item entry dialog
    //
    if (childFragment instanceof ItemEntryFragment) {
      ItemEntryFragment itemEntryFragment = (ItemEntryFragment) childFragment;
      // The same validator objects are reused by the ItemValidator set below.
      itemEntryFragment.setSerialValidator(serialCallback);
      itemEntryFragment.setBatchValidator(batchExpiryCallback);
      itemEntryFragment.setStorageCallback(storageCallback);
      itemEntryFragment.setItemValidator(new ItemEntryFragment.ItemValidator() {
        // A serial stock item must pass serialCallback, and a flagged item must pass
        // batchExpiryCallback; an item that is both must pass both. Any other item is accepted.
        @Override
        public boolean validateItem(final ItemEntryFragment itemEntryFragment1, final Item item,
                                    final Product product, final Batch batch, final Recipe recipe, final Storage sourceStorage,
                                    final double updateQuantity) {
          if (item.getStockType() == ItemType.SERIAL) {
            if (!serialCallback
                .validateSerial(itemEntryFragment1, item, batch)) {

              return false;
            }
          }

          if (item.isFlagged()) {
            if (!batchExpiryCallback
                .validateBatch(itemEntryFragment1, item, recipe)) {

              return false;
            }
          }

          return true;
        }
      });
      itemEntryFragment.setSubmitListener(new ItemEntryFragment.ItemSubmitListener() {

        @Override
        public void onSubmit(final ReceivingLine item, Bundle args) {

          // The submitted line goes through attemptReceiveItem again, so the vendor checks and the
          // quantity editor choice still apply to it.
          attemptReceiveItem(item);
        }
      });
    }

    //
    // handle quantity editor fragment
    //
    if (childFragment instanceof QuantityEditorFragment) {
      ((QuantityEditorFragment) childFragment).setListener(
          new QuantityEditorFragment.QuantityEditorListener() {
            @Override
            public void onItemAccepted(final ReceivingLine item, final Double receivedQty,
                                    final String uom, PackageItem packageItem) {
              // The editor's quantity, UOM and packaging are captured in one transaction.
              captureItem(item, receivedQty, uom, packageItem);
            }

            @Override
            public void onCancel() {
              // no action required.
            }
          });

    }
    if (childFragment instanceof QuantityEditorDialog) {
      ((QuantityEditorDialog) childFragment).setListener(
              new QuantityEditorDialog.QuantityEditorListener() {

                // The old batches are removed first, and the edited line is captured only if that
                // removal succeeded. Both run in one transaction, so a refused line keeps the old.
                @Override
                public void onSave(ReceivingLine item, Double receivedQty, String uom, PackageItem packageItem, ArrayList<String> uidList) {

                  // remove from existing record before perform add new item;
                  RealmObject.getRealm(getSessionManager().getSession()).beginTransaction();
                  // captureItem finds this transaction already open and joins it instead of
                  // starting another.
                  AddItemResult removeResult = getSessionManager().getSession().removeBatches(uidList);

                  if (removeResult.isSuccess()) {
                    captureItem(item, receivedQty, uom, packageItem);
                  }
                }

                @Override
                public void onClearAll(ArrayList<String> uid) {

                  // remove from existing record
                  getSessionManager().getSession().removeBatches(uid);
                }

                @Override
                public void onCancel() {

                }
              });
    }
  }

  @Override
  public void onClick(final View v) {
    if (v.getId() == R.id.vBtnQuickItem) {
      AddItemResult validateResult = validateVendorBeforeAdd();
      boolean isVendorCheck = getModule().getSetting("checkVendorProduct", false);
      boolean isFixVendor = getSessionManager().getSession().isVendorFixed();

      if (validateResult.isSuccess()) {
        // load item picker
        final ItemPickerDialog fragment = ItemPickerDialog
            .newInstance(false, true, isVendorCheck, isFixVendor);
        // The supplier code is passed to the picker only when the vendor is not fixed and the code
        // is set.
        if (!isFixVendor && getSessionManager().getSession().getSupplierCode() != null) {
          fragment.setVendorCode(getSessionManager().getSession().getSupplierCode());
        }
        fragment.setStyle(0, R.style.FullScreenDialogFragment);
        fragment.show(getChildFragmentManager(), null);
      }
    } else if (v.getId() == R.id.vBtnScanBarcode) {
      if (getSessionManager().getSession() != null) {
        if ((4 == getSessionManager().getSession().getStatus())
            || (3 == getSessionManager().getSession().getStatus())) {
          String status =
              (4 == getSessionManager().getSession().getStatus()) ? "Cancelled" : "Completed";

          DialogHelper.alert(getActivity(),
              null,
              String.format("Failed to open scanner. Receiving status is %s", status),
              true, getString(R.string.general_dismiss), null).show();

          // The keyboard is hidden before returning, so it does not stay over the alert.
          ActivityHelper.hideKeyboard(getActivity());
          return;
        }
      }
      openBarcodeScanner();
    } else if (v.getId() == R.id.vItemSearchView) {
      validateVendorBeforeAdd();
    }
  }

  /**
   * Statuses 3 and 4 hide the search area and the event log. For any non-null session the adapter
   * gets the manager's session, and a null session changes nothing.
   */
  private void updateStatusViews(ReceivingSession status) {
    if (status != null) {
      if (3 == status.getStatus() || 4 == status.getStatus()) {
        // hide all item entry
        searchLayout.setVisibility(View.GONE);
        eventLogView.setVisibility(View.GONE);
      }
      itemsAdapter.updateSession(getSessionManager().getSession());
    }
  }

  /**
   * Always hides the soft keyboard first. When "checkVendorProduct" is on and the session has
   * neither a supplier code nor a supplier id, it shows the vendor-required dialog and returns an
   * error, except for sessions of type 3. In every other case it returns success.
   */
  private AddItemResult validateVendorBeforeAdd() {
    // hide soft keyboard
    ActivityHelper.hideKeyboard(requireActivity());

    // check if vendor required
    boolean isVendorCheck = getModule().getSetting("checkVendorProduct", false);
    if (isVendorCheck) {

      if ((getSessionManager().getSession().getSupplierCode() == null)
          && (getSessionManager().getSession().getSupplierId() == null)
          && (3 != getSessionManager().getSession().getType())) {

        DialogHelper
            .alert(requireContext(),
                getString(R.string.com_obtevia_xilnex_module_receiving_vendorRequired),
                getString(R.string.com_obtevia_xilnex_module_receiving_vendorRequired_msg),
                true,
                getString(R.string.com_obtevia_xilnex_module_receiving_dismiss), null)
            .show();
        feedbackHelper.clear();
        return AddItemResult.error("Please select vendor before add item.");
      }
    }

    return AddItemResult.success();
  }

  @Override
  public void onSessionChanged(ReceivingSession session) {

  }

  @Override
  public void onSyncComplete() {

  }

  @Override
  public void onSyncFailed() {

  }

  @Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                 final Bundle savedInstanceState) {
    // The layout is not attached here (false), because the fragment manager adds the returned view
    // itself.
    return inflater.inflate(R.layout.com_obtevia_xilnex_module_receiving_fragment_receiving_session_item_list,
        container, false);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // free resources
    itemLookup.close();
    itemSearchResolver.dispose();
    batchLookup.close();
  }

  @Override
  public void onDestroyView() {
    // Detaching the adapter drops the list's hold on it. onViewCreated builds a new adapter if the
    // view is created again.
    itemsRecyclerView.setAdapter(null);

    super.onDestroyView();
  }

  @Override
  public void onDetach() {
    // Pairs with the registration in onAttach, so no scan reaches a detached fragment.
    LocalBroadcastManager.getInstance(
        getContext()).unregisterReceiver(scanResultReceiver);
    super.onDetach();
  }


}
