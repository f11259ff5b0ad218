/*
 * Copies a StockTakeEntity's header fields into a ProductModel, marks it as a stock take, and
 * converts the numeric status and the invalid item codes.
 */
package app.module.inventory.stocktake.mapping.remote;

import app.inventory.model.ProductModel;
import app.storage.model.StockTakeEntity;
import com.core.retail.module.stocktake.mapper.segment.StockTakeMapper;

/**
 * A stock take's header as the server takes it, with the codes that matched no item; its status
 * code read back the way StockTakeConverter writes it.
 */
public class StockTakeModelMapper {

    public ProductModel toModel(StockTakeEntity entity) {
        ProductModel model = new ProductModel();
        model.setId(entity.getId());
        model.setName(entity.getName());
        model.setDescription(entity.getDescription());
        model.setStartDate(entity.getStartDate());
        model.setOutletId(entity.getOutletId());
        model.setOutletName(entity.getOutletName());
        model.setCreatedBy(entity.getCreatedBy());
        model.setCreatedDate(entity.getCreatedDate());
        model.setModifiedBy(entity.getModifiedBy());
        model.setModifiedDate(entity.getModifiedDate());
        model.setApprovedBy(entity.getApprovedBy());
        model.setReference(entity.getReference());
        model.setRemarks(entity.getRemark());
        model.setLocation(entity.getLocation());
        model.setType(ProductModel.Type.STOCK_TAKE);
        model.setStockTakeType(entity.getStockTakeType());
        // Status codes map at an offset of 2: 2 is SAVED, 3 CONFIRMED, 4 COMPLETED, 5 CANCELLED
        // and 6 POSTED.
        ProductModel.Status[] statuses = {ProductModel.Status.SAVED, ProductModel.Status.CONFIRMED, ProductModel.Status.COMPLETED,
                ProductModel.Status.CANCELLED, ProductModel.Status.POSTED};
        // Any code below 2 or above 6 leaves the status null instead of indexing outside the
        // array.
        model.setStatus(entity.getStatus() >= 2 && entity.getStatus() <= 6 ? statuses[entity.getStatus() - 2] : null);
        model.setInvalidItems(StockTakeMapper.toInvalidItems(entity.getInvalidItems()));
        return model;
    }
}
