package app.module.inventory.stocktake.mapping.remote;

import app.inventory.model.StockTakeItem;
import app.storage.model.StorageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The counted lines of a stock take as the server takes them; a restricted count goes in
 * restrictedQuantity. differencesQty is the count less the stock on hand, as the screen shows it:
 * the restricted count less the restricted stock on a restricted line.
 */
public class StockTakeItemsMapper {

    public List<StockTakeItem> toModels(List<StorageItem> lines) {
        List<StockTakeItem> items = new ArrayList<>();
        for (StorageItem line : lines) {
            StockTakeItem item = new StockTakeItem();
            item.setItemId(line.getItemId());
            item.setItemCode(line.getItemCode());
            item.setName(line.getItemName());
            item.setBarCode(line.getMatrixCode());
            item.setUniqueId(line.getSerialNumber());
            item.setBatchNo(line.getBatchNo());
            item.setParsedBatchExpiryDate(line.getExpiryDate());
            item.setShelfNo(line.getStorageName());
            item.setPhysicalQuantity(line.getQuantity() == null ? 0 : line.getQuantity());
            item.setOnHandQuantity(line.getOnHand());
            item.setRestrictedQuantity(line.getRestrictQuantity());
            item.setOnhandRestrictedQuantity(line.getRestrictQuantity() == null ? null : line.getRestrictOnHand());
            item.setDifferencesQty(line.isRestrictStock() ? (line.getRestrictQuantity() == null ? 0 : line.getRestrictQuantity()) - line.getRestrictOnHand()
                    : item.getPhysicalQuantity() - line.getOnHand());
            items.add(item);
        }
        return items;
    }
}
