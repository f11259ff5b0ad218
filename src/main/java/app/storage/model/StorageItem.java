/*
 * Persists one stock line in Realm: item and product identity, batch, recipe, cost and size
 * figures, and the counted quantities of a stock take, along with a list of StorageInfo shelf
 * entries. The named get, set and apply methods delegate to short-named accessors that each read
 * or write a single field, while the stock-take members near the end touch their fields directly.
 * Both create factories give the item a random UUID, copy it into the realm and return the managed
 * copy. The shelf list and the comma-separated tagName text are kept side by side: addIngredient
 * and setShelfNo add entries, and rebuildTagName regenerates the text from the list.
 */
package app.storage.model;

import com.app.inventory.core.domain.Batch;
import app.core.inventory.stock.model.ItemType;
import com.app.inventory.core.domain.Product;
import com.app.inventory.core.domain.Recipe;
import com.app.inventory.core.domain.Storage;
import com.app.inventory.core.domain.Storage2;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Implements RealmModel instead of extending RealmObject, which is why deleteFromRealm goes
 * through the static RealmObject helper.
 */
public class StorageItem implements RealmModel {

    private double ordered;
    /**
     * Free text that getItemType reads back; the create factories store "Normal", "Matrix",
     * "Serial", "Weighted", "Unfound" or an ItemType constant name here.
     */
    private String productType;
    private String batchCode;
    private String sourceName;
    private String productCode;
    private String code;
    private String productLabel;
    private boolean selected;
    private String label;
    private String notes;
    private double unitCost;
    private double quantity;
    private String note;
    private String vendorName;
    private String recipeCode;
    private Date recipeDate;
    private String recipeNote;
    private Date receivedDate;
    /**
     * Nullable bounds; getNetAmount reads a null as 0.
     */
    private Double maxQuantity;
    private Double minQuantity;
    private double totalCost;
    private String matrixName;
    private String location2;
    private String dimension;
    // Comma-separated storage names, each optionally followed by ":quantity".
    private String tagName;
    /**
     * Shelf entries whose names and quantities rebuildTagName mirrors into tagName; the timestamp
     * constructor and both create factories start it as an empty list.
     */
    private RealmList<StorageInfo> ingredients;
    private boolean enabled;
    /**
     * A random UUID string, set by the timestamp constructor and by both create factories.
     */
    private String id;
    private Date updatedDate;
    private String name;
    private long timestamp;
    private String serialNumber;
    private String category;
    private String imageUrl;
    /**
     * Holds the item id: applyItem and the stock-take create write it, and getItemId reads it.
     */
    private long storageId;
    private String productName;
    private String memo;
    private String location;
    private String tags;
    private String groupName;
    private String title;
    private String description;
    private double costPrice;
    /**
     * Nullable; getRemainder returns 0 while it is null.
     */
    private Double balance;
    private double adjustment;
    private double reserved;
    private double height;
    private double allocated;
    private double received;
    private double weight;
    private double width;
    private double stock;
    private double depth;

    // The stock-take line: who owns it, what was counted and the stock on hand it is compared to.
    private String ownerUid;
    private String batchOutletId;
    private Date expiryDate;
    /**
     * Null until a quantity is counted, which keeps an uncounted line apart from one counted as
     * zero.
     */
    private Double countedQuantity;
    private Double restrictQuantity;
    private double onHand;
    private double restrictOnHand;
    private boolean restrictStock;
    // Fields of the server's stock-take line, kept as received.
    private String savedBy;
    private String branchId;
    private String inStoreLocation;
    private String barCode;
    private String brand;
    private String type;
    private String category2;
    private double salePrice;
    private double employeePrice;
    private double wholeSalePrice;
    private double customPrice;
    private double manufacturerSuggestedRetailPrice;
    private double webPrice;
    private double webDealerPrice;
    private double customCost;
    private double averageCost;
    private double gainLoss;
    private boolean status;
    private String vendor;
    private String uom;
    private long segmentId;
    private double uomEnterQuantity;
    private double uomQuantity;
    private String packageId;
    private String groupName2;
    private Date parsedDateTime;
    private double uomFactor;
    private String tariffCode;
    private String tariffDescription;
    private String departmentCode;

    /**
     * Builds a detached item with this timestamp, a fresh random id and an empty shelf list;
     * nothing is written to a realm.
     */
    public StorageItem(long timestamp) {
        q0(timestamp);
        c(UUID.randomUUID().toString());
        l(new RealmList<>());
    }

    /**
     * Calls copyToRealm and then writes to the managed copy, so it has to run inside a write
     * transaction on realm. The same storage object feeds the item, batch, product and recipe
     * fields, and a null storage fails in applyItem, which dereferences it without a check.
     */
    public static StorageItem create(Realm realm, String itemName, Storage2 storage) {
        StorageItem item=new StorageItem();
        item.c(UUID.randomUUID().toString());
        item.T(itemName);
        // Only the id and name go in before the copy; every later setter acts on the managed
        // object.
        StorageItem item2 = realm.copyToRealm(item);
        item2.applyItem(storage);
        item2.applyBatch(storage);
        item2.applyProduct(storage);
        item2.applyRecipe(storage);
        // Maps the type to the text that getItemType reads back; any other constant is stored as
        // "Unfound", which getItemType turns into UNKNOWN.
        if(storage.getItemType()== ItemType.NORMAL){
            item2.setProductTypeValue("Normal");
        }else if(storage.getItemType()== ItemType.MATRIX){
            item2.setProductTypeValue("Matrix");
        }else if(storage.getItemType()== ItemType.SERIAL){
            item2.setProductTypeValue("Serial");
        }else if(storage.getItemType()== ItemType.WEIGHTED){
            item2.setProductTypeValue("Weighted");
        }else{
            item2.setProductTypeValue("Unfound");
        }
        // The unmanaged item came from the no-argument constructor and had no list, so the managed
        // copy gets its empty shelf list here.
        item2.l(new RealmList<>());
        return item2;
    }

    public String getTagNameValue() {
        return Z();
    }

    public long getTimestampValue() {
        return k0();
    }

    public void setBatchCodeValue(String sourceValue) {
        U(sourceValue);
    }

    /**
     * The live list; adding to it on a managed item writes to the realm, as addIngredient does.
     */
    public RealmList<StorageInfo> getIngredientsValue() {
        return F();
    }

    public void setNotesValue(String value) {
        R(value);
    }

    public String getIdValue() {
        return d();
    }

    public void setUnitCostValue(double unitCost) {
        i1(unitCost);
    }

    public double getCostPriceValue() {
        return o0();
    }

    public String getBatchCodeValue() {
        return Q();
    }

    public void setTotalCostValue(double totalCost) {
        f0(totalCost);
    }

    public String getNotesValue() {
        return S();
    }

    public void setQuantityValue(double quantity) {
        L(quantity);
    }

    public Date getUpdatedDateValue() {
        return a();
    }

    public void setUpdatedDateValue(Date dateValue) {
        G(dateValue);
    }

    public boolean isEnabledValue() {
        return H();
    }

    public void setLabelValue(String labelValue) {
        n0(labelValue);
    }

    public void setWidthValue(double width) {
        B(width);
    }

    /**
     * Rebuilds the tag name list from the ingredients. Unless namesOnly is set, each
     * entry carries the summed quantity of the ingredients stored under that name.
     */
    public void rebuildTagName(boolean namesOnly) {
        // Worked example with quantities: tagName "A:1,B" and entries A 2, A 3 and C 4 give
        // "A:5.0,B,C:4.0". A is summed, B keeps its bare form and C, missing from the text, is
        // appended.
        List<String> tags = new ArrayList<>();
        if (getTagNameValue() != null && getTagNameValue().length() > 0) {
            // Splits the stored text on commas; String.split drops trailing empty pieces, and a
            // null or empty text leaves the list empty.
            tags = new ArrayList<>(Arrays.asList(getTagNameValue().split(",")));
        }
        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                // In names-only mode the stored entries are kept exactly as they are; only missing
                // names are appended further down.
                if (!namesOnly) {
                    RealmQuery<StorageInfo> q2 = getIngredientsValue().where();
                    // Matches on the part before the first colon, case-sensitively, and sums every
                    // entry with that name whatever its primary flag.
                    q2.equalTo("storageName", tags.get(i).split(":")[0], Case.SENSITIVE);
                    RealmResults<StorageInfo> stgs = q2.findAll();
                    if (stgs != null) {
                        Double itemInItemQuantity = null;
                        for (StorageInfo itis : stgs) {
                            if (itemInItemQuantity == null) {
                                itemInItemQuantity = itis.getQuantity();
                            } else {
                                itemInItemQuantity += itis.getQuantity();
                            }
                        }
                        // Only entries that already carry a quantity get the new sum; a bare name
                        // stays bare.
                        if (tags.get(i).contains(":")) {
                            tags.set(i, tags.get(i).split(":")[0] + ":" + itemInItemQuantity);
                        } else {
                            tags.set(i, tags.get(i));
                        }
                    }
                }
            }

        }
        // Appends each shelf name not yet in the list. With several entries of one name, the first
        // appends it and the later ones then match it.
        for (StorageInfo itemInItem : (RealmList<StorageInfo>) F()) {
            boolean match = false;
            for (String tag : tags) {
                if (!namesOnly) {
                    // With quantities, an entry matches on its name part, so "A:5.0" covers shelf
                    // A.
                    if (tag.split(":")[0].equals(itemInItem.getStorageName())) {
                        match = true;
                        break;
                    }
                } else {
                    // Names-only mode compares the whole entry with the shelf name, so only a bare
                    // name counts as present.
                    if (tag.equals(itemInItem.getStorageName())) {
                        match = true;
                        break;
                    }
                }
            }
            if (!match) {
                if (!namesOnly) {
                    tags.add(itemInItem.getStorageName() + ":" + itemInItem.getQuantity());
                } else {
                    tags.add(itemInItem.getStorageName());
                }
            }
        }
        // Joins without a trailing comma; with no entries the result is an empty text rather than
        // null.
        java.util.StringJoiner csvBuilder = new java.util.StringJoiner(",");
        for (String tag : tags) {
            csvBuilder.add(tag);
        }
        b(csvBuilder.toString());
    }

    public void setWeightValue(double value) {
        y(value);
    }

    public void setLocationValue(String location) { u0(location); }

    public void setHeightValue(double height) {
        m1(height);
    }

    public void setDepthValue(double depthValue) {
        G0(depthValue);
    }

    public void setMemoValue(String value) {
        x1(value);
    }

    public void setRecipeDateValue(Date recipeDateValue) {
        m0(recipeDateValue);
    }

    /**
     * A null recipe clears code, date and note together, so hasRecipeDetails then returns false.
     */
    public void applyRecipe(Recipe recipe) {
        if(recipe==null){
            N(null);
            m0(null);
            u(null);
        }else{
            N(recipe.getRecipeCode());
            m0(recipe.getRecipeDate());
            u(recipe.getRecipeNote());
        }
    }
    public Date getRecipeDate() {
        return r0();
    }

    public void setRecipeCodeValue(String value) {
        N(value);
    }
    public String getRecipeNote() {
        return E();
    }

    public void setCategoryValue(String value) {
        l0(value);
    }

    public void setGroupNameValue(String value) {
        e0(value);
    }

    public void setDescriptionValue(String value) {
        K(value);
    }
    /**
     * Needs both code and date; the note may be null.
     */
    public boolean hasRecipeDetails() {
        return O() != null && r0() != null;
    }

    public void setStockValue(double stock) {
        v1(stock);
    }
    /**
     * Case-insensitive. "Batch" is read as NORMAL, and text that matches nothing gives UNKNOWN.
     * productType has to be non-null here, because it is dereferenced directly.
     */
    public ItemType getItemType() {
        if (p0().equalsIgnoreCase("Normal")
                ||
                p0().equalsIgnoreCase("Batch")) {
            return ItemType.NORMAL;
        } else if (p0().equalsIgnoreCase("Serial")) {
            return ItemType.SERIAL;
        } else if (p0().equalsIgnoreCase("Matrix")) {
            return ItemType.MATRIX;
        } else if (p0().equalsIgnoreCase("Weighted")) {
            return ItemType.WEIGHTED;
        } else {
            return ItemType.UNKNOWN;
        }
    }

    public void setAllocatedValue(double value) {
        v(value);
    }
    public String getRecipeCode() {
        return O();
    }

    public void setReceivedDateValue(final Date joinDate) {
        J(joinDate);
    }

    public void setDimensionValue(String value) {
        x0(value);
    }
    public String getCode() {
        return r();
    }

    public void setReservedValue(double reservedValue) {
        C(reservedValue);
    }

    public void setOrderedValue(double orderedValue) {
        Y0(orderedValue);
    }

    public void setVendorNameValue(String value) {
        H0(value);
    }

    /**
     * Removes the managed object from its realm; as with any Realm delete, it must run in a write
     * transaction on a managed object.
     */
    public void deleteFromRealm() {
        RealmObject.deleteFromRealm(this);
    }

    public void setImageUrlValue(String imageUrlValue) {
        h1(imageUrlValue);
    }

    /**
     * Balance minus cost price, e.g. balance 10.0 and cost 4.0 give 6.0; a null balance gives 0.0
     * whatever the cost.
     */
    public double getRemainder() {
        if(t0()!=null) {
            return t0() - o0();
        }else{
            return 0.0;
        }
    }
    public String getBatchCode() {
        return Q();
    }

    public void setProductNameValue(final String productNameValue) {
        k(productNameValue);
    }

    public String getTagsValue() {
        return y0();
    }

    public void setStorageIdValue(final long storageIdValue) {
        e(storageIdValue);
    }
    public String getProductName() {
        return i();
    }

    /**
     * Copies id, product name, tags and location from item, which must not be null because nothing
     * here checks it.
     */
    public void applyItem(Storage2 item) {
        this.e(item.getItemId());
        this.k(item.getProductName());
        this.s0(item.getTags());
        this.u0(item.getLocation());
    }

    public String getTags() {
        return y0();
    }

    public void setReceivedValue(double receivedValue) {
        c1(receivedValue);
    }
    public String getTitle() {
        return I();
    }

    /**
     * A null product clears all three product fields.
     */
    public void applyProduct(Product storage) {
        if(storage==null){
            p(null);
            n(null);
            q(null);
        }else{
            p(storage.getProductCode());
            n(storage.getCode());
            q(storage.getProductLabel());
        }
    }
    /**
     * Returns storageId, the value applyItem takes from its source's getItemId.
     */
    public long getItemId() {
        return f();
    }

    public void setCodeValue(String value) {
        n(value);
    }

    public void setProductLabelValue(String value) {
        q(value);
    }
    public String getProductCode() {
        return o();
    }

    public void setTagsValue(String joinDate) {
        s0(joinDate);
    }

    public void setCostPriceValue(double value) {
        j0(value);
    }

    public void setMinQuantityValue(Double minQuantityValue) {
        d1(minQuantityValue);
    }

    public void setNoteValue(String value) {
        z0(value);
    }
    public String getProductLabel() {
        return s();
    }

    public void setBalanceValue(Double value) {
        m(value);
    }
    public String getLocation() {
        return A0();
    }

    public void setEnabledValue(boolean enabled) {
        x(enabled);
    }

    public void setMaxQuantityValue(Double maxQuantityValue) {
        u1(maxQuantityValue);
    }

    public void setAdjustmentValue(double adjustmentAmount) {
        M(adjustmentAmount);
    }
    public String getSourceName() {
        return C0();
    }

    public void setSerialNumberValue(String serialNumber) {
        R0(serialNumber);
    }

    public Double getMinQuantityValue() {
        return O0();
    }

    /**
     * A null batch clears batch code and source name, so isBatchTracked then returns false.
     */
    public void applyBatch(Batch storage) {
        if(storage==null){
            U(null);
            F0(null);
        }else{
            U(storage.getBatchCode());
            F0(storage.getSourceName());
        }
    }

    public Double getBalanceValue() {
        return t0();
    }

    /**
     * Overwrites the text without touching the shelf list; a later rebuildTagName keeps these
     * entries and appends any missing names.
     */
    public void setTagNameValue(String value) {
        b(value);
    }

    public void setSelectedValue(boolean selected) {
        y1(selected);
    }

    public void setProductTypeValue(String serial) {
        V(serial);
    }

    /**
     * Null bounds count as 0: max 10 and min null give 10.0, while max null and min 3 give -3.0.
     */
    public double getNetAmount() {
        double max = W()==null?0.0:W().doubleValue();
        double min = O0()!=null?O0().doubleValue():0.0;
        return max-min;
    }

    /**
     * Adds the quantity to the ingredient with the same storage name and primary flag,
     * or replaces it when override is set. A new ingredient also rebuilds the tag name list.
     */
    public void addIngredient(Storage item, double itemQuantity, boolean override, boolean primary, boolean namesOnly) {
        // An empty list skips the search and always adds a new entry.
        if(getIngredientsValue().size()>0) {
            StorageInfo itemInItem = null;
            // Names match case-insensitively here, while rebuildTagName sums through a
            // case-sensitive query. A null name, either in the list or in the argument, never
            // matches, and entries with the same name but a different primary flag stay separate.
            for (StorageInfo item2 : getIngredientsValue()) {
                if (item2.getStorageName() != null
                        && item2.getStorageName().equalsIgnoreCase(item.getStorageName())
                        && item2.isPrimary()==primary
                ) {
                    itemInItem = item2;
                    break;
                }
            }
            if(itemInItem!=null){
                // Example: an entry holding 2 becomes 5 when 3 is added, or 3 when override is
                // set.
                if(!override){
                    itemInItem.setQuantity(itemInItem.getQuantity()+itemQuantity);
                }else{
                    itemInItem.setQuantity(itemQuantity);
                }
                // Returns without rebuilding tagName, so the changed quantity of an existing entry
                // is not written into the text here.
                return;
            }
        }
        // Only a new entry rebuilds the text, and namesOnly chooses its format.
        getIngredientsValue().add(new StorageInfo(item,itemQuantity,primary));
        rebuildTagName(namesOnly);
    }

    public void setMatrixNameValue(String serialNumber) {
        B0(serialNumber);
    }

    public void setLocation2Value(String value) {
        i0(value);
    }

    public Double getMaxQuantityValue() {
        return W();
    }

    public void setTitleValue(String value) {
        h(value);
    }

    /**
     * Realm needs a public no-argument constructor to build instances; this one leaves id,
     * timestamp and the shelf list unset.
     */
    public StorageItem() {
    }
    /**
     * Each short-named method from here on reads or writes exactly one field with no checks; the
     * named methods delegate to them.
     */
    public double A() {
        return reserved;
    }
    public String A0() {
        return location;
    }
    public void B(double width) {
        this.width = width;
    }
    public void B0(String matrixName) {
        this.matrixName = matrixName;
    }
    public void C(double reserved) {
        this.reserved = reserved;
    }
    public String C0() {
        return sourceName;
    }
    public double D() {
        return allocated;
    }
    public double D0() {
        return totalCost;
    }
    public String E() {
        return recipeNote;
    }
    /**
     * Returns the raw list type; callers such as rebuildTagName cast it to RealmList<StorageInfo>.
     */
    public RealmList F() {
        return ingredients;
    }
    public void F0(String sourceName) {
        this.sourceName = sourceName;
    }
    public void G(Date updatedDate) {
        this.updatedDate = updatedDate;
    }
    public void G0(double depth) {
        this.depth = depth;
    }
    public boolean H() {
        return enabled;
    }
    public void H0(String vendorName) {
        this.vendorName = vendorName;
    }
    public String I() {
        return title;
    }
    public String I0() {
        return dimension;
    }
    public void J(Date receivedDate) {
        this.receivedDate = receivedDate;
    }
    public String J0() {
        return location2;
    }
    public void K(String description) {
        this.description = description;
    }
    public String K0() {
        return matrixName;
    }
    public void L(double quantity) {
        this.quantity = quantity;
    }
    public String L0() {
        return serialNumber;
    }
    public void M(double adjustment) {
        this.adjustment = adjustment;
    }
    public String M0() {
        return memo;
    }
    public void N(String recipeCode) {
        this.recipeCode = recipeCode;
    }
    public String N0() {
        return name;
    }
    public String O() {
        return recipeCode;
    }
    public Double O0() {
        return minQuantity;
    }
    public double P() {
        return quantity;
    }
    public String Q() {
        return batchCode;
    }
    public void R(String notes) {
        this.notes = notes;
    }
    public void R0(String serialNumber) {
        this.serialNumber = serialNumber;
    }
    public String S() {
        return notes;
    }
    public void T(String name) {
        this.name = name;
    }
    public void U(String batchCode) {
        this.batchCode = batchCode;
    }
    public void V(String productType) {
        this.productType = productType;
    }
    public Double W() {
        return maxQuantity;
    }
    public double W0() {
        return received;
    }
    public Date X() {
        return receivedDate;
    }
    public double Y() {
        return adjustment;
    }
    public void Y0(double ordered) {
        this.ordered = ordered;
    }
    public String Z() {
        return tagName;
    }
    public double Z0() {
        return height;
    }
    public Date a() {
        return updatedDate;
    }
    public double a1() {
        return ordered;
    }
    public void b(String tagName) {
        this.tagName = tagName;
    }
    public void c(String id) {
        this.id = id;
    }
    public String c0() {
        return groupName;
    }
    public void c1(double received) {
        this.received = received;
    }
    public String d() {
        return id;
    }
    public void d1(Double minQuantity) {
        this.minQuantity = minQuantity;
    }
    public void e(long storageId) {
        this.storageId = storageId;
    }
    public void e0(String groupName) {
        this.groupName = groupName;
    }
    public long f() {
        return storageId;
    }
    public void f0(double totalCost) {
        this.totalCost = totalCost;
    }
    public String g() {
        return note;
    }
    public String g0() {
        return label;
    }
    public void h(String title) {
        this.title = title;
    }
    public String h0() {
        return category;
    }
    public void h1(String imageUrl) {
        this.imageUrl = imageUrl;
    }
    public String i() {
        return productName;
    }
    public void i0(String location2) {
        this.location2 = location2;
    }
    public void i1(double unitCost) {
        this.unitCost = unitCost;
    }
    public String j() {
        return description;
    }
    public void j0(double costPrice) {
        this.costPrice = costPrice;
    }
    public void k(String productName) {
        this.productName = productName;
    }
    public long k0() {
        return timestamp;
    }
    public void l(RealmList ingredients) {
        this.ingredients = ingredients;
    }
    public void l0(String category) {
        this.category = category;
    }
    public double l1() {
        return unitCost;
    }
    public void m(Double balance) {
        this.balance = balance;
    }
    public void m0(Date recipeDate) {
        this.recipeDate = recipeDate;
    }
    public void m1(double height) {
        this.height = height;
    }
    public void n(String code) {
        this.code = code;
    }
    public void n0(String label) {
        this.label = label;
    }
    public String o() {
        return productCode;
    }
    public double o0() {
        return costPrice;
    }
    public void p(String productCode) {
        this.productCode = productCode;
    }
    public String p0() {
        return productType;
    }
    public double p1() {
        return stock;
    }
    public void q(String productLabel) {
        this.productLabel = productLabel;
    }
    public void q0(long timestamp) {
        this.timestamp = timestamp;
    }
    public String q1() {
        return imageUrl;
    }
    public String r() {
        return code;
    }
    public Date r0() {
        return recipeDate;
    }
    public String s() {
        return productLabel;
    }
    public void s0(String tags) {
        this.tags = tags;
    }
    public boolean t() {
        return selected;
    }
    public Double t0() {
        return balance;
    }
    public void u(String recipeNote) {
        this.recipeNote = recipeNote;
    }
    public void u0(String location) {
        this.location = location;
    }
    public void u1(Double maxQuantity) {
        this.maxQuantity = maxQuantity;
    }
    public void v(double allocated) {
        this.allocated = allocated;
    }
    public double v0() {
        return depth;
    }
    public void v1(double stock) {
        this.stock = stock;
    }
    public double w() {
        return weight;
    }
    public String w0() {
        return vendorName;
    }
    public void x(boolean enabled) {
        this.enabled = enabled;
    }
    public void x0(String dimension) {
        this.dimension = dimension;
    }
    public void x1(String memo) {
        this.memo = memo;
    }
    public void y(double weight) {
        this.weight = weight;
    }
    public String y0() {
        return tags;
    }
    public void y1(boolean selected) {
        this.selected = selected;
    }
    public double z() {
        return width;
    }
    public void z0(String note) {
        this.note = note;
    }

    /**
     * A new line in the realm for the stock take or segment with this uid, counting the line's
     * item, batch, serial or matrix variant, with nothing counted yet.
     */
    public static StorageItem create(Realm realm, String ownerUid, model.ReceivingLine line) {
        StorageItem item = new StorageItem();
        item.c(UUID.randomUUID().toString());
        // Writing fields directly works because the item is still unmanaged; the managed copy
        // returned below carries these values.
        item.ownerUid = ownerUid;
        item.e(line.getItemId());
        item.T(line.getItemName());
        item.k(line.getItemName());
        item.p(line.getCode());
        // The matrix barcode goes into code, which getMatrixCode returns, while the line code goes
        // into productCode for getItemCode.
        item.n(line.getMatrixBarcode());
        item.R0(line.getSerialNumber());
        item.U(line.getBatchNumber());
        item.expiryDate = line.getBatchExpiry();
        item.batchOutletId = line.getBatchOutletId();
        // Stores the enum constant name, which getItemType matches case-insensitively; a missing
        // type becomes "Unfound" and therefore UNKNOWN.
        item.V(line.getItemType() == null ? "Unfound" : line.getItemType().name());
        item.l(new RealmList<>());
        // Stamps the creation time as the updated date.
        item.G(new Date());
        // Callers must keep the returned managed copy; the local item stays detached.
        return realm.copyToRealm(item);
    }

    /**
     * The segment the line was posted from; 0 for a line counted on the stock take itself.
     */
    public long getSegmentId() {
        return segmentId;
    }

    public String getUomLabel() {
        return uom;
    }

    public String getOwnerUid() {
        return ownerUid;
    }

    public String getItemName() {
        return i();
    }

    public String getItemCode() {
        return o();
    }

    public String getMatrixCode() {
        return r();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    /**
     * Same value as getBatchCode.
     */
    public String getBatchNo() {
        return getBatchCodeValue();
    }

    public Date getExpiryDate() {
        return expiryDate;
    }

    public String getBatchOutletId() {
        return batchOutletId;
    }

    /**
     * Only a null batch code means the line is untracked; any non-null code counts as tracked.
     */
    public boolean isBatchTracked() {
        return getBatchCodeValue() != null;
    }

    /**
     * The unrestricted quantity counted; null when none was.
     */
    public Double getQuantity() {
        return countedQuantity;
    }

    public void setQuantity(Double quantity) {
        this.countedQuantity = quantity;
    }

    /**
     * The restricted quantity counted; null when none was.
     */
    public Double getRestrictQuantity() {
        return restrictQuantity;
    }

    public void setRestrictQuantity(Double restrictQuantity) {
        this.restrictQuantity = restrictQuantity;
    }

    public double getOnHand() {
        return onHand;
    }

    public void setOnHand(double onHand) {
        this.onHand = onHand;
    }

    public double getRestrictOnHand() {
        return restrictOnHand;
    }

    public void setRestrictOnHand(double restrictOnHand) {
        this.restrictOnHand = restrictOnHand;
    }

    /**
     * Whether the line counts restricted stock.
     */
    public boolean isRestrictStock() {
        return restrictStock;
    }

    public void setRestrictStock(boolean restrictStock) {
        this.restrictStock = restrictStock;
    }

    /**
     * The shelves the line was counted on.
     */
    public RealmList<StorageInfo> getStorageInfos() {
        return getIngredientsValue();
    }

    /**
     * The shelf names, as rebuildTagName lists them.
     */
    public String getStorageName() {
        return getTagNameValue();
    }

    /**
     * Replaces the text only; the shelf entries stay as they are.
     */
    public void setStorageName(String storageName) {
        setTagNameValue(storageName);
    }

    public void setSavedBy(String savedBy) {
        this.savedBy = savedBy;
    }

    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }

    public void setInStoreLocation(String inStoreLocation) {
        this.inStoreLocation = inStoreLocation;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Writes category2, which is separate from the category field behind setCategoryValue.
     */
    public void setCategory(String category2) {
        this.category2 = category2;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public void setEmployeePrice(double employeePrice) {
        this.employeePrice = employeePrice;
    }

    public void setWholeSalePrice(double wholeSalePrice) {
        this.wholeSalePrice = wholeSalePrice;
    }

    public void setCustomPrice(double customPrice) {
        this.customPrice = customPrice;
    }

    public void setManufacturerSuggestedRetailPrice(double manufacturerSuggestedRetailPrice) {
        this.manufacturerSuggestedRetailPrice = manufacturerSuggestedRetailPrice;
    }

    public void setWebPrice(double webPrice) {
        this.webPrice = webPrice;
    }

    public void setWebDealerPrice(double webDealerPrice) {
        this.webDealerPrice = webDealerPrice;
    }

    public void setCustomCost(double customCost) {
        this.customCost = customCost;
    }

    public void setAverageCost(double averageCost) {
        this.averageCost = averageCost;
    }

    public void setGainLoss(double gainLoss) {
        this.gainLoss = gainLoss;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public void setUomEnterQuantity(double uomEnterQuantity) {
        this.uomEnterQuantity = uomEnterQuantity;
    }

    public void setUomQuantity(double uomQuantity) {
        this.uomQuantity = uomQuantity;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    /**
     * Writes groupName2, not the groupName field behind setGroupNameValue.
     */
    public void setGroupName(String groupName2) {
        this.groupName2 = groupName2;
    }

    public void setParsedDateTime(Date parsedDateTime) {
        this.parsedDateTime = parsedDateTime;
    }

    public void setUomFactor(double uomFactor) {
        this.uomFactor = uomFactor;
    }

    public void setTariffCode(String tariffCode) {
        this.tariffCode = tariffCode;
    }

    public void setTariffDescription(String tariffDescription) {
        this.tariffDescription = tariffDescription;
    }

    public void setDepartmentCode(String departmentCode) {
        this.departmentCode = departmentCode;
    }

    /**
     * The shelf text of a line rebuilt from the server, with a shelf entry held for each figure in
     * it, as a counted line holds them, so that counting the line further adds to those figures.
     */
    public void setShelfNo(String shelfNo) {
        // Stores the text as given before parsing it, so a figure that parseDouble rejects throws
        // only after the text is set and earlier entries are added.
        setStorageName(shelfNo);
        // A null shelfNo clears the text and adds no entries.
        for (String tag : shelfNo == null ? new String[0] : shelfNo.split(",")) {
            String[] figure = tag.split(":");
            // Only "name:figure" pieces add an entry: "A:2.5,B,C:1:2" adds A with 2.5 and skips
            // both B and the three-part C. Each new entry is primary and is appended to any
            // entries already held.
            if (figure.length == 2) {
                getIngredientsValue().add(new StorageInfo(figure[0], Double.parseDouble(figure[1]), true));
            }
        }
    }
}
