/*
 * Holds one client-group price row as a Realm object: a group name and key, an active flag, an
 * effective period and eight price columns. ProductPricing keeps these rows in its
 * clientGroupRowList. Its resolvePrice and resolveBasePrice pick a row by groupName and read
 * either priceByType or getBasePrice from it. Realm fills the parents backlink from that same
 * list, and ClientGroupRepository queries that backlink.
 */
package app.inventory.cache;

import app.inventory.PriceType;

import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

@RealmClass
public class ClientGroupPrice implements RealmModel {

    /**
     * Realm keeps ids unique within this class. Storing a second row with the same id through
     * copyToRealm fails, while copyToRealmOrUpdate overwrites the stored row.
     */
    @PrimaryKey
    private long id;

    /**
     * ProductPricing matches this against the caller's group name, ignoring case in resolvePrice
     * and exactly in resolveBasePrice.
     */
    private String groupName;

    /**
     * Also returned by getGroupId. No lookup in ProductPricing compares it.
     */
    private long groupKey;

    /**
     * The group lookups in ProductPricing pick a row without filtering on this flag.
     */
    private boolean active;

    /**
     * Together with effectiveTo, this is stored and printed by toString. The group lookups in
     * ProductPricing compare neither date.
     */
    private Date effectiveFrom;

    private Date effectiveTo;

    /**
     * Returned by getBasePrice and by priceByType for CUSTOM_COST.
     */
    private double basePriceValue;

    private double customPrice;

    private double employeePrice;

    private double manufacturerSuggestedRetailPrice;

    /**
     * What priceByType returns for any type outside the seven it names, including null.
     */
    private double defaultPrice;

    private double webPrice;

    private double webDealerPrice;

    private double wholesalePrice;

    /**
     * The items whose clientGroupRowList holds this row; filled by Realm once the row is stored.
     */
    @LinkingObjects("clientGroupRowList")
    private final RealmResults<ProductPricing> parents = null;

    /**
     * Same value as getGroupKey.
     */
    public long getGroupId() { return getGroupKey(); }

    /**
     * On a managed row, this setter and every other setter here must run inside a Realm write
     * transaction.
     */
    public void setGroupKey(long groupKey) {
        this.groupKey = groupKey;
    }

    public void setEffectiveFrom(Date effectiveFrom) {
        this.effectiveFrom = effectiveFrom;
    }

    public void setEffectiveTo(Date effectiveTo) {
        this.effectiveTo = effectiveTo;
    }

    public double getCustomPrice() {
        return customPrice;
    }

    public void setCustomPrice(double customPrice) {
        this.customPrice = customPrice;
    }

    public double getEmployeePrice() {
        return employeePrice;
    }

    public void setEmployeePrice(double employeePrice) {
        this.employeePrice = employeePrice;
    }

    public double getManufacturerSuggestedRetailPrice() {
        return manufacturerSuggestedRetailPrice;
    }

    public void setManufacturerSuggestedRetailPrice(double manufacturerSuggestedRetailPrice) {
        this.manufacturerSuggestedRetailPrice = manufacturerSuggestedRetailPrice;
    }

    public double getDefaultPrice() {
        return defaultPrice;
    }

    public void setDefaultPrice(double defaultPrice) {
        this.defaultPrice = defaultPrice;
    }

    public double getWebPrice() {
        return webPrice;
    }

    public void setWebPrice(double webPrice) {
        this.webPrice = webPrice;
    }

    public double getWebDealerPrice() {
        return webDealerPrice;
    }

    public void setWebDealerPrice(double webDealerPrice) {
        this.webDealerPrice = webDealerPrice;
    }

    public double getWholesalePrice() {
        return wholesalePrice;
    }

    public void setWholesalePrice(double wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Alias for getBasePriceValue. ProductPricing.resolveBasePrice reads a matched group row's
     * price through this name.
     */
    public double getBasePrice() { return getBasePriceValue(); }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() { return this.active; }

    /**
     * Chooses a column by comparing the enum with ==, so a null type matches no branch. For
     * example, WEB_PRICE returns webPrice and null returns defaultPrice. Unlike
     * ProductPricing.priceByType, the fallback here is defaultPrice, and CUSTOM_COST reads
     * basePriceValue.
     */
    public double priceByType(PriceType priceType) {
        if(PriceType.EMPLOYEE_PRICE == priceType) {
            return getEmployeePrice();
        } else if(PriceType.WHOLESALE_PRICE == priceType) {
            return getWholesalePrice();
        } else if(PriceType.CUSTOM_PRICE == priceType) {
            return getCustomPrice();
        } else if(PriceType.MANUFACTURER_SUGGESTED_RETAIL_PRICE == priceType) {
            return getManufacturerSuggestedRetailPrice();
        } else if(PriceType.WEB_PRICE == priceType) {
            return getWebPrice();
        } else if(PriceType.WEB_DEALER_PRICE == priceType) {
            return getWebDealerPrice();
        } else if(PriceType.CUSTOM_COST == priceType) {
            return getBasePriceValue();
        }
        return getDefaultPrice();
    }

    /**
     * A new instance keeps Java defaults: 0 for ids and prices, false for active, and null for the
     * name and dates.
     */
    public ClientGroupPrice() {
    }

    @Override
    public String toString() {
        // Joins fourteen values with commas in field order, ending with the active flag; a null
        // name or date prints as "null".
        return getId() + "," + getGroupName() + "," + getGroupKey() + "," +
                getEffectiveFrom() + "," + getEffectiveTo() + "," +
                getBasePriceValue() + "," + getCustomPrice() + "," + getEmployeePrice() + "," +
                getManufacturerSuggestedRetailPrice() + "," + getDefaultPrice() + "," + getWebPrice() + "," +
                getWebDealerPrice() + "," + getWholesalePrice() + "," + isActive();
    }

    public long getGroupKey() {
        return groupKey;
    }

    public double getBasePriceValue() {
        return basePriceValue;
    }

    public void setBasePriceValue(double basePriceValue) {
        this.basePriceValue = basePriceValue;
    }

    public Date getEffectiveFrom() {
        return effectiveFrom;
    }

    public Date getEffectiveTo() {
        return effectiveTo;
    }
}
