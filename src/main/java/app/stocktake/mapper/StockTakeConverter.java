/*
 * Builds a storage-layer StockTakeEntity from a ProductModel in one pass. Plain fields are copied
 * directly, and the model's type and status enums are translated into the entity's string and
 * integer codes.
 */
package app.stocktake.mapper;

import app.inventory.model.ProductModel;
import app.storage.model.StockTakeEntity;
import com.core.retail.module.stocktake.mapper.segment.StockTakeMapper;

public class StockTakeConverter {
    /**
     * Returns null for null input. Otherwise the entity is created with the model's id before any
     * other field is set.
     */
    public StockTakeEntity toStockTake(ProductModel stockTake) {
        if (stockTake == null)
            return null;

        StockTakeEntity stockTakeEntity = new StockTakeEntity(stockTake.getId());

        stockTakeEntity.setName(stockTake.getName());
        stockTakeEntity.setDescription(stockTake.getDescription());
        stockTakeEntity.setStartDate(stockTake.getStartDate());
        stockTakeEntity.setEndDate(stockTake.getEndDate());
        stockTakeEntity.setOutletName(stockTake.getOutletName());
        stockTakeEntity.setCreatedBy(stockTake.getCreatedBy());

        // The type becomes one of three fixed strings. Any other type, including null, leaves the
        // entity's type null.
        if (stockTake.getType() == ProductModel.Type.STOCK_TAKE) {
            stockTakeEntity.setType("StockTake");
        } else if (stockTake.getType() == ProductModel.Type.STOCK_REVALUATION) {
            stockTakeEntity.setType("StockRevaluation");
        } else if (stockTake.getType() == ProductModel.Type.STOCK_ADJUSTMENT) {
            stockTakeEntity.setType("StockAdjustment");
        } else {
            stockTakeEntity.setType(null);
        }

        stockTakeEntity.setReference(stockTake.getReference());
        stockTakeEntity.setEnabled(stockTake.isEnabled());
        stockTakeEntity.setCreatedDate(stockTake.getCreatedDate());
        stockTakeEntity.setModifiedBy(stockTake.getModifiedBy());
        stockTakeEntity.setModifiedDate(stockTake.getModifiedDate());
        stockTakeEntity.setApprovedBy(stockTake.getApprovedBy());

        // Status codes run SAVED 2, CONFIRMED 3, COMPLETED 4, CANCELLED 5, POSTED 6, and every
        // other status falls through to 1. For example, a POSTED model is stored as 6, while one
        // whose status is null is stored as 1 rather than left unset.
        if (ProductModel.Status.SAVED == stockTake.getStatus()) {
            stockTakeEntity.setStatus(2);
        } else if (ProductModel.Status.CONFIRMED == stockTake.getStatus()) {
            stockTakeEntity.setStatus(3);
        } else if (ProductModel.Status.COMPLETED == stockTake.getStatus()) {
            stockTakeEntity.setStatus(4);
        } else if (ProductModel.Status.CANCELLED == stockTake.getStatus()) {
            stockTakeEntity.setStatus(5);
        } else if (ProductModel.Status.POSTED == stockTake.getStatus()) {
            stockTakeEntity.setStatus(6);
        } else {
            stockTakeEntity.setStatus(1);
        }

        stockTakeEntity.setOwner(stockTake.getOwner());
        stockTakeEntity.setBranch(stockTake.getBranch());
        stockTakeEntity.setRemarks(stockTake.getRemarks());
        stockTakeEntity.setLocation(stockTake.getLocation());
        stockTakeEntity.setCategory(stockTake.getCategory());
        stockTakeEntity.setStockTakeType(stockTake.getStockTakeType());
        // The entity's own invalid-item collection is passed as the target, so invalid items reach
        // the entity through StockTakeMapper.addInvalidItems rather than through a setter.
        StockTakeMapper.addInvalidItems(stockTake.getInvalidItems(), stockTakeEntity.getInvalidItems());

        return stockTakeEntity;
    }
}
