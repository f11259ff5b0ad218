/*
 * Turns each StockTakeItem of a stock take into one or two StorageItem lines in the same Realm as
 * the parent StockTakeEntity. toStockTakeLine builds a line with the shared item details. It
 * exposes the item through anonymous ReceivingLineSource and Storage adapters so
 * StorageItem.create can read batch, serial, matrix and storage data, then copies pricing, cost
 * and UOM fields. toStockTakeLines decides per item whether it needs a counted line, a
 * restricted-stock line or both, and fills the quantity fields that toStockTakeLine leaves unset.
 */
package app.stocktake.mapper;

import app.core.inventory.stock.model.ItemType;
import app.inventory.api.ReceivingLineSource;
import app.inventory.api.Storage;
import app.inventory.api.StorageReceivingLine;
import app.inventory.model.StockTakeItem;
import app.storage.model.StockTakeEntity;
import app.storage.model.StorageItem;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockTakeLineMapper {
    /**
     * The line is created in the Realm that holds stockTake. Quantity, on-hand, the restrict flag
     * and shelf number are not set here and are left to the caller.
     */
    public StorageItem toStockTakeLine(StockTakeEntity stockTake, StockTakeItem item) {
        StorageItem stocktakeLine = StorageItem.create(
                RealmObject.getRealm(stockTake),
                stockTake.getName(),
                new StorageReceivingLine(new ReceivingLineSource() {
                    @Override
                    public Date getBatchExpiry() {
                        return item.getParsedBatchExpiryDate();
                    }

                    @Override
                    public String getBatchOutletId() {
                        // The batch outlet comes from the stock take, whereas the storage outlet
                        // below comes from the item's branch id.
                        return stockTake.getOutletId();
                    }

                    @Override
                    public boolean hasBatch() {
                        // An item counts as batched whenever its batch number is non-null, so an
                        // empty batch number still counts.
                        return item.getBatchNo() != null;
                    }

                    @Override
                    public ItemType getItemType() {
                        // Maps the four known adjust types to their stock item types. Any other
                        // value, including null, reports UNKNOWN.
                        if (item.getStockAdjustType() == StockTakeItem.ItemType.NORMAL_ITEM) {
                            return ItemType.NORMAL;
                        } else if (item.getStockAdjustType() == StockTakeItem.ItemType.SERIAL_ITEM) {
                            return ItemType.SERIAL;
                        } else if (item.getStockAdjustType() == StockTakeItem.ItemType.MATRIX_ITEM) {
                            return ItemType.MATRIX;
                        } else if (item.getStockAdjustType() == StockTakeItem.ItemType.WEIGHTED_ITEM) {
                            return ItemType.WEIGHTED;
                        } else {
                            return ItemType.UNKNOWN;
                        }
                    }

                    @Override
                    public String getBatchNumber() {
                        return item.getBatchNo();
                    }

                    @Override
                    public String getMatrixX() {
                        return item.getMatrixX();
                    }

                    @Override
                    public String getSerialNumber() {
                        // The item's unique id serves as the serial number.
                        return item.getUniqueId();
                    }

                    @Override
                    public String getItemCode() {
                        return item.getItemCode();
                    }

                    @Override
                    public String getItemName() {
                        return item.getName();
                    }

                    @Override
                    public String getTypeName() {
                        return item.getType();
                    }

                    @Override
                    public long getItemId() {
                        return item.getItemId();
                    }

                    @Override
                    public String getMatrixBarcode() {
                        return item.getBarCode();
                    }

                    @Override
                    public String getMatrixY() {
                        return item.getMatrixY();
                    }

                    @Override
                    public String getAlternateLookUp() {
                        return item.getAlternateLookUp();
                    }

                    @Override
                    public String getAlternateSerialNo() {
                        return item.getAlternateSerialNo();
                    }
                }, new Storage() {
                    @Override
                    public String getOutletId() {
                        return item.getBranchId();
                    }

                    @Override
                    public String getStorageName() {
                        return item.getShelfNo();
                    }

                    @Override
                    public long getStorageId() {
                        // No storage id is known for a stock take line, so -1 is reported. The
                        // storage is described only by the item's branch id and shelf number.
                        return -1;
                    }
                }));

        stocktakeLine.setSavedBy(item.getSavedBy());
        stocktakeLine.setBranchId(item.getBranchId());
        stocktakeLine.setInStoreLocation(item.getInStoreLocation());
        stocktakeLine.setBarCode(item.getBarCode());
        stocktakeLine.setBrand(item.getBrand());
        stocktakeLine.setType(item.getType());
        stocktakeLine.setCategory(item.getCategory());
        stocktakeLine.setSalePrice(item.getSalePrice());
        stocktakeLine.setEmployeePrice(item.getEmployeePrice());
        stocktakeLine.setWholeSalePrice(item.getWholeSalePrice());
        stocktakeLine.setCustomPrice(item.getCustomPrice());
        stocktakeLine.setManufacturerSuggestedRetailPrice(item.getManufacturerSuggestedRetailPrice());
        stocktakeLine.setWebPrice(item.getWebPrice());
        stocktakeLine.setWebDealerPrice(item.getWebDealerPrice());
        stocktakeLine.setCustomCost(item.getCustomCost());
        stocktakeLine.setAverageCost(item.getAverageCost());
        stocktakeLine.setGainLoss(item.getGainLoss());
        stocktakeLine.setStatus(item.isStatus());
        stocktakeLine.setVendor(item.getVendor());
        stocktakeLine.setUom(item.getUom());
        stocktakeLine.setUomEnterQuantity(item.getUomEnterQuantity());
        stocktakeLine.setUomQuantity(item.getUomQuantity());
        stocktakeLine.setPackageId(item.getPackageId());
        stocktakeLine.setGroupName(item.getGroupName());
        stocktakeLine.setParsedDateTime(item.getParsedDateTime());
        stocktakeLine.setUomFactor(item.getUomFactor());
        stocktakeLine.setTariffCode(item.getTariffCode());
        stocktakeLine.setTariffDescription(item.getTariffDescription());
        stocktakeLine.setDepartmentCode(item.getDepartmentCode());
        // Stamps the line with the current time at mapping, not with the item's own timestamp.
        stocktakeLine.setUpdatedDateValue(new Date());
        return stocktakeLine;
    }

    /**
     * Returns a new list whose size can differ from lines, because each item yields zero, one or
     * two StorageItems, all created in stockTake's Realm.
     */
    public List<StorageItem> toStockTakeLines(StockTakeEntity stockTake, List<StockTakeItem> lines) {
        List<StorageItem> storageLines = new ArrayList<>();
        for (StockTakeItem item : lines) {
            // A counted line is made for a positive physical quantity, or for zero when there is
            // no restricted quantity. Examples: physical 0 with restricted 3 gives only the
            // restricted line; physical 0 with restricted null gives one line with quantity 0; a
            // negative physical quantity with restricted null gives no line at all.
            boolean haveQuantity = item.getPhysicalQuantity() > 0 ||
                    (item.getPhysicalQuantity() == 0 && item.getRestrictedQuantity() == null);
            if (haveQuantity) {
                StorageItem stocktakeLine = toStockTakeLine(stockTake, item);
                // Counted lines carry quantity and on-hand with restrictStock false. The
                // restricted line below uses the separate restrict fields instead.
                stocktakeLine.setQuantity(item.getPhysicalQuantity());
                stocktakeLine.setOnHand(item.getOnHandQuantity());
                stocktakeLine.setRestrictStock(false);
                stocktakeLine.setShelfNo(item.getShelfNo());
                storageLines.add(stocktakeLine);
            }

            // A restricted line is added whenever a restricted quantity is present, even zero. For
            // example, physical 5 with restricted 2 yields two lines in this order: quantity 5
            // unrestricted, then restrictQuantity 2 restricted.
            boolean haveRestrictedQuantity = item.getRestrictedQuantity() != null;
            if (haveRestrictedQuantity) {
                StorageItem stocktakeLine = toStockTakeLine(stockTake, item);
                stocktakeLine.setRestrictQuantity(item.getRestrictedQuantity());
                stocktakeLine.setRestrictOnHand(item.getOnhandRestrictedQuantity());
                stocktakeLine.setRestrictStock(true);
                stocktakeLine.setShelfNo(item.getShelfNo());
                storageLines.add(stocktakeLine);
            }
        }
        return storageLines;
    }
}
