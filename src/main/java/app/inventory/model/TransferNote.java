package app.inventory.model;

import java.util.List;

/**
 * A transfer note as the receiving outlet fetches it: its status, the shipments sent and the
 * prices of the items.
 */
public class TransferNote {

    public enum Status {
        OPEN, SAVED, CONFIRMED, CANCELLED, COMPLETED, SHIPPED, PARTIALLY_SHIPPED, RECEIVED
    }

    private long id;
    private String reference;
    private String description;
    private String barcode;
    private String sku;
    private Status status;
    private List<ShipmentBatch> shipmentBatches;
    private List<Price> prices;

    public long getId() {
        return id;
    }

    public String getReference() {
        return reference;
    }

    public String getDescription() {
        return description;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getSku() {
        return sku;
    }

    public Status getStatus() {
        return status;
    }

    public List<ShipmentBatch> getShipmentBatches() {
        return shipmentBatches;
    }

    public List<Price> getPrices() {
        return prices;
    }

    /**
     * The price of an item on the note, matched by SKU, supplier code, name or barcode.
     */
    public static class Price {
        private String sku;
        private String supplierCode;
        private String name;
        private String barcode;
        private Double price;

        public String getSku() {
            return sku;
        }

        public String getSupplierCode() {
            return supplierCode;
        }

        public String getName() {
            return name;
        }

        public String getBarcode() {
            return barcode;
        }

        public Double getPrice() {
            return price;
        }
    }
}
