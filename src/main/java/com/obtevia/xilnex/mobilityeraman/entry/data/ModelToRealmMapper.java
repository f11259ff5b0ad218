/*
 * Converts server movement-detail models into StockBatch objects for Realm storage, either one at
 * a time or as a RealmList. toRealmBatchList calls toRealmBatch for each element.
 * RealmToModelMapper pairs the same fields in reverse, so a change to one mapping needs the
 * matching change there.
 */
package com.obtevia.xilnex.mobilityeraman.entry.data;

import app.inventory.model.MovementDetail;

import io.realm.RealmList;

import java.util.List;

public class ModelToRealmMapper {

    public StockBatch toRealmBatch(MovementDetail server) {
        if (server != null) {
            // The server id is stored as the batch number, which RealmToModelMapper reads back as
            // the model id.
            StockBatch batch = new StockBatch(server.getId());
            batch.setItemId(server.getItemId());
            batch.setName(server.getItemCode());
            batch.setDescription(server.getItemName());
            batch.setQuantity(server.getQuantity());
            batch.setLocation(server.getWriteOffStatus());
            if (server.getDateType() != null) {
                // The date type is stored as text: EXPIRY becomes "Expiry", any other non-null
                // value becomes "Manufacture", and null stays null so the reverse mapping can
                // restore it.
                if (server.getDateType() == MovementDetail.DateType.EXPIRY) {
                    batch.setType("Expiry");
                } else {
                    batch.setType("Manufacture");
                }
            } else {
                batch.setType(null);
            }
            batch.setExpiryDate(server.getParsedDate());
            batch.setCost(server.getPrice());
            return batch;
        }
        return null;
    }

    /**
     * A null list yields null, not an empty list; each element goes through toRealmBatch and its
     * result is added in the same order.
     */
    public RealmList<StockBatch> toRealmBatchList(List<MovementDetail> serverList) {
        if (serverList != null) {
            RealmList<StockBatch> batches = new RealmList<>();
            for (MovementDetail p : serverList) {
                StockBatch b = toRealmBatch(p);
                batches.add(b);
            }
            return batches;
        }
        return null;
    }
}
