/*
 * Turns stored StockBatch objects back into MovementDetail models, singly or as a list, mirroring
 * ModelToRealmMapper field for field so values survive a round trip through Realm. Null input at
 * either level returns null.
 */
package com.obtevia.xilnex.mobilityeraman.entry.data;

import app.inventory.model.MovementDetail;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;

public class RealmToModelMapper {

    public MovementDetail toStockBatchModel(StockBatch batch) {
        if (batch != null) {
            MovementDetail model = new MovementDetail();
            // The batch number, not its string id, supplies the model id.
            model.setId(batch.getNumber());
            model.setItemId(batch.getItemId());
            model.setItemCode(batch.getName());
            model.setItemName(batch.getDescription());
            model.setQuantity(batch.getQuantity());
            model.setWriteOffStatus(batch.getLocation());
            if (batch.getType() != null) {
                // Only a case-insensitive "Expiry" restores EXPIRY; any other non-null text, such
                // as "Manufacture" or an unexpected value, becomes Manufacture.
                if (batch.getType().equalsIgnoreCase("Expiry")) {
                    model.setDateType(MovementDetail.DateType.EXPIRY);
                } else {
                    model.setDateType(MovementDetail.DateType.Manufacture);
                }
            } else {
                model.setDateType(null);
            }
            model.setParsedDate(batch.getExpiryDate());
            model.setPrice(batch.getCost());
            return model;
        }
        return null;
    }

    /**
     * Builds a new ArrayList of new MovementDetail objects in the RealmList's order, mapping each
     * element through toStockBatchModel.
     */
    public List<MovementDetail> toStockBatchModelList(RealmList<StockBatch> batches) {
        if (batches != null) {
            List<MovementDetail> models = new ArrayList<>();
            for (StockBatch p : batches) {
                MovementDetail model = toStockBatchModel(p);
                models.add(model);
            }
            return models;
        }

        return null;
    }

}
