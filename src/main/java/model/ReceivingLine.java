package model;

import app.core.inventory.stock.model.ItemType;
import app.core.settings.SettingsProvider;
import app.inventory.cache.ItemRepository;
import app.inventory.cache.ProductPricing;
import app.stock.item.ItemResult;
import app.stock.item.MatrixVariantItem;
import app.stock.item.SerialItem;

import java.util.Date;

/**
 * One item line picked by scan, search or a picker, with its quantity, ready to go on a document.
 */
public class ReceivingLine implements ReceivingLineSource {
    private long itemId;
    private String itemCode;
    private String itemName;
    private String itemDescription;
    private ItemType itemType;
    private String matrixCode;
    private String serialNumber;
    private boolean batch;
    private String batchNumber;
    private Date batchDate;
    private String batchCode;
    private String categoryName;
    private String unitOfMeasure;
    private String brandName;
    private String departmentName;
    private Double quantity;

    /**
     * A line of the catalogue's item, for the serial or matrix variant when given. Whether it is
     * kept by batch, its category and unit come from the item's record.
     */
    public ReceivingLine(ItemResult item, SerialItem serial, MatrixVariantItem matrix, Recipe recipe, Storage storage, double quantity) {
        this.itemId = item.getItemId();
        this.itemCode = item.getCode();
        this.itemName = item.getSubtitle();
        this.itemDescription = item.getDescription();
        this.itemType = item.getStockType();
        this.serialNumber = serial != null ? serial.getSerialNumber() : null;
        this.matrixCode = matrix != null ? matrix.getBarcode() : null;
        this.quantity = quantity;
        ItemRepository repository = new ItemRepository(SettingsProvider.getInstance().getSettings());
        ProductPricing pricing = repository.findPricing(itemId);
        if (pricing != null) {
            this.batch = pricing.getBatchType() != 0;
            this.categoryName = pricing.getCategory();
            this.unitOfMeasure = pricing.getUnitOfMeasurement();
        }
        repository.close();
    }

    /**
     * One unit of an item found in the catalogue, with its serial number or matrix barcode when
     * it is such a variant.
     */
    public ReceivingLine(ItemResult item) {
        this(item, item instanceof SerialItem ? (SerialItem) item : null,
                item instanceof MatrixVariantItem ? (MatrixVariantItem) item : null, null, null, 1);
    }

    /**
     * A line copied from another source.
     */
    public ReceivingLine(ReceivingLineSource source, Storage storage, double quantity) {
        this.itemId = source.getItemId();
        this.itemCode = source.getItemCode();
        this.itemName = source.getItemName();
        this.itemDescription = source.getItemDescription();
        this.itemType = source.getItemType();
        this.matrixCode = source.getMatrixCode();
        this.serialNumber = source.getSerialNumber();
        this.batch = source.isBatch();
        this.batchNumber = source.getBatchNumber();
        this.batchDate = source.getBatchDate();
        this.batchCode = source.getBatchCode();
        this.categoryName = source.getCategoryName();
        this.unitOfMeasure = source.getUnitOfMeasure();
        this.brandName = source.getBrandName();
        this.departmentName = source.getDepartmentName();
        this.quantity = quantity;
    }

    public Double getQuantity() {
        return quantity;
    }

    @Override
    public long getItemId() {
        return itemId;
    }

    @Override
    public String getItemCode() {
        return itemCode;
    }

    @Override
    public String getItemName() {
        return itemName;
    }

    @Override
    public String getItemDescription() {
        return itemDescription;
    }

    @Override
    public ItemType getItemType() {
        return itemType;
    }

    @Override
    public String getMatrixCode() {
        return matrixCode;
    }

    @Override
    public String getSerialNumber() {
        return serialNumber;
    }

    @Override
    public boolean isBatch() {
        return batch;
    }

    @Override
    public String getBatchNumber() {
        return batchNumber;
    }

    @Override
    public Date getBatchDate() {
        return batchDate;
    }

    @Override
    public String getBatchCode() {
        return batchCode;
    }

    @Override
    public String getCategoryName() {
        return categoryName;
    }

    @Override
    public String getUnitOfMeasure() {
        return unitOfMeasure;
    }

    @Override
    public String getBrandName() {
        return brandName;
    }

    @Override
    public String getDepartmentName() {
        return departmentName;
    }
}
