package app.stockadjustment.manager;

import android.text.TextUtils;

import app.core.result.AddItemResult;
import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.api.InventoryApi;
import app.inventory.api.ItemApi;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.BatchRecord;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.inventory.model.Outlet;
import app.network.EventBus;
import app.stockadjustment.callback.AdjustmentCallback;
import app.stockadjustment.callback.AdjustmentNotifier;
import app.stockadjustment.data.StockAdjustmentApi;
import app.stockadjustment.data.StockAdjustmentCache;
import app.stockadjustment.model.AdjustmentInfo;
import app.stockadjustment.model.CostInfo;
import app.stockadjustment.model.StockAdjustment;
import app.stockadjustment.model.StockAdjustmentItem;
import app.stockadjustment.model.StockInfo;
import app.stockadjustment.store.PendingAdjustmentStore;
import model.ReceivingLine;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Holds the adjustment the screen works on. Lines are added, changed and removed here, valued at
 * the outlet's stock and cost and kept in the local store; the adjustment is loaded, saved,
 * confirmed and cancelled through the server, and the notifier tells the screen how that went.
 * Adjust Down and Wastage lines take their quantities as decreases, stored negative.
 */
public class StockAdjustmentManager {
    /** The session preference holding the id of the saved adjustment still being worked on. */
    public static final String KEY_LAST_ADJUSTMENT_ID = "cp.lt.wg.sk.at.id";

    private final Outlet outlet;
    private final ItemApi itemApi;
    private final StockAdjustmentApi api;
    private final InventoryApi inventoryApi;
    private final PendingAdjustmentStore store;
    private final StockAdjustmentCache cache;
    private final AdjustmentNotifier notifier;
    private final boolean isWastage;
    private final boolean isDtMode;
    private final Gson gson = new Gson();
    private StockAdjustment adjustment;

    public StockAdjustmentManager(Outlet outlet, ItemApi itemApi, StockAdjustmentApi api, InventoryApi inventoryApi,
                                  PendingAdjustmentStore store, StockAdjustmentCache cache, AdjustmentNotifier notifier,
                                  boolean isWastage, boolean isDtMode) {
        this.outlet = outlet;
        this.itemApi = itemApi;
        this.api = api;
        this.inventoryApi = inventoryApi;
        this.store = store;
        this.cache = cache;
        this.notifier = notifier;
        this.isWastage = isWastage;
        this.isDtMode = isDtMode;
    }

    public StockAdjustment getAdjustment() {
        return adjustment;
    }

    /**
     * An adjustment without a uid gets one, so that the local store can keep it.
     */
    public void setAdjustment(StockAdjustment adjustment) {
        if (adjustment != null && adjustment.getUid() == null) {
            adjustment.setUid(newGuid());
        }
        this.adjustment = adjustment;
    }

    public boolean isWastage() {
        return isWastage;
    }

    public String newGuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * Adds a line for the picked item. Its quantities are the adjustment (null as none); the
     * available one follows on-hand in wastage. With mergeLines, a line of the same item, matrix,
     * serial and batch takes the quantities instead, added to its own, or in their place with
     * replaceQuantity. With keepPending the adjustment is kept in the local store.
     */
    public AddItemResult addItem(ReceivingLine line, Double availableQty, Double onHandQty, Double cost, Double restrictedQty,
                                 long sourceId, String remark, double packSize, String reason,
                                 boolean mergeLines, boolean replaceQuantity, boolean keepPending) {
        if (adjustment == null) {
            return new AddItemResult(false, "No stock adjustment is open.");
        }
        String type = reason != null ? reason : isWastage ? "Wastage" : "Adjust Up";
        if (mergeLines) {
            for (StockAdjustmentItem existing : adjustment.getItems()) {
                if (sameLine(existing, line)) {
                    if (!TextUtils.isEmpty(line.getSerialNumber())) {
                        return new AddItemResult(false, "Serial " + line.getSerialNumber() + " is already in the adjustment.");
                    }
                    existing.setOnHandQuantity(signed(sum(replaceQuantity ? null : existing.getOnHandQuantity(), onHandQty), existing.getAdjustType()));
                    existing.setAvailableQuantity(isWastage ? existing.getOnHandQuantity()
                            : signed(sum(replaceQuantity ? null : existing.getAvailableQuantity(), availableQty), existing.getAdjustType()));
                    existing.setRestrictedQuantity(signed(sum(replaceQuantity ? null : existing.getRestrictedQuantity(), restrictedQty), existing.getAdjustType()));
                    existing.setModifiedDate(new Date());
                    return changed(existing, keepPending);
                }
            }
        }

        Settings settings = SettingsProvider.getInstance().getSettings();
        StockAdjustmentItem item = new StockAdjustmentItem(newGuid());
        item.setAdjustmentUid(adjustment.getUid());
        item.setItemId(line.getItemId());
        item.setItemCode(line.getItemCode());
        item.setItemName(line.getItemName());
        item.setItemDescription(line.getItemDescription());
        item.setItemType(line.getItemType());
        item.setMatrixCode(line.getMatrixCode());
        item.setSerialNumber(line.getSerialNumber());
        item.setBatch(line.isBatch());
        item.setBatchNumber(line.getBatchNumber());
        item.setBatchDate(line.getBatchDate());
        item.setBatchCode(line.getBatchCode());
        item.setCategoryName(line.getCategoryName());
        item.setUnitOfMeasure(line.getUnitOfMeasure());
        item.setBrandName(line.getBrandName());
        item.setDepartmentName(line.getDepartmentName());
        item.setSourceId(String.valueOf(sourceId));
        item.setRemark(remark);
        item.setPackSize(packSize);
        item.setAdjustType(type);
        item.setAdjustTypeName(type);
        item.setOutletId(outlet.getId());
        item.setCreatedDate(new Date());
        item.setModifiedDate(new Date());

        // The outlet's stock before the adjustment: the batch's when the line is for one.
        StockDao stockDao = new StockDao(settings);
        Stock stock = stockDao.findForItemAndOutlet(line.getItemId(), outlet.getId(), false);
        if (stock != null) {
            item.setActualOnHand(stock.getTotalOnHand());
            item.setActualAvailable(stock.getTotalAvailable());
            item.setActualRestricted(stock.getTotalRestricted());
        }
        stockDao.close();
        if (line.isBatch() && line.getBatchNumber() != null && line.getBatchDate() != null) {
            BatchLookup batches = new BatchLookup(settings);
            BatchRecord batch = batches.findBatch(line.getItemId(), line.getBatchNumber(), line.getBatchDate(), outlet.getId());
            item.setActualOnHand(batch != null ? batch.getQty() : 0);
            item.setActualAvailable(batch != null ? batch.getQty() : 0);
            batches.close();
        }

        ItemRepository items = new ItemRepository(settings);
        ProductPricing pricing = items.findPricing(line.getItemId());
        double unitCost = cost != null ? cost : stock != null && stock.getUnitCost() > 0 ? stock.getUnitCost()
                : pricing != null ? pricing.getCostPrice() : 0;
        item.setCostInfo(new CostInfo(unitCost, pricing != null ? pricing.getCostPrice() : 0, 0, 0, 0,
                pricing != null ? pricing.getSalesPrice() : 0, 0, 0));
        if (pricing != null) {
            item.setStockInfo(new StockInfo.Builder().setRestrictedQuantity(pricing.getRestrictedQuantity()).build());
            item.setPackUnit(pricing.getPackUnit());
            item.setUomName(pricing.getUnitOfMeasurement());
        }
        items.close();
        item.setUomFactor(1);

        item.setOnHandQuantity(signed(onHandQty, type));
        item.setAvailableQuantity(isWastage ? item.getOnHandQuantity() : signed(availableQty, type));
        item.setRestrictedQuantity(signed(restrictedQty, type));
        adjustment.getItems().add(item);
        return changed(item, keepPending);
    }

    /**
     * Takes the edited line in place of the one with its uid, its quantities signed by its adjust
     * type.
     */
    public AddItemResult updateItem(StockAdjustmentItem item) {
        List<StockAdjustmentItem> items = adjustment.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUid().equals(item.getUid())) {
                item.setOnHandQuantity(signed(item.getOnHandQuantity(), item.getAdjustType()));
                item.setAvailableQuantity(isWastage ? item.getOnHandQuantity() : signed(item.getAvailableQuantity(), item.getAdjustType()));
                item.setRestrictedQuantity(signed(item.getRestrictedQuantity(), item.getAdjustType()));
                item.setModifiedDate(new Date());
                items.set(i, item);
                return changed(item, true);
            }
        }
        return new AddItemResult(false, "The line is no longer in the adjustment.");
    }

    /**
     * Removes the line with this uid.
     */
    public AddItemResult applyAction(String itemUid) {
        List<StockAdjustmentItem> items = adjustment.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUid().equals(itemUid)) {
                StockAdjustmentItem removed = items.remove(i);
                store.save(adjustment);
                notifier.itemRemoved(new AdjustmentInfo(removed));
                return new AddItemResult(true, null);
            }
        }
        return new AddItemResult(false, "The line is no longer in the adjustment.");
    }

    /**
     * Sends the adjustment to the server, saved, or confirmed at once when completed. The command
     * uid makes a retried send count once.
     */
    public void save(final String commandUid, final Outlet outlet, final boolean completed, final AdjustmentCallback retry) {
        StockAdjustment body = gson.fromJson(gson.toJson(adjustment), StockAdjustment.class);
        body.setOutletId(outlet.getId());
        body.setWastage(isWastage);
        body.setStatus(completed ? "CONFIRMED" : "SAVED");
        notifier.started(completed ? "Completing" : "Saving");
        api.save(commandUid, body, received(completed ? "Adjustment %d completed." : "Adjustment %d saved."), failed(commandUid, retry), this);
    }

    /**
     * Completes a saved adjustment as it stands, so that an edit made since the last save goes
     * with it.
     */
    public void confirm(final String commandUid, final Outlet outlet, final AdjustmentCallback retry) {
        save(commandUid, outlet, true, retry);
    }

    public void cancel(final String commandUid, Settings.User user, final Outlet outlet, String remark, final AdjustmentCallback retry) {
        notifier.started("Cancelling");
        api.cancel(commandUid, adjustment.getId(), remark, user.getName(), received("Adjustment %d cancelled."), failed(commandUid, retry), this);
    }

    /**
     * The server's adjustment with this id.
     */
    public void load(long id, final AdjustmentCallback retry) {
        StockAdjustment cached = cache.get(id);
        if (cached != null) {
            setAdjustment(cached);
            notifier.received(cached, null);
            return;
        }
        notifier.started("Loading");
        api.load(id, received(null), failed(null, retry), this);
    }

    /**
     * The adjustment kept in the local store under this uid.
     */
    public void loadByUid(String uid, boolean isDtMode) {
        StockAdjustment stored = store.find(uid);
        if (stored == null) {
            notifier.failed("No stock adjustment " + uid + " is kept on this device.");
            return;
        }
        setAdjustment(stored);
        notifier.received(stored, null);
    }

    /**
     * Drops the replies still on their way.
     */
    public void release() {
        EventBus.getInstance().cancel(this);
    }

    /**
     * The server's adjustment becomes the current one. One still open is kept in the local store
     * and offered again next time; a confirmed or cancelled one is done with.
     */
    private Response.Listener<StockAdjustment> received(final String message) {
        return new Response.Listener<StockAdjustment>() {
            @Override
            public void onResponse(StockAdjustment response) {
                setAdjustment(response);
                Settings settings = SettingsProvider.getInstance().getSettings();
                if ("NEW".equalsIgnoreCase(response.getStatus()) || "SAVED".equalsIgnoreCase(response.getStatus())) {
                    store.save(response);
                    settings.getPreferences().edit().putLong(KEY_LAST_ADJUSTMENT_ID, response.getId()).apply();
                } else {
                    store.remove(response.getUid());
                    if (settings.getPreferences().getLong(KEY_LAST_ADJUSTMENT_ID, 0) == response.getId()) {
                        settings.getPreferences().edit().remove(KEY_LAST_ADJUSTMENT_ID).apply();
                    }
                }
                notifier.received(response, message == null ? null : String.format(message, response.getId()));
            }
        };
    }

    private Response.ErrorListener failed(final String commandUid, final AdjustmentCallback retry) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                notifier.failed(commandUid, error, retry);
            }
        };
    }

    private AddItemResult changed(StockAdjustmentItem item, boolean keepPending) {
        if (keepPending) {
            store.save(adjustment);
        }
        notifier.itemUpdated(new AdjustmentInfo(item));
        return new AddItemResult(true, null);
    }

    private static boolean sameLine(StockAdjustmentItem item, ReceivingLine line) {
        return item.getItemId() == line.getItemId()
                && TextUtils.equals(item.getMatrixCode(), line.getMatrixCode())
                && TextUtils.equals(item.getSerialNumber(), line.getSerialNumber())
                && TextUtils.equals(item.getBatchNumber(), line.getBatchNumber());
    }

    private static Double sum(Double a, Double b) {
        if (a == null) {
            return b;
        }
        return b == null ? a : Math.abs(a) + Math.abs(b);
    }

    /**
     * A decrease is stored negative, an increase positive, whatever sign it came with.
     */
    private static Double signed(Double quantity, String type) {
        if (quantity == null) {
            return null;
        }
        boolean down = "Adjust Down".equalsIgnoreCase(type) || "Wastage".equalsIgnoreCase(type);
        return down ? -Math.abs(quantity) : Math.abs(quantity);
    }
}
