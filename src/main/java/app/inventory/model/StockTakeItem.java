/*
 * Records one counted item in a stock take: identity and lookup codes, descriptive fields, on-hand
 * and physical quantities, unit-of-measure figures, restricted quantities, flat prices and costs,
 * and a nested PriceInfo. Gson fills it from JSON and code updates it through plain setters. No
 * method derives one value from another, so the difference, gain/loss and unit figures hold
 * whatever was last stored. The batch expiry date and the date-time are each kept as JSON text
 * plus a transient Date that the getter parses lazily and the setter reformats.
 */
package app.inventory.model;

import com.google.gson.annotations.SerializedName;
import java.text.ParseException;
import java.util.Date;
import util.DateUtils;

public class StockTakeItem {

    /**
     * Counting type of the item; null when the JSON key is missing or holds a string that ItemType
     * does not list.
     */
    @SerializedName("stockAdjustType")
    private ItemType stockAdjustType;
    /**
     * matrixX and matrixY are free text; nothing here checks them against stockAdjustType.
     */
    @SerializedName("matrixX")
    private String matrixX;
    @SerializedName("matrixY")
    private String matrixY;
    /**
     * Serialized as "status" and read through isStatus; an absent key leaves false.
     */
    @SerializedName("status")
    private boolean status;
    @SerializedName("vendor")
    private String vendor;
    /**
     * uom, uomEnterQuantity, uomQuantity and uomFactor are stored as given. No method here
     * converts between them; each holds the value last set or read from JSON.
     */
    @SerializedName("uom")
    private String uom;
    @SerializedName("uomEnterQuantity")
    private double uomEnterQuantity;
    @SerializedName("uomQuantity")
    private double uomQuantity;
    /**
     * Links the item to its stock take; only the one-argument constructor and Gson set it, because
     * it has no setter.
     */
    @SerializedName("stockTakeId")
    private long stockTakeId;
    @SerializedName("packageId")
    private String packageId;
    @SerializedName("groupName")
    private String groupName;
    @SerializedName("batchNo")
    private String batchNo;
    /**
     * Raw batch expiry text under the JSON key "batchExpiryDate"; read it through
     * getParsedBatchExpiryDate.
     */
    @SerializedName("batchExpiryDate")
    private String batchExpiryDateText;
    /**
     * Raw text under the JSON key "dateTime", paired with the cached parsedDateTime.
     */
    @SerializedName("dateTime")
    private String dateTimeText;
    /**
     * Boxed Double so an absent "restrictedQuantity" stays null rather than 0.0. Unboxing it into
     * a double while it is null throws NullPointerException, so check for null first.
     */
    @SerializedName("restrictedQuantity")
    private Double restrictedQuantity;
    /**
     * Nullable in the same way as restrictedQuantity.
     */
    @SerializedName("onhandRestrictedQuantity")
    private Double onhandRestrictedQuantity;
    /**
     * A missing "uomFactor" key leaves 0.0, so code that divides by it has to handle zero.
     */
    @SerializedName("uomFactor")
    private double uomFactor;
    @SerializedName("tariffCode")
    private String tariffCode;
    @SerializedName("tariffDescription")
    private String tariffDescription;
    @SerializedName("shelfNo")
    private String shelfNo;
    @SerializedName("departmentCode")
    private String departmentCode;

    /**
     * Nested price tiers kept beside the flat price fields below, and independent of them.
     * setSalePrice changes salePrice but not priceScheme.getSalePrice(), and PriceInfo has no
     * setters to bring the two in line.
     */
    @SerializedName("priceScheme")
    private PriceInfo priceScheme;

    // Cached parsed forms of the date strings; not serialized
    private transient Date parsedBatchExpiryDate;
    private transient Date parsedDateTime;

    @SerializedName("savedBy")
    private String savedBy;
    /**
     * Stored, not computed: changing onHandQuantity or physicalQuantity does not update this
     * field, and the same holds for gainLoss.
     */
    @SerializedName("differencesQty")
    private double differencesQty;
    @SerializedName("branchId")
    private String branchId;
    @SerializedName("inStoreLocation")
    private String inStoreLocation;
    @SerializedName("itemId")
    private long itemId;
    @SerializedName("itemCode")
    private String itemCode;
    /**
     * uniqueId, alternateSerialNo, barCode and alternateLookUp are four independent strings;
     * nothing here checks their format or uniqueness.
     */
    @SerializedName("uniqueId")
    private String uniqueId;
    @SerializedName("alternateSerialNo")
    private String alternateSerialNo;
    @SerializedName("barCode")
    private String barCode;
    @SerializedName("alternateLookUp")
    private String alternateLookUp;
    @SerializedName("name")
    private String name;
    @SerializedName("brand")
    private String brand;
    @SerializedName("type")
    private String type;
    @SerializedName("category")
    private String category;
    /**
     * onHandQuantity and physicalQuantity are primitives, so a missing key gives 0.0. Unlike the
     * boxed restricted quantities, that cannot be told apart from a real zero count.
     */
    @SerializedName("onHandQuantity")
    private double onHandQuantity;
    @SerializedName("physicalQuantity")
    private double physicalQuantity;
    /**
     * Flat price and cost fields run from here through averageCost. Each reads 0.0 when its key is
     * absent, and none is tied to the matching PriceInfo tier.
     */
    @SerializedName("salePrice")
    private double salePrice;
    @SerializedName("employeePrice")
    private double employeePrice;
    /**
     * The JSON key is "wholeSalePrice", spelled differently from PriceInfo's "wholesalePrice", so
     * the two values come from different keys.
     */
    @SerializedName("wholeSalePrice")
    private double wholeSalePrice;
    @SerializedName("customPrice")
    private double customPrice;
    @SerializedName("manufacturerSuggestedRetailPrice")
    private double manufacturerSuggestedRetailPrice;
    @SerializedName("webPrice")
    private double webPrice;
    @SerializedName("webDealerPrice")
    private double webDealerPrice;
    @SerializedName("customCost")
    private double customCost;
    @SerializedName("averageCost")
    private double averageCost;
    @SerializedName("gainLoss")
    private double gainLoss;

    /**
     * Gson builds instances through this constructor. priceScheme starts null, so getPriceScheme
     * returns null whenever the JSON omits "priceScheme".
     */
    public StockTakeItem() {
    }

    public String getPackageId() {
        return packageId;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public double getPhysicalQuantity() {
        return physicalQuantity;
    }

    public void setSavedBy(String savedBy) {
        this.savedBy = savedBy;
    }

    public PriceInfo getPriceScheme() {
        return priceScheme;
    }

    public void setShelfNo(String shelfNo) {
        this.shelfNo = shelfNo;
    }

    public Double getRestrictedQuantity() {
        return restrictedQuantity;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public double getSalePrice() {
        return salePrice;
    }

    public void setStockAdjustType(ItemType stockAdjustType) {
        this.stockAdjustType = stockAdjustType;
    }

    public String getSavedBy() {
        return savedBy;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }

    public String getShelfNo() {
        return shelfNo;
    }

    public void setTariffDescription(String tariffDescription) {
        this.tariffDescription = tariffDescription;
    }

    public ItemType getStockAdjustType() {
        return stockAdjustType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getStockTakeId() {
        return stockTakeId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public void setUomEnterQuantity(double uomEnterQuantity) {
        this.uomEnterQuantity = uomEnterQuantity;
    }

    public String getTariffDescription() {
        return tariffDescription;
    }

    public void setUomFactor(double uomFactor) {
        this.uomFactor = uomFactor;
    }

    public String getType() {
        return type;
    }

    public void setUomQuantity(double uomQuantity) {
        this.uomQuantity = uomQuantity;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getUom() {
        return uom;
    }

    public void setWebDealerPrice(double webDealerPrice) {
        this.webDealerPrice = webDealerPrice;
    }

    public double getUomEnterQuantity() {
        return uomEnterQuantity;
    }

    public void setWebPrice(double webPrice) {
        this.webPrice = webPrice;
    }

    public double getUomFactor() {
        return uomFactor;
    }

    public void setWholeSalePrice(double wholeSalePrice) {
        this.wholeSalePrice = wholeSalePrice;
    }

    public double getUomQuantity() {
        return uomQuantity;
    }

    public String getVendor() {
        return vendor;
    }

    public double getWebDealerPrice() {
        return webDealerPrice;
    }

    public double getWebPrice() {

        return webPrice;
    }

    public double getWholeSalePrice() {
        return wholeSalePrice;
    }

    public boolean isStatus() {
        return status;
    }

    public void setAlternateLookUp(String alternateLookUp) {
        this.alternateLookUp = alternateLookUp;
    }

    public void setAlternateSerialNo(String alternateSerialNo) {
        this.alternateSerialNo = alternateSerialNo;
    }

    public void setAverageCost(double averageCost) {
        this.averageCost = averageCost;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getAlternateLookUp() {
        return alternateLookUp;
    }

    /**
     * Keeps the Date and its text together. Null clears both; otherwise DateUtils.format rewrites
     * batchExpiryDateText, the form Gson sends.
     */
    public void setParsedBatchExpiryDate(Date parsedBatchExpiryDate) {
        this.parsedBatchExpiryDate = parsedBatchExpiryDate;
        if (parsedBatchExpiryDate == null) {
            batchExpiryDateText = null;
        } else {
            this.batchExpiryDateText = DateUtils.format(parsedBatchExpiryDate);
        }
    }

    public String getAlternateSerialNo() {
        return alternateSerialNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public double getAverageCost() {
        return averageCost;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public String getBarCode() {
        return barCode;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    /**
     * Parses the text once and caches the Date. A ParseException, an IllegalArgumentException or a
     * null result leaves the cache null, so the next call parses again.
     */
    public Date getParsedBatchExpiryDate() {
        if (parsedBatchExpiryDate == null) {
            try {
                parsedBatchExpiryDate = DateUtils.parse(batchExpiryDateText);
            } catch (ParseException | IllegalArgumentException e) {
                parsedBatchExpiryDate = null;
            }
        }
        return parsedBatchExpiryDate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setCustomCost(double customCost) {
        this.customCost = customCost;
    }

    public void setCustomPrice(double customPrice) {
        this.customPrice = customPrice;
    }

    /**
     * Pairs the Date with dateTimeText in the same way setParsedBatchExpiryDate does for the
     * expiry text.
     */
    public void setParsedDateTime(Date parsedDateTime) {
        this.parsedDateTime = parsedDateTime;
        if (parsedDateTime == null) {
            dateTimeText = null;
        } else {
            this.dateTimeText = DateUtils.format(parsedDateTime);
        }
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    public void setDifferencesQty(double differencesQty) {
        this.differencesQty = differencesQty;
    }

    public void setEmployeePrice(double employeePrice) {
        this.employeePrice = employeePrice;
    }

    public void setGainLoss(double gainLoss) {
        this.gainLoss = gainLoss;
    }

    /**
     * Lazily parses dateTimeText. A missing or unparseable value returns null on every call, and
     * each call runs the parse again.
     */
    public Date getParsedDateTime() {
        if (parsedDateTime == null) {
            try {
                parsedDateTime = DateUtils.parse(dateTimeText);
            } catch (ParseException | IllegalArgumentException e) {
                parsedDateTime = null;
            }
        }
        return parsedDateTime;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setInStoreLocation(String inStoreLocation) {
        this.inStoreLocation = inStoreLocation;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setManufacturerSuggestedRetailPrice(double manufacturerSuggestedRetailPrice) {
        this.manufacturerSuggestedRetailPrice = manufacturerSuggestedRetailPrice;
    }

    public void setMatrixX(String matrixX) {
        this.matrixX = matrixX;
    }

    public void setMatrixY(String matrixY) {
        this.matrixY = matrixY;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOnHandQuantity(double onHandQuantity) {
        this.onHandQuantity = onHandQuantity;
    }

    public void setOnhandRestrictedQuantity(Double onhandRestrictedQuantity) {
        this.onhandRestrictedQuantity = onhandRestrictedQuantity;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setPhysicalQuantity(double physicalQuantity) {
        this.physicalQuantity = physicalQuantity;
    }

    /**
     * Keeps the passed reference, not a copy. PriceInfo has no setters, so its tiers cannot change
     * through that reference.
     */
    public void setPriceScheme(PriceInfo priceScheme) {
        this.priceScheme = priceScheme;
    }

    public void setRestrictedQuantity(Double restrictedQuantity) {
        this.restrictedQuantity = restrictedQuantity;
    }

    public String getDepartmentCode() {
        return departmentCode;
    }

    public double getGainLoss() {
        return gainLoss;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getInStoreLocation() {
        return inStoreLocation;
    }

    public String getItemCode() {
        return itemCode;
    }

    public long getItemId() {
        return itemId;
    }

    public double getManufacturerSuggestedRetailPrice() {
        return manufacturerSuggestedRetailPrice;
    }

    public String getMatrixX() {
        return matrixX;
    }

    public String getMatrixY() {
        return matrixY;
    }

    public String getName() {
        return name;
    }

    public double getOnHandQuantity() {
        return onHandQuantity;
    }

    public Double getOnhandRestrictedQuantity() {
        return onhandRestrictedQuantity;
    }

    public String getBatchNo() {
        return batchNo;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getBrand() {
        return brand;
    }

    public String getCategory() {
        return category;
    }

    public double getCustomCost() {
        return customCost;
    }

    public double getCustomPrice() {
        return customPrice;
    }

    public double getDifferencesQty() {
        return differencesQty;
    }

    public double getEmployeePrice() {
        return employeePrice;
    }

    /**
     * Starts an item for the given stock take with every other field at its default: null for
     * objects, 0.0 for doubles and false for status.
     */
    public StockTakeItem(long stockTakeId) {
        this.stockTakeId = stockTakeId;
    }

    /**
     * Gson maps "Normal", "Serial", "Matrix", "Unfound", "Batch" and "Weighted" to these
     * constants. The Java names add an _ITEM suffix that the JSON strings lack.
     */
    public enum ItemType {
        @SerializedName("Normal") NORMAL_ITEM,
        @SerializedName("Serial") SERIAL_ITEM,
        @SerializedName("Matrix") MATRIX_ITEM,
        @SerializedName("Unfound") UNFOUND_ITEM,
        @SerializedName("Batch") BATCH_ITEM,
        @SerializedName("Weighted") WEIGHTED_ITEM
    }

}
