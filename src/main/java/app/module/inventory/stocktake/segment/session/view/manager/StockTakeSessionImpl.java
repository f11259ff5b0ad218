/*
 * Holds the stock take set through setStockTake and counts lines into its items. addLine checks
 * the item type, then looks for a matching line with findItem. When there is none, it creates a
 * line that also stores the outlet's on-hand figures, then adds the quantity to the restricted or
 * the unrestricted count and stamps the update time. setStockTake must come before findItem or
 * addLine, since both read the stock take's items. dispose closes the StockDao.
 */
package app.module.inventory.stocktake.segment.session.view.manager;

import app.core.AppContext;
import app.core.result.AddItemResult;
import app.core.settings.Settings;
import app.inventory.cache.BarcodeRepository;
import app.inventory.cache.BatchLookup;
import app.inventory.cache.Stock;
import app.inventory.cache.StockDao;
import app.storage.model.StockTakeEntity;
import app.storage.model.StorageItem;
import com.obtevia.xilnex.mobilityeraman.R;
import io.realm.RealmObject;
import model.ReceivingLine;

import java.util.Date;
import java.util.Objects;

/**
 * Counts lines into the stock take: bundles, vouchers, services and unknown items are refused, and
 * a serial is counted once. A new line takes the outlet's stock on hand to compare against.
 */
public class StockTakeSessionImpl implements StockTakeSession {
    private final Settings settings;
    private final StockDao stockDao;
    private StockTakeEntity stockTake;

    public StockTakeSessionImpl(Settings settings, StockDao stockDao, BatchLookup batchLookup, BarcodeRepository barcodeRepository) {
        this.settings = settings;
        this.stockDao = stockDao;
    }

    @Override
    public StockTakeEntity getStockTake() {
        return stockTake;
    }

    @Override
    public void setStockTake(StockTakeEntity stockTake) {
        this.stockTake = stockTake;
    }

    @Override
    public StorageItem findItem(ReceivingLine line, boolean restricted) {
        for (StorageItem item : stockTake.getItems()) {
            // Restricted and unrestricted counts of one item are kept as separate lines.
            // Objects.equals treats two nulls as equal, so lines with no batch, serial or variant
            // match each other.
            if (item.getItemId() == line.getItemId() && item.isRestrictStock() == restricted
                    && Objects.equals(item.getBatchNo(), line.getBatchNumber())
                    && Objects.equals(item.getSerialNumber(), line.getSerialNumber())
                    && Objects.equals(item.getMatrixCode(), line.getMatrixBarcode())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public AddItemResult addLine(ReceivingLine line, boolean restricted) {
        // Item types not listed here fall to default and are counted.
        switch (line.getItemType()) {
            case BUNDLE:
                return AddItemResult.error(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_session_bundleTypeNotSupported));
            case VOUCHER:
            case SERVICE:
            case UNKNOWN:
                return AddItemResult.error(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_stockTypeNotSupported));
            default:
                break;
        }
        StorageItem item = findItem(line, restricted);
        // A serial number may be counted only once. A second scan of serial S1 finds the first
        // line and returns an error, while a new serial creates its own line below.
        if (item != null && line.getSerialNumber() != null) {
            return AddItemResult.error(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_session_serialItemAlreadyAdded, line.getSerialNumber()));
        }
        if (item == null) {
            item = StorageItem.create(RealmObject.getRealm(stockTake), stockTake.getUid(), line);
            item.setRestrictStock(restricted);
            // When the outlet has no stock record, the on-hand fields of the new line stay unset.
            Stock stock = stockDao.findForItemAndOutlet(line.getItemId(), settings.getOutlet().getId(), false);
            if (stock != null) {
                item.setOnHand(stock.getTotalOnHand());
                item.setRestrictOnHand(stock.getTotalRestricted());
            }
            // The line joins the stock take before any quantity is added, so the count below lands
            // on the stored line.
            stockTake.getItems().add(item);
        }
        if (restricted) {
            // A null count starts from 0. Two scans of 3 and then 2 give null+3=3 and then 3+2=5.
            item.setRestrictQuantity((item.getRestrictQuantity() == null ? 0 : item.getRestrictQuantity()) + line.getQuantity());
        } else {
            item.setQuantity((item.getQuantity() == null ? 0 : item.getQuantity()) + line.getQuantity());
        }
        // An ingredient is added and the tag name rebuilt only for lines that carry a storage
        // name.
        if (line.getStorageName() != null) {
            item.addIngredient(line, line.getQuantity(), false, true, false);
            item.rebuildTagName(false);
        }
        // Every accepted line refreshes the update time, whether it created a line or merged into
        // one.
        item.setUpdatedDateValue(new Date());
        return AddItemResult.success();
    }

    @Override
    public void dispose() {
        stockDao.close();
    }
}
