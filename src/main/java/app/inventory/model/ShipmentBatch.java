package app.inventory.model;

import java.util.List;

/**
 * One shipment of a transfer note and the items it carried.
 */
public class ShipmentBatch {

    private List<ShipmentItem> items;

    public List<ShipmentItem> getItems() {
        return items;
    }
}
