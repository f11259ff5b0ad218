/*
 * Converts a server purchase order into a PurchaseOrderDocument, copying its lines through Gson.
 */
package app.core.module.feature.receiving.data.mapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.core.module.feature.receiving.presentation.model.PurchaseOrderDocument;
import app.core.module.feature.receiving.presentation.model.PurchaseOrderLine;
import app.inventory.model.PurchaseOrder;

import java.util.List;

/**
 * Maps a purchase order from the server to the document the create screen lists.
 */
public class PurchaseOrderMapper {

    private final Gson gson = new Gson();

    public PurchaseOrderDocument map(PurchaseOrder order) {
        // A round trip through a JSON tree copies each order item, field by field, into a
        // PurchaseOrderLine, which extends the same item type.
        List<PurchaseOrderLine> lines = gson.fromJson(gson.toJsonTree(order.getItems()),
                new TypeToken<List<PurchaseOrderLine>>() {
                }.getType());
        // The order's number becomes the reference, the vendor PO number becomes the description,
        // and the remark becomes the note.
        return new PurchaseOrderDocument(order.getId(), order.getNo(), order.getVendorPoNo(), order.getVendorId(),
                order.getVendorName(), order.getContact(), order.getCarrierName(), order.getRemark(), lines);
    }
}
