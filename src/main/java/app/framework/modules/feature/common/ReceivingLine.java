package app.framework.modules.feature.common;

import app.core.inventory.stock.model.ItemType;
import app.stock.item.ItemResult;
import app.stock.item.MatrixVariantItem;
import app.stock.item.SerialItem;

/**
 * An item found in the catalogue, as a line to add to a document: one unit, with its serial
 * number or matrix barcode when it has one.
 */
public class ReceivingLine {
    private final long itemId;
    private final String itemCode;
    private final String itemName;
    private final ItemType itemType;
    private final String serialNumber;
    private final String matrixCode;
    private final double quantity;

    public ReceivingLine(ItemResult item) {
        this.itemId = item.getItemId();
        this.itemCode = item.getCode();
        this.itemName = item.getSubtitle();
        this.itemType = item.getStockType();
        this.serialNumber = item instanceof SerialItem ? ((SerialItem) item).getSerialNumber() : null;
        this.matrixCode = item instanceof MatrixVariantItem ? ((MatrixVariantItem) item).getBarcode() : null;
        this.quantity = 1;
    }

    public long getItemId() {
        return itemId;
    }

    public String getItemCode() {
        return itemCode;
    }

    public String getItemName() {
        return itemName;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getMatrixCode() {
        return matrixCode;
    }

    public double getQuantity() {
        return quantity;
    }
}
