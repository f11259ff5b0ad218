/*
 * Stores one item as a Realm object (its codes, flags, batch, stock, cost and stock-take fields)
 * and works out its selling price. resolvePrice and resolveBasePrice walk the client, group and
 * outlet override lists held here and fall back to the product's own columns. priceForType and
 * getResolvedPrice feed resolvePrice the stored priceTypeCode and outletCode.
 * findActiveOutletPrice queries the dated rows in priceRowList on its own. The getXxxRows helpers
 * swap a null list for an empty one before any query runs, and each fetch or store method passes
 * straight through to its plain accessor.
 */
package app.inventory.cache;

import android.text.TextUtils;

import app.inventory.PriceType;

import io.realm.Case;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;
import java.util.Objects;

/**
 * Realm-persisted item master record: the item's name, stock type and details, and its pricing.
 * Besides its own price columns it carries lists of client, client-group, outlet and dated rows;
 * when the lookups below return a row, that row's price is used in place of the product's own
 * columns.
 */
@RealmClass
public class ProductPricing implements RealmModel {
    /**
     * Realm keeps this unique within ProductPricing. getItemId and fetchId both return it.
     */
    @PrimaryKey
    private long id;

    /**
     * Returned by getCode, getTitle and getItemCode.
     */
    private String code;

    private String priceGroup;

    private String branch;

    private String sheetRef;

    private String tagCode;

    private String ownerCode;

    private String key;

    private String parentCode;

    private String shortCode;

    private String label;

    private String unitCode;

    private String serial;

    private String locationCode;

    private String packageCode;

    private String sourceRef;

    /**
     * Read by priceByType for CUSTOM_COST and by getCostPrice. resolveBasePrice also returns it
     * when no client, group or outlet row matches.
     */
    private double customCost;

    /**
     * What priceByType returns for any type it does not name, including null. It is also the value
     * of getSalesPrice.
     */
    private double basePrice;

    private double manufacturerSuggestedRetailPrice;

    private double employeePrice;

    private double wholesalePrice;

    private double customPrice;

    private double webPrice;

    private double webDealerPrice;

    private String commentText;

    private String alias;

    private String memo;

    private String vendorCode;

    private String altCode;

    private String extraCode;

    private String legacyCode;

    private String sourceCode;

    private String priceNote;

    private String pricingName;

    private String displayName;

    private String externalRef;

    private String reference;

    private String remark;

    private String statusText;

    private String clientRef;

    private String regionCode;

    private String channelCode;

    private String sourceTag;

    private String kind;

    private String tier;

    private String zoneCode;

    private double listPrice;

    private double unitPrice;

    private String rateCode;

    private boolean onSale;

    private boolean taxExempt;

    private boolean hiddenFlag;

    private boolean disabledFlag;

    private boolean lockedFlag;

    private boolean blockedFlag;

    private boolean trackedFlag;

    private boolean printableFlag;

    /**
     * The outlet that getResolvedPrice passes to priceForType.
     */
    private String outletCode;

    private String note;

    private boolean activeFlag;

    /**
     * Exposed through getAddOnRowList and getAddOnRowsOrEmpty; no price lookup here reads it.
     */
    private RealmList<Stock> addOnRowList;

    /**
     * Holds OutletRow entries like priceRowList, but findActiveOutletPrice queries priceRowList
     * and not this list. This one is only exposed through its accessors and printed by toString.
     */
    private RealmList<OutletRow> outletRowList;

    private int lastIndex;

    /**
     * Integer form of the price type. priceForType turns it into a PriceType through
     * PriceType.getEnum.
     */
    private int priceTypeCode;

    /**
     * Per-client overrides, which resolvePrice and resolveBasePrice query by clientId.
     */
    private RealmList<ClientPrice> clientRowList;

    /**
     * Per-group overrides, matched by groupName. ClientGroupPrice builds its parents backlink from
     * this field's name, so a rename here must also be made in that annotation.
     */
    private RealmList<ClientGroupPrice> clientGroupRowList;

    /**
     * The dated outlet rates that findActiveOutletPrice reads through getPriceRows.
     */
    private RealmList<OutletRow> priceRowList;

    private int quantityLimit;

    /**
     * Per-outlet overrides, which resolvePrice and resolveBasePrice match on outletId.
     */
    private RealmList<OutletPrice> outletPriceRowList;

    private int sortIndex;

    private String name;

    private String description;

    private String summary;

    /**
     * Also returned by getItemType.
     */
    private String stockTypeName;

    private String category;

    private boolean flagged;

    private String barcode;

    private String unitOfMeasurement;

    private String size;

    private double weight;

    private double height;

    private String colorTag;

    private String createdBy;

    private double commission1;

    private double commission2;

    private double commission3;

    private double commission4;

    private double driverCommission;

    private double installerCommission;

    /**
     * getBatchType compares this, ignoring case, against Manufacture and Expiry; getBatch returns
     * it unchanged.
     */
    private String expiryCalculation;

    /**
     * Returned by both getShelfLifeInDays and getExpiryBufferDays.
     */
    private int shelfLifeInDays;

    /**
     * Returned by both getDayBeforeExpiry and getBufferDays.
     */
    private int dayBeforeExpiry;

    private Date unavailableFrom;

    private Date unavailableTo;

    private String unavailableRemark;

    private double stock;

    private String salesPriceScheme;

    private String employeePriceScheme;

    private String wholesaleScheme;

    private String customScheme;

    private String suggestedScheme;

    private String webScheme;

    private String webDealerScheme;

    private String costScheme;

    // The costs, pack, unit and stock levels that the stock adjustment screens read.
    private double lastCost;
    private double averageCost;
    private double firstCost;
    private double weightedCost;
    private double standardCost;
    private double marginCost;
    private long parentId;
    private long uomId;
    private String packUnit;
    private double packSize;
    private double uomFactor;
    private double minimumStock;
    private double maximumStock;
    private double reorderLevel;
    private double reorderQuantity;
    private double restrictedQuantity;
    private double safetyStock;
    private int leadTime;
    private double orderMultiple;
    // The item master fields that stock-take profiles select items by.
    private String tariffCode;
    private String tariffDescription;
    private String customField1;
    private String customField2;
    private String customField3;
    private String customField4;
    private String customField5;
    private String customField6;
    private String model;
    private String group;
    private String division;
    private String department;

    public double getEmployeePrice() {
        return employeePrice;
    }

    public void setOutletRowList(RealmList outletRowList) {
        this.outletRowList = outletRowList;
    }

    public void setWebDealerPrice(double webDealerPrice) {
        this.webDealerPrice = webDealerPrice;
    }

    public void setOutletCode(String outletCode) {
        this.outletCode = outletCode;
    }

    public String getRemark() {
        return remark;
    }

    public String getLegacyCode() {
        return legacyCode;
    }

    public void setEmployeePrice(double employeePrice) {
        this.employeePrice = employeePrice;
    }

    public boolean isDisabledFlag() {
        return disabledFlag;
    }

    /**
     * Sets the list that getOutletRows and getOutletPriceRows return. If this is set to null,
     * getOutletRows installs an empty list the next time it runs.
     */
    public void setOutletPriceRows(RealmList outletPriceRowList) {
        this.outletPriceRowList = outletPriceRowList;
    }

    public double getCustomPrice() {
        return customPrice;
    }

    public void setPriceRowList(RealmList priceRowList) {
        this.priceRowList = priceRowList;
    }

    public boolean isHiddenFlag() {
        return hiddenFlag;
    }

    public String getPackageCode() {
        return packageCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }

    public double getCustomCost() {
        return customCost;
    }

    public String getLabel() {
        return label;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setPricingName(String pricingName) {
        this.pricingName = pricingName;
    }

    public void setCustomCost(double customCost) {
        this.customCost = customCost;
    }

    public void setSourceRef(String sourceRef) {
        this.sourceRef = sourceRef;
    }

    public boolean isBlockedFlag() {
        return blockedFlag;
    }

    public String getPriceGroup() {
        return priceGroup;
    }

    public String getShortCode() {
        return shortCode;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public void setPriceGroup(String priceGroup) {
        this.priceGroup = priceGroup;
    }

    public String getNote() {
        return note;
    }

    /**
     * Returns the field as stored, which can be null. getAddOnRowsOrEmpty is the form that never
     * returns null.
     */
    public RealmList<Stock> getAddOnRowList() {
        return addOnRowList;
    }

    public void setParentCode(String parentCode) {
        this.parentCode = parentCode;
    }

    public String getOutletCode() {
        return outletCode;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getOwnerCode() {
        return ownerCode;
    }

    public void setRateCode(String rateCode) {
        this.rateCode = rateCode;
    }

    public void setUnitPrice(double unitPrice) {
        this.unitPrice = unitPrice;
    }

    public String getBranch() {
        return branch;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public double getWholesalePrice() {
        return wholesalePrice;
    }

    public String getSheetRef() {
        return sheetRef;
    }

    public void setPrintableFlag(boolean printableFlag) {
        this.printableFlag = printableFlag;
    }

    public double getManufacturerSuggestedRetailPrice() {
        return manufacturerSuggestedRetailPrice;
    }

    public String getAltCode() {
        return altCode;
    }

    public boolean isPrintableFlag() {
        return printableFlag;
    }

    public double getBasePrice() {
        return basePrice;
    }

    public String getAlias() {
        return alias;
    }

    public void setPriceNote(String priceNote) {
        this.priceNote = priceNote;
    }

    public void setOwnerCode(String ownerCode) {
        this.ownerCode = ownerCode;
    }

    public void setWholesalePrice(double wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    public String getPriceNote() {
        return priceNote;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setManufacturerSuggestedRetailPrice(double manufacturerSuggestedRetailPrice) {
        this.manufacturerSuggestedRetailPrice = manufacturerSuggestedRetailPrice;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getRateCode() {
        return rateCode;
    }

    /**
     * The stored code behind priceForType. storePriceTypeCode writes the same field.
     */
    public int getPriceTypeCode() {
        return priceTypeCode;
    }

    public void setPackageCode(String packageCode) {
        this.packageCode = packageCode;
    }

    public String getTagCode() {
        return tagCode;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public void setTagCode(String tagCode) {
        this.tagCode = tagCode;
    }

    public void setLegacyCode(String legacyCode) {
        this.legacyCode = legacyCode;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    /**
     * Returns the field as stored, which can be null. The lookups go through getClientGroupRows
     * instead, which never returns null.
     */
    public RealmList<ClientGroupPrice> getClientGroupRowList() {
        return clientGroupRowList;
    }

    public String getReference() {
        return reference;
    }

    public String getStatusText() {
        return statusText;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public boolean isLockedFlag() {
        return lockedFlag;
    }

    public void setLockedFlag(boolean lockedFlag) {
        this.lockedFlag = lockedFlag;
    }

    public long getId() {
        return id;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getKind() {
        return kind;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setActiveFlag(boolean activeFlag) {
        this.activeFlag = activeFlag;
    }

    public String getKey() {
        return key;
    }

    public void setZoneCode(String zoneCode) {
        this.zoneCode = zoneCode;
    }

    public boolean isActiveFlag() {
        return activeFlag;
    }

    public String getVendorCode() {
        return vendorCode;
    }

    /**
     * Returns the field as stored, which can be null. getClientRows is the form the price lookups
     * use.
     */
    public RealmList<ClientPrice> getClientRowList() {
        return clientRowList;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setTrackedFlag(boolean trackedFlag) {
        this.trackedFlag = trackedFlag;
    }

    /**
     * Returns the field as stored, which can be null. findActiveOutletPrice reads the list through
     * getPriceRows.
     */
    public RealmList<OutletRow> getPriceRowList() {
        return priceRowList;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public String getExtraCode() {
        return extraCode;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setSheetRef(String sheetRef) {
        this.sheetRef = sheetRef;
    }

    public void setAltCode(String altCode) {
        this.altCode = altCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public boolean isOnSale() {
        return onSale;
    }

    public void setOnSale(boolean onSale) {
        this.onSale = onSale;
    }

    public String getPricingName() {
        return pricingName;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSourceCode(String sourceCode) {
        this.sourceCode = sourceCode;
    }

    public String getParentCode() {
        return parentCode;
    }

    public String getTier() {
        return tier;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setPriceTypeCode(int priceTypeCode) {
        this.priceTypeCode = priceTypeCode;
    }

    public void setQuantityLimit(int quantityLimit) {
        this.quantityLimit = quantityLimit;
    }

    public String getSourceCode() {
        return sourceCode;
    }

    public String getExternalRef() {
        return externalRef;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setClientRef(String clientRef) {
        this.clientRef = clientRef;
    }

    public String getClientRef() {
        return clientRef;
    }

    /**
     * Sets the list that resolvePrice and resolveBasePrice search by clientId.
     */
    public void setClientRowList(RealmList clientRowList) {
        this.clientRowList = clientRowList;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getZoneCode() {
        return zoneCode;
    }

    public double getUnitPrice() {
        return unitPrice;
    }

    public double getListPrice() {
        return listPrice;
    }

    public boolean isTrackedFlag() {
        return trackedFlag;
    }

    public void setExternalRef(String externalRef) {
        this.externalRef = externalRef;
    }

    public void setBlockedFlag(boolean blockedFlag) {
        this.blockedFlag = blockedFlag;
    }

    public void setHiddenFlag(boolean hiddenFlag) {
        this.hiddenFlag = hiddenFlag;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setAddOnRowList(RealmList addOnRowList) {
        this.addOnRowList = addOnRowList;
    }

    public boolean isTaxExempt() {
        return taxExempt;
    }

    public void setTaxExempt(boolean taxExempt) {
        this.taxExempt = taxExempt;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public String getMemo() {
        return memo;
    }

    public void setCustomPrice(double customPrice) {
        this.customPrice = customPrice;
    }

    public int getQuantityLimit() {
        return quantityLimit;
    }

    public void setDisabledFlag(boolean disabledFlag) {
        this.disabledFlag = disabledFlag;
    }

    public double getWebPrice() {
        return webPrice;
    }

    public String getSourceRef() {
        return sourceRef;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Sets the list searched by groupName. Rows placed here gain this item in their parents
     * backlink once stored.
     */
    public void setClientGroupRowList(RealmList clientGroupRowList) {
        this.clientGroupRowList = clientGroupRowList;
    }

    public String getSerial() {
        return serial;
    }

    public void setShortCode(String shortCode) {
        this.shortCode = shortCode;
    }

    public void setExtraCode(String extraCode) {
        this.extraCode = extraCode;
    }

    public void setVendorCode(String vendorCode) {
        this.vendorCode = vendorCode;
    }

    public void setWebPrice(double webPrice) {
        this.webPrice = webPrice;
    }

    public void setListPrice(double listPrice) {
        this.listPrice = listPrice;
    }

    /**
     * Delegates to setActiveFlag. Each fetch and store method in this class is likewise a one-line
     * pass-through to the matching getter or setter, so changing an accessor changes both names.
     * On a managed object, the setters and stores must run inside a Realm write transaction.
     */
    public void storeActiveFlag(boolean v) {
        setActiveFlag(v);
    }

    public String fetchPriceGroup() {
        return getPriceGroup();
    }

    public String fetchBranch() {
        return getBranch();
    }

    public String fetchStatusText() {
        return getStatusText();
    }

    /**
     * Returns the field as stored, which can be null; getOutletRowsOrEmpty never returns null.
     */
    public RealmList<OutletRow> getOutletRowList() {
        return outletRowList;
    }

    public double getWebDealerPrice() {
        return webDealerPrice;
    }

    /**
     * Writes the flag that isLocked and isLockedFlag both read.
     */
    public void storeLockedFlag(boolean v) {
        setLockedFlag(v);
    }

    public String fetchClientRef() {
        return getClientRef();
    }

    public String fetchPackageCode() {
        return getPackageCode();
    }

    public double fetchListPrice() {
        return getListPrice();
    }

    public void storeOnSale(boolean v) {
        setOnSale(v);
    }

    public void storeTrackedFlag(boolean v) {
        setTrackedFlag(v);
    }

    /**
     * Reads basePrice directly, so no client, group or outlet override affects it.
     */
    public double fetchBasePrice() {
        return getBasePrice();
    }

    public int fetchQuantityLimit() {
        return getQuantityLimit();
    }

    public String fetchSerial() {
        return getSerial();
    }

    public double fetchManufacturerSuggestedRetailPrice() {
        return getManufacturerSuggestedRetailPrice();
    }

    public void storeCode(String v) {
        setCode(v);
    }

    public String fetchOutletCode() {
        return getOutletCode();
    }

    public String fetchNote() {
        return getNote();
    }

    public void storePriceGroup(String v) {
        setPriceGroup(v);
    }

    public String fetchRegionCode() {
        return getRegionCode();
    }

    public void storeAltCode(String v) {
        setAltCode(v);
    }

    public void storeBranch(String v) {
        setBranch(v);
    }

    public double fetchWebDealerPrice() {
        return getWebDealerPrice();
    }

    public String fetchExtraCode() {
        return getExtraCode();
    }

    public double fetchWebPrice() {
        return getWebPrice();
    }

    public void storeTaxExempt(boolean v) {
        setTaxExempt(v);
    }

    public double fetchWholesalePrice() {
        return getWholesalePrice();
    }

    public String fetchLegacyCode() {
        return getLegacyCode();
    }

    /**
     * Changes the type that priceForType and getResolvedPrice resolve.
     */
    public void storePriceTypeCode(int v) {
        setPriceTypeCode(v);
    }

    public String fetchPriceNote() {
        return getPriceNote();
    }

    public void storeSerial(String v) {
        setSerial(v);
    }

    /**
     * Writes the flag that isBlocked and isBlockedFlag both read.
     */
    public void storeBlockedFlag(boolean v) {
        setBlockedFlag(v);
    }

    public void storeManufacturerSuggestedRetailPrice(double v) {
        setManufacturerSuggestedRetailPrice(v);
    }

    public String fetchTagCode() {
        return getTagCode();
    }

    public String fetchShortCode() {
        return getShortCode();
    }

    public String fetchAltCode() {
        return getAltCode();
    }

    public double fetchUnitPrice() {
        return getUnitPrice();
    }

    public String fetchRateCode() {
        return getRateCode();
    }

    public String fetchVendorCode() {
        return getVendorCode();
    }

    public String fetchLocationCode() {
        return getLocationCode();
    }

    public void storePackageCode(String v) {
        setPackageCode(v);
    }

    public void storeSourceCode(String v) {
        setSourceCode(v);
    }

    public void storePriceNote(String v) {
        setPriceNote(v);
    }

    public void storePricingName(String v) {
        setPricingName(v);
    }

    public String fetchCode() {
        return getCode();
    }

    public void storeDisplayName(String v) {
        setDisplayName(v);
    }

    public void storeCustomPrice(double v) {
        setCustomPrice(v);
    }

    public long fetchId() {
        return getId();
    }

    public String fetchPricingName() {
        return getPricingName();
    }

    public String fetchExternalRef() {
        return getExternalRef();
    }

    public void storeClientRef(String v) {
        setClientRef(v);
    }

    public void storeExtraCode(String v) {
        setExtraCode(v);
    }

    public String fetchReference() {
        return getReference();
    }

    public String fetchRemark() {
        return getRemark();
    }

    public String fetchSourceRef() {
        return getSourceRef();
    }

    public String fetchSourceTag() {
        return getSourceTag();
    }

    public double fetchCustomCost() {
        return getCustomCost();
    }

    public void storeLabel(String v) {
        setLabel(v);
    }

    public void storeKind(String v) {
        setKind(v);
    }

    public void storeNote(String v) {
        setNote(v);
    }

    public String fetchLabel() {
        return getLabel();
    }

    public String fetchOwnerCode() {
        return getOwnerCode();
    }

    public int fetchLastIndex() {
        return getLastIndex();
    }

    public void storeRateCode(String v) {
        setRateCode(v);
    }

    public void storeUnitPrice(double v) {
        setUnitPrice(v);
    }

    public void storeStatusText(String v) {
        setStatusText(v);
    }

    public void storeHiddenFlag(boolean v) {
        setHiddenFlag(v);
    }

    public String fetchTier() {
        return getTier();
    }

    public void storeVendorCode(String v) {
        setVendorCode(v);
    }

    public void storeLegacyCode(String v) {
        setLegacyCode(v);
    }

    public String fetchKey() {
        return getKey();
    }

    public void storeMemo(String v) {
        setMemo(v);
    }

    public String fetchUnitCode() {
        return getUnitCode();
    }

    public void storeChannelCode(String v) {
        setChannelCode(v);
    }

    public String fetchChannelCode() {
        return getChannelCode();
    }

    public void storeExternalRef(String v) {
        setExternalRef(v);
    }

    /**
     * Writes the flag that isPrintable and isPrintableFlag both read.
     */
    public void storePrintableFlag(boolean v) {
        setPrintableFlag(v);
    }

    public int fetchSortIndex() {
        return getSortIndex();
    }

    public void storeWholesalePrice(double v) {
        setWholesalePrice(v);
    }

    public void storeParentCode(String v) {
        setParentCode(v);
    }

    public String fetchMemo() {
        return getMemo();
    }

    public void storeTagCode(String v) {
        setTagCode(v);
    }

    public double fetchEmployeePrice() {
        return getEmployeePrice();
    }

    public double fetchCustomPrice() {
        return getCustomPrice();
    }

    public void storeSheetRef(String v) {
        setSheetRef(v);
    }

    public void storeSortIndex(int v) {
        setSortIndex(v);
    }

    public void storeRegionCode(String v) {
        setRegionCode(v);
    }

    public String fetchParentCode() {
        return getParentCode();
    }

    public String fetchZoneCode() {
        return getZoneCode();
    }

    public void storeShortCode(String v) {
        setShortCode(v);
    }

    public void storeReference(String v) {
        setReference(v);
    }

    public void storeRemark(String v) {
        setRemark(v);
    }

    public String fetchDisplayName() {
        return getDisplayName();
    }

    public String fetchSheetRef() {
        return getSheetRef();
    }

    public void storeSourceRef(String v) {
        setSourceRef(v);
    }

    public void storeCommentText(String v) {
        setCommentText(v);
    }

    public void storeSourceTag(String v) {
        setSourceTag(v);
    }

    public void storeAlias(String v) {
        setAlias(v);
    }

    public String fetchSourceCode() {
        return getSourceCode();
    }

    /**
     * Realm refuses to change a primary key on an object it already manages, so this only takes
     * effect before the item is stored.
     */
    public void storeId(long v) {
        setId(v);
    }

    public void storeOwnerCode(String v) {
        setOwnerCode(v);
    }

    /**
     * Changes the CUSTOM_COST price, getCostPrice, and the final fallback of resolveBasePrice.
     */
    public void storeCustomCost(double v) {
        setCustomCost(v);
    }

    public void storeLocationCode(String v) {
        setLocationCode(v);
    }

    public void storeZoneCode(String v) {
        setZoneCode(v);
    }

    public void storeLastIndex(int v) {
        setLastIndex(v);
    }

    public void storeQuantityLimit(int v) {
        setQuantityLimit(v);
    }

    public void storeTier(String v) {
        setTier(v);
    }

    public void storeListPrice(double v) {
        setListPrice(v);
    }

    public void storeEmployeePrice(double v) {
        setEmployeePrice(v);
    }

    public void storeWebPrice(double v) {
        setWebPrice(v);
    }

    public void storeWebDealerPrice(double v) {
        setWebDealerPrice(v);
    }

    public void storeKey(String v) {
        setKey(v);
    }

    /**
     * Installs a new empty RealmList when the field is null and then returns the field. Callers
     * can add to the result without a null check, and a later call returns that same list.
     */
    public RealmList<Stock> getAddOnRowsOrEmpty() {
        if(getAddOnRowList() == null) {
            setAddOnRowList(new RealmList<>());
        }
        return getAddOnRowList();
    }

    /**
     * Same lazy fill as getAddOnRowsOrEmpty, applied to outletRowList.
     */
    public RealmList<OutletRow> getOutletRowsOrEmpty() {
        if (getOutletRowList() == null) {
            setOutletRowList(new RealmList<>());
        }
        return getOutletRowList();
    }

    /**
     * Returns the list where the dated outlet rates for findActiveOutletPrice are kept.
     */
    public RealmList<OutletRow> getPriceRows() {
        // Swapping null for an empty list keeps findActiveOutletPrice from calling where() on
        // null.
        if (getPriceRowList() == null) {
            setPriceRowList(new RealmList<>());
        }
        return getPriceRowList();
    }

    public void storeUnitCode(String v) {
        setUnitCode(v);
    }

    /**
     * Changes getSalesPrice and the column that priceByType falls back to.
     */
    public void storeBasePrice(double v) {
        setBasePrice(v);
    }

    /**
     * Backs the client lookups in resolvePrice and resolveBasePrice. An item with no client
     * overrides gets an empty list, finds nothing, and moves on to the group rows.
     */
    public RealmList<ClientPrice> getClientRows() {
        if (getClientRowList() == null) {
            setClientRowList(new RealmList<>());
        }
        return getClientRowList();
    }

    /**
     * Returns the rate of the first active row for the outlet whose effective period contains the given date,
     * optionally limited to a vendor; null if there is none.
     */
    public Double findActiveOutletPrice(String outletCode, Long clientId, Date effectiveDate) {
        // The query runs only over this item's own priceRowList, never over every OutletRow in the
        // database.
        RealmQuery<OutletRow> q = getPriceRows().where();
        // Field names are passed as strings. They are checked against OutletRow's schema only when
        // the query runs, so renaming a field there breaks this method at runtime, not at compile
        // time.
        q.equalTo("isActive", Boolean.TRUE);
        // Exact, case-sensitive match on the outlet code, unlike the Case.INSENSITIVE outlet match
        // in resolvePrice.
        q.equalTo("outletId", outletCode);
        // Both bounds are inclusive: a row whose effectiveDateFrom and effectiveDateTo both equal
        // the requested date still matches.
        q.lessThanOrEqualTo("effectiveDateFrom", effectiveDate);
        q.greaterThanOrEqualTo("effectiveDateTo", effectiveDate);
        // With a null clientId the vendor condition is left out, so a row for any vendor at that
        // outlet can match.
        if(clientId != null) {
            q.and();
            q.equalTo("vendorId", clientId);
        }

        // findFirst runs the query. When it yields a row, the query runs again and that row's rate
        // is returned boxed; otherwise the result is null, so callers must handle null rather than
        // expect 0.
        return q.findFirst() == null ? null : Double.valueOf(Objects.requireNonNull(q.findFirst()).getRate());
    }

    /**
     * Same value as isLockedFlag; isBlocked and isPrintable below mirror their flags the same way.
     */
    public boolean isLocked() {
        return isLockedFlag();
    }

    public boolean isBlocked() {
        return isBlockedFlag();
    }

    public boolean isPrintable() {
        return isPrintableFlag();
    }

    /**
     * Passes no group and no client, so only an outlet row or the product's own columns can supply
     * the price. For example, with outletCode null or empty the result is priceByType of the
     * stored type.
     */
    public double priceForType(String outletCode) {
        return resolvePrice(PriceType.getEnum(getPriceTypeCode()),
                outletCode,
                null,
                null);
    }

    // Client row first, then client group, then outlet, then this product's own price.
    public double resolvePrice(PriceType type, String outletCode, String groupName, Long clientId) {
        // A client id that is null, 0 or negative skips the client rows. For example, clientId 0
        // with group name "Retail" goes straight to the group lookup.
        if(clientId != null && clientId > 0) {
            RealmQuery<ClientPrice> query = getClientRows().where();
            query.equalTo("clientId", clientId);
            ClientPrice clientPrice = query.findFirst();
            // Returning at the first matching tier means a client row wins even when group or
            // outlet rows also exist. The type is then mapped by that row's own priceByType.
            if(clientPrice != null) {
                return clientPrice.priceByType(type);
            }
        }

        // TextUtils.isEmpty treats null and "" alike, so either one skips the group tier.
        if(!TextUtils.isEmpty(groupName)) {
            RealmQuery<ClientGroupPrice> query = getClientGroupRows().where();
            // With Case.INSENSITIVE, "retail" finds a row named "Retail". When several rows match,
            // findFirst takes the first.
            query.equalTo("groupName", groupName, Case.INSENSITIVE);
            ClientGroupPrice groupPrice = query.findFirst();
            if(groupPrice != null) {
                return groupPrice.priceByType(type);
            }
        }

        if(!TextUtils.isEmpty(outletCode)) {
            RealmQuery<OutletPrice> outletQuery = getOutletRows().where();
            outletQuery.equalTo("outletId", outletCode, Case.INSENSITIVE);
            OutletPrice outletPrice = outletQuery.findFirst();
            // An outlet row found here is used even when findActiveOutletPrice would find a dated
            // rate, since this method never reads priceRowList.
            if(outletPrice != null) {
                return outletPrice.priceByType(type);
            }
        }

        // Reached only when no override tier matched: the product's own column for the type.
        return priceByType(type);
    }

    /**
     * Picks a column by comparing the enum with ==. CUSTOM_COST reads customCost here, whereas
     * ClientGroupPrice reads basePriceValue for it. Any other type, including null, returns
     * basePrice rather than a separate default column.
     */
    public double priceByType(PriceType type) {
        if(PriceType.EMPLOYEE_PRICE == type) {
            return getEmployeePrice();
        } else if(PriceType.WHOLESALE_PRICE == type) {
            return getWholesalePrice();
        } else if(PriceType.CUSTOM_PRICE == type) {
            return getCustomPrice();
        } else if(PriceType.MANUFACTURER_SUGGESTED_RETAIL_PRICE == type) {
            return getManufacturerSuggestedRetailPrice();
        } else if(PriceType.WEB_PRICE == type) {
            return getWebPrice();
        } else if(PriceType.WEB_DEALER_PRICE == type) {
            return getWebDealerPrice();
        } else if(PriceType.CUSTOM_COST == type) {
            return getCustomCost();
        }
        return getBasePrice();
    }

    public void storeDisabledFlag(boolean v) {
        setDisabledFlag(v);
    }

    public void storeOutletCode(String v) {
        setOutletCode(v);
    }

    public int fetchPriceTypeCode() {
        return getPriceTypeCode();
    }

    /**
     * Same lazy fill as getClientRows. This is the list the group tiers of both resolve methods
     * query.
     */
    public RealmList<ClientGroupPrice> getClientGroupRows() {
        if(getClientGroupRowList() == null) {
            setClientGroupRowList(new RealmList<>());
        }
        return getClientGroupRowList();
    }

    /**
     * Checks and fills outletPriceRowList through getOutletPriceRows and setOutletPriceRows, not
     * through the outletRowList accessors.
     */
    public RealmList<OutletPrice> getOutletRows() {
        if(getOutletPriceRows() == null) {
            setOutletPriceRows(new RealmList<>());
        }
        return getOutletPriceRows();
    }

    // Same lookup order as resolvePrice, with case-sensitive group and outlet matching.
    public double resolveBasePrice(String outletCode, String groupName, Long clientId) {
        // Returns each tier's base price whatever the price type. With no tier matching it ends on
        // customCost, not basePrice: for an item with basePrice 10, customCost 6 and no overrides,
        // it returns 6.
        if(clientId != null && clientId > 0) {
            RealmQuery<ClientPrice> query = getClientRows().where();
            query.equalTo("clientId", clientId);
            ClientPrice clientPrice = query.findFirst();
            if(clientPrice != null) {
                return clientPrice.getBasePrice();
            }
        }

        if(!TextUtils.isEmpty(groupName)) {
            RealmQuery<ClientGroupPrice> query = getClientGroupRows().where();
            // Exact match, so "retail" does not find a row named "Retail" here, although
            // resolvePrice would.
            query.equalTo("groupName", groupName);
            ClientGroupPrice groupPrice = query.findFirst();
            if(groupPrice != null) {
                return groupPrice.getBasePrice();
            }
        }

        if(!TextUtils.isEmpty(outletCode)) {
            RealmQuery<OutletPrice> outletQuery = getOutletRows().where();
            // Exact outlet match as well: "north" misses an "NORTH" row that resolvePrice would
            // use.
            outletQuery.equalTo("outletId", outletCode);
            OutletPrice outletPrice = outletQuery.findFirst();
            if(outletPrice != null) {
                return outletPrice.getBasePrice();
            }
        }

        return getCustomCost();
    }

    /**
     * Returns the field as stored, which can be null; getOutletRows is the null-safe form.
     */
    public RealmList<OutletPrice> getOutletPriceRows() {
        return outletPriceRowList;
    }

    /**
     * The item id is this record's id.
     */
    public long getItemId() {
        return getId();
    }

    public String getName() {
        return name;
    }

    /**
     * The item code heads the item; its name comes under it.
     */
    public String getTitle() {
        return getCode();
    }

    /**
     * The item name, shown under the code that getTitle returns.
     */
    public String getSubtitle() {
        return getName();
    }

    public String getDescription() {
        return description;
    }

    public String getSummary() {
        return summary;
    }

    /**
     * Normal, Matrix, Bundle, Postpack, Prepack, Serial, Weighted or Recipe.
     */
    public String getStockTypeName() {
        return stockTypeName;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returned as stored; no method here reads it.
     */
    public boolean isFlagged() {
        return flagged;
    }

    public String getBarcode() {
        return barcode;
    }

    public String getUnitOfMeasurement() {
        return unitOfMeasurement;
    }

    public String getSize() {
        return size;
    }

    public double getWeight() {
        return weight;
    }

    public double getHeight() {
        return height;
    }

    public String getColorTag() {
        return colorTag;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    /**
     * The commission values are returned as stored, and no method here computes with them.
     */
    public double getCommission1() {
        return commission1;
    }

    public double getCommission2() {
        return commission2;
    }

    public double getCommission3() {
        return commission3;
    }

    public double getCommission4() {
        return commission4;
    }

    public double getDriverCommission() {
        return driverCommission;
    }

    public double getInstallerCommission() {
        return installerCommission;
    }

    public String getExpiryCalculation() {
        return expiryCalculation;
    }

    public int getShelfLifeInDays() {
        return shelfLifeInDays;
    }

    /**
     * How a received batch is dated, from expiryCalculation: 1 by its manufacture date, 2 by its
     * expiry date, 0 not at all.
     */
    public int getBatchType() {
        // equalsIgnoreCase is called on the literal, so a null expiryCalculation fails both tests
        // and yields 0. "EXPIRY" yields 2, and any other text yields 0.
        if ("Manufacture".equalsIgnoreCase(expiryCalculation)) {
            return 1;
        }
        return "Expiry".equalsIgnoreCase(expiryCalculation) ? 2 : 0;
    }

    /**
     * Days of shelf life a batch must still have when received.
     */
    public int getBufferDays() {
        // Same field as getDayBeforeExpiry.
        return dayBeforeExpiry;
    }

    /**
     * Days from a batch's manufacture to its expiry.
     */
    public int getExpiryBufferDays() {
        // Same field as getShelfLifeInDays.
        return shelfLifeInDays;
    }

    /**
     * The remark a new line of this item starts with.
     */
    public String getDefaultRemarks() {
        // Same value as getRemark.
        return getRemark();
    }

    /**
     * How the item's batches are dated, as the server names it (Manufacture, Expiry or none).
     */
    public String getBatch() {
        // Same field that getBatchType maps to 1, 2 or 0.
        return expiryCalculation;
    }

    public int getDayBeforeExpiry() {
        return dayBeforeExpiry;
    }

    /**
     * Returned as stored; no method here compares the unavailable period with a date.
     */
    public Date getUnavailableFrom() {
        return unavailableFrom;
    }

    public Date getUnavailableTo() {
        return unavailableTo;
    }

    public String getUnavailableRemark() {
        return unavailableRemark;
    }

    /**
     * Returned as stored; no method here adjusts it.
     */
    public double getStock() {
        return stock;
    }

    /**
     * The scheme names are returned as stored. priceByType and the resolve methods do not read
     * them.
     */
    public String getSalesPriceScheme() {
        return salesPriceScheme;
    }

    public String getEmployeePriceScheme() {
        return employeePriceScheme;
    }

    public String getWholesaleScheme() {
        return wholesaleScheme;
    }

    public String getCustomScheme() {
        return customScheme;
    }

    public String getSuggestedScheme() {
        return suggestedScheme;
    }

    public String getWebScheme() {
        return webScheme;
    }

    public String getWebDealerScheme() {
        return webDealerScheme;
    }

    public String getCostScheme() {
        return costScheme;
    }

    /**
     * The sales price is the product's own base price column.
     */
    public double getSalesPrice() {
        // Reads basePrice directly, so client, group and outlet overrides do not change it.
        return getBasePrice();
    }

    /**
     * The cost is the column priceByType returns for CUSTOM_COST.
     */
    public double getCostPrice() {
        // Ignores overrides too. resolveBasePrice is the override-aware counterpart and ends on
        // this same column.
        return getCustomCost();
    }

    /**
     * The price for the stored price type at the stored outlet, as priceForType resolves it.
     */
    public double getResolvedPrice() {
        // Uses whatever outletCode is stored. An item with no outlet code gets priceByType of its
        // stored price type.
        return priceForType(getOutletCode());
    }

    @Override
    public String toString() {
        // Comma-joins the fields in a fixed order, ending with lastIndex and priceTypeCode. The
        // two RealmLists print through their own toString, and null values print as "null". The
        // name, description, batch, cost and stock-take fields are left out.
        return getId() + "," + getCode() + "," + getPriceGroup() + "," + getBranch() + "," + getSheetRef() + "," +
                getTagCode() + "," + getOwnerCode() + "," + getKey() + "," + getParentCode() + "," +
                getShortCode() + "," + getLabel() + "," + getUnitCode() + "," + getSerial() + "," +
                getLocationCode() + "," + getPackageCode() + "," + getSourceRef() + "," + getCustomCost() + "," +
                getBasePrice() + "," + getManufacturerSuggestedRetailPrice() + "," + getEmployeePrice() + "," +
                getWholesalePrice() + "," + getCustomPrice() + "," + getWebPrice() + "," + getWebDealerPrice() + "," +
                getCommentText() + "," + getAlias() + "," + getMemo() + "," + getVendorCode() + "," +
                getAltCode() + "," + getExtraCode() + "," + getLegacyCode() + "," + getSourceCode() + "," +
                getPriceNote() + "," + getPricingName() + "," + getDisplayName() + "," + getExternalRef() + "," +
                getReference() + "," + getRemark() + "," + getStatusText() + "," + getClientRef() + "," +
                getRegionCode() + "," + getChannelCode() + "," + getSourceTag() + "," + getKind() + "," +
                getTier() + "," + getZoneCode() + "," + getListPrice() + "," + getUnitPrice() + "," +
                getRateCode() + "," + isOnSale() + "," + isTaxExempt() + "," + isHiddenFlag() + "," +
                isDisabledFlag() + "," + isLockedFlag() + "," + isBlockedFlag() + "," + isTrackedFlag() + "," +
                isPrintableFlag() + "," + getOutletCode() + "," + getNote() + "," + isActiveFlag() + "," +
                getAddOnRowList() + "," + getOutletRowList() + "," + getLastIndex() + "," + getPriceTypeCode();
    }

    /**
     * The cost fields are returned as stored; nothing in this class combines them or uses them in
     * a price lookup.
     */
    public double getLastCost() {
        return lastCost;
    }

    public double getAverageCost() {
        return averageCost;
    }

    public double getFirstCost() {
        return firstCost;
    }

    public double getWeightedCost() {
        return weightedCost;
    }

    public double getStandardCost() {
        return standardCost;
    }

    public double getMarginCost() {
        return marginCost;
    }

    public long getParentId() {
        return parentId;
    }

    public long getUomId() {
        return uomId;
    }

    public String getPackUnit() {
        return packUnit;
    }

    /**
     * Returned as stored; no method here converts quantities with the pack size or uomFactor.
     */
    public double getPackSize() {
        return packSize;
    }

    public double getUomFactor() {
        return uomFactor;
    }

    /**
     * The stock-level fields are returned as stored; no method here checks stock against them.
     */
    public double getMinimumStock() {
        return minimumStock;
    }

    public double getMaximumStock() {
        return maximumStock;
    }

    public double getReorderLevel() {
        return reorderLevel;
    }

    public double getReorderQuantity() {
        return reorderQuantity;
    }

    public double getRestrictedQuantity() {
        return restrictedQuantity;
    }

    public double getSafetyStock() {
        return safetyStock;
    }

    public int getLeadTime() {
        return leadTime;
    }

    public double getOrderMultiple() {
        return orderMultiple;
    }

    /**
     * The stock type name, as stock-take profiles compare it.
     */
    public String getItemType() {
        return stockTypeName;
    }

    /**
     * Same field as getCode and getTitle.
     */
    public String getItemCode() {
        return code;
    }

    /**
     * The stock-take fields from here down are returned as stored; no method in this class filters
     * on them.
     */
    public String getTariffCode() {
        return tariffCode;
    }

    public String getTariffDescription() {
        return tariffDescription;
    }

    public String getCustomField1() {
        return customField1;
    }

    public String getCustomField2() {
        return customField2;
    }

    public String getCustomField3() {
        return customField3;
    }

    public String getCustomField4() {
        return customField4;
    }

    public String getCustomField5() {
        return customField5;
    }

    public String getCustomField6() {
        return customField6;
    }

    public String getModel() {
        return model;
    }

    public String getGroup() {
        return group;
    }

    public String getDivision() {
        return division;
    }

    public String getDepartment() {
        return department;
    }
}
