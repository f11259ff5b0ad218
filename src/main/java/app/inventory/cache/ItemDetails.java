/*
 * Carries one item's display fields as plain mutable state with no logic. Each setter stores its
 * argument unchanged and each getter returns the stored field, so when a field is set twice the
 * second value wins. Fields never set read as null for strings and dates and as zero for numbers.
 * No field is validated, copied or guarded by a lock.
 */
package app.inventory.cache;

import java.util.Date;

/**
 * The item as the details screen shows it: filled from the local item master and then from the
 * server's item reply.
 */
public class ItemDetails {

    /**
     * Text fields accept both null and empty strings, and nothing here tells the two apart.
     */
    private String attribute;
    private String size;
    /**
     * Measures are raw doubles with no unit attached. The class neither converts nor rounds them,
     * and a negative value is kept as it is.
     */
    private double weight;
    private double height;
    private double width;
    private double length;
    /**
     * Prices are binary doubles, so decimal amounts such as 0.10 are held only approximately. For
     * example, 0.10 + 0.20 gives 0.30000000000000004, so exact equality checks between prices can
     * fail.
     */
    private double salesPrice;
    private double employeePrice;
    private double wholesalePrice;
    private double customPrice;
    private double suggestedPrice;
    private double webPrice;
    private double webDealerPrice;
    /**
     * Stored apart from costPrice; setting one leaves the other untouched.
     */
    private double cost;
    private String itemCode;
    private String division;
    private String department;
    private String type;
    private String group;
    private String category;
    private String brand;
    private String model;
    private String alternateLookup;
    private String vendor;
    private String description;
    /**
     * The unit name and its factor are set separately, so changing one leaves the other as it was.
     */
    private String unitOfMeasurement;
    private double unitOfMeasurementFactor;
    private String tariffCode;
    private String tariffDescription;
    private String color;
    /**
     * The fifteen custom fields are independent slots. Each getter returns exactly what its
     * matching setter stored: setCustomField11("A") makes getCustomField11 return "A" and changes
     * no other slot.
     */
    private String customField1;
    private String customField2;
    private String customField3;
    private String customField4;
    private String customField5;
    private String customField6;
    private String customField7;
    private String customField8;
    private String customField9;
    private String customField10;
    private String customField11;
    private String customField12;
    private String customField13;
    private String customField14;
    private String customField15;
    /**
     * Held apart from color; setColorTag and setColor each change only their own field.
     */
    private String colorTag;
    private String createdBy;
    /**
     * Commission values are plain doubles with no range or sign check.
     */
    private double commission1;
    private double commission2;
    private double commission3;
    private double commission4;
    private double driverCommission;
    private double installerCommission;
    /**
     * Stored as free text. The class does not parse it or relate it to the two day counts below.
     */
    private String expiryCalculation;
    /**
     * Day counts are ints accepted as given, including zero or negative numbers.
     */
    private int shelfLifeInDays;
    private int dayBeforeExpiry;
    /**
     * The two dates are independent. Nothing checks that unavailableFrom comes before
     * unavailableTo, and either may be null.
     */
    private Date unavailableFrom;
    private Date unavailableTo;
    private String unavailableRemark;
    private String barcode;
    /**
     * A double, so fractional stock such as 2.5 is kept as given.
     */
    private double stock;
    /**
     * Scheme strings are stored apart from the price figures; setting a scheme changes no price.
     */
    private String salesPriceScheme;
    private String employeePriceScheme;
    private String wholesaleScheme;
    private String customScheme;
    private String suggestedScheme;
    private String webScheme;
    private String webDealerScheme;
    private String costScheme;
    /**
     * basePrice, resolvedPrice and costPrice are three separate fields; setting one never
     * recomputes another.
     */
    private double basePrice;
    private double resolvedPrice;
    private double costPrice;

    public String getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Replaces the weight outright with no accumulation, so calling it twice with 2.0 leaves 2.0,
     * not 4.0.
     */
    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public double getWidth() {
        return width;
    }

    public double getLength() {
        return length;
    }

    public double getSalesPrice() {
        return salesPrice;
    }

    /**
     * Overwrites whatever an earlier source set, so the last caller decides the sales price shown.
     */
    public void setSalesPrice(double salesPrice) {
        this.salesPrice = salesPrice;
    }

    public double getEmployeePrice() {
        return employeePrice;
    }

    public void setEmployeePrice(double employeePrice) {
        this.employeePrice = employeePrice;
    }

    public double getWholesalePrice() {
        return wholesalePrice;
    }

    public void setWholesalePrice(double wholesalePrice) {
        this.wholesalePrice = wholesalePrice;
    }

    public double getCustomPrice() {
        return customPrice;
    }

    public void setCustomPrice(double customPrice) {
        this.customPrice = customPrice;
    }

    public double getSuggestedPrice() {
        return suggestedPrice;
    }

    public void setSuggestedPrice(double suggestedPrice) {
        this.suggestedPrice = suggestedPrice;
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

    /**
     * Returns 0.0 both when the cost is zero and when it was never set, and callers cannot tell
     * these apart.
     */
    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getDivision() {
        return division;
    }

    public String getDepartment() {
        return department;
    }

    public String getType() {
        return type;
    }

    public String getGroup() {
        return group;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public String getAlternateLookup() {
        return alternateLookup;
    }

    public void setAlternateLookup(String alternateLookup) {
        this.alternateLookup = alternateLookup;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnitOfMeasurement() {
        return unitOfMeasurement;
    }

    public void setUnitOfMeasurement(String unitOfMeasurement) {
        this.unitOfMeasurement = unitOfMeasurement;
    }

    /**
     * Returns the stored factor as it is. With the 0.0 default, a conversion such as 12 × factor
     * gives 0 rather than 12.
     */
    public double getUnitOfMeasurementFactor() {
        return unitOfMeasurementFactor;
    }

    public String getTariffCode() {
        return tariffCode;
    }

    public String getTariffDescription() {
        return tariffDescription;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCustomField1() {
        return customField1;
    }

    public void setCustomField1(String customField1) {
        this.customField1 = customField1;
    }

    public String getCustomField2() {
        return customField2;
    }

    public void setCustomField2(String customField2) {
        this.customField2 = customField2;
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

    public String getCustomField7() {
        return customField7;
    }

    public String getCustomField8() {
        return customField8;
    }

    public String getCustomField9() {
        return customField9;
    }

    public String getCustomField10() {
        return customField10;
    }

    public void setCustomField10(String customField10) {
        this.customField10 = customField10;
    }

    public String getCustomField11() {
        return customField11;
    }

    public void setCustomField11(String customField11) {
        this.customField11 = customField11;
    }

    public String getCustomField12() {
        return customField12;
    }

    public void setCustomField12(String customField12) {
        this.customField12 = customField12;
    }

    public String getCustomField13() {
        return customField13;
    }

    public void setCustomField13(String customField13) {
        this.customField13 = customField13;
    }

    public String getCustomField14() {
        return customField14;
    }

    public void setCustomField14(String customField14) {
        this.customField14 = customField14;
    }

    public String getCustomField15() {
        return customField15;
    }

    public void setCustomField15(String customField15) {
        this.customField15 = customField15;
    }

    public void setColorTag(String colorTag) {
        this.colorTag = colorTag;
    }

    /**
     * Stored as given; the class records no time alongside it.
     */
    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setCommission1(double commission1) {
        this.commission1 = commission1;
    }

    public void setCommission2(double commission2) {
        this.commission2 = commission2;
    }

    public void setCommission3(double commission3) {
        this.commission3 = commission3;
    }

    public void setCommission4(double commission4) {
        this.commission4 = commission4;
    }

    public void setDriverCommission(double driverCommission) {
        this.driverCommission = driverCommission;
    }

    public void setInstallerCommission(double installerCommission) {
        this.installerCommission = installerCommission;
    }

    public void setExpiryCalculation(String expiryCalculation) {
        this.expiryCalculation = expiryCalculation;
    }

    public void setShelfLifeInDays(int shelfLifeInDays) {
        this.shelfLifeInDays = shelfLifeInDays;
    }

    public void setDayBeforeExpiry(int dayBeforeExpiry) {
        this.dayBeforeExpiry = dayBeforeExpiry;
    }

    /**
     * Keeps the caller's Date object itself, not a copy, so a later setTime on that object also
     * moves the stored date.
     */
    public void setUnavailableFrom(Date unavailableFrom) {
        this.unavailableFrom = unavailableFrom;
    }

    /**
     * Follows the same reference rule as setUnavailableFrom; passing null clears the end of the
     * period.
     */
    public void setUnavailableTo(Date unavailableTo) {
        this.unavailableTo = unavailableTo;
    }

    public void setUnavailableRemark(String unavailableRemark) {
        this.unavailableRemark = unavailableRemark;
    }

    /**
     * Holds one barcode string only; setting it again replaces the earlier barcode rather than
     * adding another.
     */
    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    /**
     * Takes the value unchanged, so a negative stock figure is stored as it is.
     */
    public void setStock(double stock) {
        this.stock = stock;
    }

    public void setSalesPriceScheme(String salesPriceScheme) {
        this.salesPriceScheme = salesPriceScheme;
    }

    public void setEmployeePriceScheme(String employeePriceScheme) {
        this.employeePriceScheme = employeePriceScheme;
    }

    public void setWholesaleScheme(String wholesaleScheme) {
        this.wholesaleScheme = wholesaleScheme;
    }

    public void setCustomScheme(String customScheme) {
        this.customScheme = customScheme;
    }

    public void setSuggestedScheme(String suggestedScheme) {
        this.suggestedScheme = suggestedScheme;
    }

    public void setWebScheme(String webScheme) {
        this.webScheme = webScheme;
    }

    public void setWebDealerScheme(String webDealerScheme) {
        this.webDealerScheme = webDealerScheme;
    }

    /**
     * Like the other scheme setters, this stores text only and leaves every price field alone.
     */
    public void setCostScheme(String costScheme) {
        this.costScheme = costScheme;
    }

    /**
     * Sets only basePrice; resolvedPrice keeps its own value until setResolvedPrice is called.
     */
    public void setBasePrice(double basePrice) {
        this.basePrice = basePrice;
    }

    /**
     * Stores the figure as handed over; no price-type rule is applied here.
     */
    public void setResolvedPrice(double resolvedPrice) {
        this.resolvedPrice = resolvedPrice;
    }

    /**
     * Independent of setCost: after setCost(5) and setCostPrice(7), getCost still returns 5.
     */
    public void setCostPrice(double costPrice) {
        this.costPrice = costPrice;
    }
}
