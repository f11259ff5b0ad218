package app.storage.model;

import com.app.inventory.core.domain.Batch;
import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import com.app.inventory.core.domain.Product;
import com.app.inventory.core.domain.ReceivingLineSource;
import com.app.inventory.core.domain.Recipe;
import com.app.inventory.core.domain.Storage;
import com.app.inventory.core.domain.Storage2;
import com.app.util.CsvJoiner;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.h0;
import io.realm.internal.RealmObjectProxy;
import io.realm.l3;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Stored item built from a Storage2 source and its ingredients. Every read and write of the fields
 * goes through the short-named accessors at the bottom of the class, including those in the
 * constructors. On a managed object, Realm's proxy subclass serves these accessors, so code that
 * touches the fields directly would bypass the stored values.
 */
public class StorageItem implements RealmModel, ReceivingLineSource, l3 {

    private double ordered;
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
    private Double maxQuantity;
    private Double minQuantity;
    private double totalCost;
    private String matrixName;
    private String location2;
    private String dimension;
    // Comma-separated storage names, each optionally followed by ":quantity".
    private String tagName;
    private RealmList<StorageInfo> ingredients;
    private boolean enabled;
    private String id;
    private Date updatedDate;
    private String name;
    private long timestamp;
    private String serialNumber;
    private String category;
    private String imageUrl;
    private long storageId;
    private String productName;
    private String memo;
    private String location;
    private String tags;
    private String groupName;
    private String title;
    private String description;
    private double costPrice;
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

    /**
     * Gives each new item a random UUID id and an empty ingredient list, so addIngredient and
     * rebuildTagName can iterate at once.
     */
    public StorageItem(long timestamp) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).A2();
        }
        q0(timestamp);
        c(UUID.randomUUID().toString());
        l(new RealmList<>());
    }

    public static StorageItem create(Realm realm, String itemName, Storage2 storage) {
        // The no-argument constructor is used, so the timestamp is never set here and stays 0.
        StorageItem item=new StorageItem();
        item.c(UUID.randomUUID().toString());
        item.T(itemName);
        // Every change after this line is made on the object returned here, not on item.
        StorageItem item2 = realm.K(item);
        item2.applyItem(storage);
        item2.applyBatch(storage);
        item2.applyProduct(storage);
        item2.applyRecipe(storage);
        // Stores the type as text for getItemType to read back. NORMAL round-trips as "Normal";
        // any other type, including UNKNOWN, is stored as "Unfound", which getItemType reads as
        // UNKNOWN.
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
        // Replaces the ingredient list with an empty one, so a created item starts with no
        // ingredients.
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
        // Builds the working list from tagName. A null or empty tagName gives an empty list,
        // because "".split(",") would return one blank entry. Example: "A:2,B" becomes ["A:2",
        // "B"]. A storage name containing ',' or ':' would be split apart here.
        List<String> tags = new ArrayList<>();
        if (getTagNameValue() != null && getTagNameValue().length() > 0) {
            tags = new ArrayList<>(Arrays.asList(getTagNameValue().split(",")));
        }
        if (tags.size() > 0) {
            for (int i = 0; i < tags.size(); i++) {
                // Quantities are recomputed only when namesOnly is false; with namesOnly set,
                // existing entries are kept exactly as written.
                if (!namesOnly) {
                    RealmQuery<StorageInfo> q2 = getIngredientsValue().where();
                    // The lookup uses only the part before ':' and is passed Case.SENSITIVE, while
                    // addIngredient matches names ignoring case.
                    q2.q("storageName", tags.get(i).split(":")[0], Case.SENSITIVE);
                    RealmResults<StorageInfo> stgs = q2.x();
                    if (stgs != null) {
                        Double itemInItemQuantity = null;
                        for (StorageInfo itis : stgs) {
                            if (itemInItemQuantity == null) {
                                itemInItemQuantity = itis.getQuantity();
                            } else {
                                itemInItemQuantity += itis.getQuantity();
                            }
                        }
                        // Only entries that already carry ":quantity" get the new sum; bare names
                        // stay bare. Example: tagName "A:2,B" with ingredients A 1.5, A 2 and B 4
                        // gives "A:3.5" and "B".
                        if (tags.get(i).contains(":")) {
                            tags.set(i, tags.get(i).split(":")[0] + ":" + itemInItemQuantity);
                        } else {
                            tags.set(i, tags.get(i));
                        }
                    }
                }
            }

        }
        // Appends each ingredient whose name is not yet listed, in ingredient order. Because tags
        // grows inside this loop, a later ingredient with the same name matches the entry just
        // added, so each name is appended at most once.
        for (StorageInfo itemInItem : (RealmList<StorageInfo>) F()) {
            boolean match = false;
            for (String tag : tags) {
                if (!namesOnly) {
                    if (tag.split(":")[0].equals(itemInItem.getStorageName())) {
                        match = true;
                        break;
                    }
                } else {
                    if (tag.equals(itemInItem.getStorageName())) {
                        match = true;
                        break;
                    }
                }
            }
            if (!match) {
                if (!namesOnly) {
                    // A double concatenated into a string keeps its decimal form. Continuing the
                    // example with an extra ingredient C of quantity 1, the result is
                    // "A:3.5,B,C:1.0".
                    tags.add(itemInItem.getStorageName() + ":" + itemInItem.getQuantity());
                } else {
                    tags.add(itemInItem.getStorageName());
                }
            }
        }
        // Overwrites tagName with the rebuilt list joined by ",".
        CsvJoiner csvBuilder = new CsvJoiner(",");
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
     * A null recipe clears the recipe code, date and note together, so no stale recipe data
     * remains.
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

    @Override
    public Date getRecipeDate() {
        return r0();
    }

    public void setRecipeCodeValue(String value) {
        N(value);
    }

    @Override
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

    @Override
    public boolean hasRecipeDetails() {
        // Needs both the recipe code and the recipe date; the recipe note is not checked.
        return O() != null && r0() != null;
    }

    public void setStockValue(double stock) {
        v1(stock);
    }

    @Override
    public ItemType getItemType() {
        // Matching ignores case, and "Batch" also maps to NORMAL, although create never writes
        // "Batch". Example: "serial" gives SERIAL, and "Unfound" gives UNKNOWN.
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

    @Override
    public String getRecipeCode() {
        return O();
    }

    public void setReceivedDateValue(final Date joinDate) {
        J(joinDate);
    }

    public void setDimensionValue(String value) {
        x0(value);
    }

    @Override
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

    public void deleteFromRealm() {
        h0.a(this);
    }

    public void setImageUrlValue(String imageUrlValue) {
        h1(imageUrlValue);
    }

    public double getRemainder() {
        // A null balance gives 0 whatever the cost price is. Example: balance 10.5 and cost price
        // 4 give 6.5.
        if(t0()!=null) {
            return t0() - o0();
        }else{
            return 0.0;
        }
    }

    @Override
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

    @Override
    public String getProductName() {
        return i();
    }

    /**
     * The item id is stored in storageId, which getItemId returns.
     */
    public void applyItem(Item item) {
        this.e(item.getItemId());
        this.k(item.getProductName());
        this.s0(item.getTags());
        this.u0(item.getLocation());
    }

    /**
     * Returns the tags field, which is separate from tagName, the list kept by rebuildTagName.
     */
    @Override
    public String getTags() {
        return y0();
    }

    public void setReceivedValue(double receivedValue) {
        c1(receivedValue);
    }

    @Override
    public String getTitle() {
        return I();
    }

    /**
     * A null product clears the product code, code and label together.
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

    @Override
    public long getItemId() {
        return f();
    }

    public void setCodeValue(String value) {
        n(value);
    }

    public void setProductLabelValue(String value) {
        q(value);
    }

    @Override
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

    @Override
    public String getProductLabel() {
        return s();
    }

    public void setBalanceValue(Double value) {
        m(value);
    }

    @Override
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

    @Override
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
     * A null batch clears the batch code and source name together.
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
     * Writes tagName as given; the next rebuildTagName replaces it with the rebuilt list.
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

    public double getNetAmount() {
        // A null maximum or minimum counts as 0, so the result can be negative. Example: no
        // maximum and a minimum of 3 give -3.
        double max = W()==null?0.0:W().doubleValue();
        double min = O0()!=null?O0().doubleValue():0.0;
        return max-min;
    }

    /**
     * Adds the quantity to the ingredient with the same storage name and primary flag,
     * or replaces it when override is set. A new ingredient also rebuilds the tag name list.
     */
    public void addIngredient(Storage item, double itemQuantity, boolean override, boolean primary, boolean namesOnly) {
        // An empty list skips the search and goes straight to adding a new entry.
        if(getIngredientsValue().size()>0) {
            StorageInfo itemInItem = null;
            for (StorageInfo item2 : getIngredientsValue()) {
                // A match needs the same storage name, ignoring case, and the same primary flag,
                // so one storage can appear twice: once primary and once not. A null name on
                // either side never matches, because equalsIgnoreCase(null) is false, so that
                // ingredient is always appended.
                if (item2.getStorageName() != null
                        && item2.getStorageName().equalsIgnoreCase(item.getStorageName())
                        && item2.isPrimary()==primary
                ) {
                    itemInItem = item2;
                    break;
                }
            }
            if(itemInItem!=null){
                if(!override){
                    itemInItem.setQuantity(itemInItem.getQuantity()+itemQuantity);
                }else{
                    itemInItem.setQuantity(itemQuantity);
                }
                // Updating an existing entry does not rebuild tagName, so quantities in tagName
                // can lag until the next rebuild.
                return;
            }
        }
        getIngredientsValue().add(new StorageInfo(item,itemQuantity,primary));
        // Only a newly added ingredient triggers the rebuild.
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
     * This constructor leaves ingredients null. An item made this way needs a list set with l
     * before addIngredient or rebuildTagName is called.
     */
    public StorageItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).A2();
        }
    }

    @Override
    public double A() {
        return reserved;
    }

    @Override
    public String A0() {
        return location;
    }

    @Override
    public void B(double width) {
        this.width = width;
    }

    @Override
    public void B0(String matrixName) {
        this.matrixName = matrixName;
    }

    @Override
    public void C(double reserved) {
        this.reserved = reserved;
    }

    @Override
    public String C0() {
        return sourceName;
    }

    @Override
    public double D() {
        return allocated;
    }

    @Override
    public double D0() {
        return totalCost;
    }

    @Override
    public String E() {
        return recipeNote;
    }

    @Override
    public RealmList F() {
        return ingredients;
    }

    @Override
    public void F0(String sourceName) {
        this.sourceName = sourceName;
    }

    @Override
    public void G(Date updatedDate) {
        this.updatedDate = updatedDate;
    }

    @Override
    public void G0(double depth) {
        this.depth = depth;
    }

    @Override
    public boolean H() {
        return enabled;
    }

    @Override
    public void H0(String vendorName) {
        this.vendorName = vendorName;
    }

    @Override
    public String I() {
        return title;
    }

    @Override
    public String I0() {
        return dimension;
    }

    @Override
    public void J(Date receivedDate) {
        this.receivedDate = receivedDate;
    }

    @Override
    public String J0() {
        return location2;
    }

    @Override
    public void K(String description) {
        this.description = description;
    }

    @Override
    public String K0() {
        return matrixName;
    }

    @Override
    public void L(double quantity) {
        this.quantity = quantity;
    }

    @Override
    public String L0() {
        return serialNumber;
    }

    @Override
    public void M(double adjustment) {
        this.adjustment = adjustment;
    }

    @Override
    public String M0() {
        return memo;
    }

    @Override
    public void N(String recipeCode) {
        this.recipeCode = recipeCode;
    }

    @Override
    public String N0() {
        return name;
    }

    @Override
    public String O() {
        return recipeCode;
    }

    @Override
    public Double O0() {
        return minQuantity;
    }

    @Override
    public double P() {
        return quantity;
    }

    @Override
    public String Q() {
        return batchCode;
    }

    @Override
    public void R(String notes) {
        this.notes = notes;
    }

    @Override
    public void R0(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String S() {
        return notes;
    }

    @Override
    public void T(String name) {
        this.name = name;
    }

    @Override
    public void U(String batchCode) {
        this.batchCode = batchCode;
    }

    @Override
    public void V(String productType) {
        this.productType = productType;
    }

    @Override
    public Double W() {
        return maxQuantity;
    }

    @Override
    public double W0() {
        return received;
    }

    @Override
    public Date X() {
        return receivedDate;
    }

    @Override
    public double Y() {
        return adjustment;
    }

    @Override
    public void Y0(double ordered) {
        this.ordered = ordered;
    }

    @Override
    public String Z() {
        return tagName;
    }

    @Override
    public double Z0() {
        return height;
    }

    @Override
    public Date a() {
        return updatedDate;
    }

    @Override
    public double a1() {
        return ordered;
    }

    @Override
    public void b(String tagName) {
        this.tagName = tagName;
    }

    @Override
    public void c(String id) {
        this.id = id;
    }

    @Override
    public String c0() {
        return groupName;
    }

    @Override
    public void c1(double received) {
        this.received = received;
    }

    @Override
    public String d() {
        return id;
    }

    @Override
    public void d1(Double minQuantity) {
        this.minQuantity = minQuantity;
    }

    @Override
    public void e(long storageId) {
        this.storageId = storageId;
    }

    @Override
    public void e0(String groupName) {
        this.groupName = groupName;
    }

    @Override
    public long f() {
        return storageId;
    }

    @Override
    public void f0(double totalCost) {
        this.totalCost = totalCost;
    }

    @Override
    public String g() {
        return note;
    }

    @Override
    public String g0() {
        return label;
    }

    @Override
    public void h(String title) {
        this.title = title;
    }

    @Override
    public String h0() {
        return category;
    }

    @Override
    public void h1(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String i() {
        return productName;
    }

    @Override
    public void i0(String location2) {
        this.location2 = location2;
    }

    @Override
    public void i1(double unitCost) {
        this.unitCost = unitCost;
    }

    @Override
    public String j() {
        return description;
    }

    @Override
    public void j0(double costPrice) {
        this.costPrice = costPrice;
    }

    @Override
    public void k(String productName) {
        this.productName = productName;
    }

    @Override
    public long k0() {
        return timestamp;
    }

    @Override
    public void l(RealmList ingredients) {
        this.ingredients = ingredients;
    }

    @Override
    public void l0(String category) {
        this.category = category;
    }

    @Override
    public double l1() {
        return unitCost;
    }

    @Override
    public void m(Double balance) {
        this.balance = balance;
    }

    @Override
    public void m0(Date recipeDate) {
        this.recipeDate = recipeDate;
    }

    @Override
    public void m1(double height) {
        this.height = height;
    }

    @Override
    public void n(String code) {
        this.code = code;
    }

    @Override
    public void n0(String label) {
        this.label = label;
    }

    @Override
    public String o() {
        return productCode;
    }

    @Override
    public double o0() {
        return costPrice;
    }

    @Override
    public void p(String productCode) {
        this.productCode = productCode;
    }

    @Override
    public String p0() {
        return productType;
    }

    @Override
    public double p1() {
        return stock;
    }

    @Override
    public void q(String productLabel) {
        this.productLabel = productLabel;
    }

    @Override
    public void q0(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String q1() {
        return imageUrl;
    }

    @Override
    public String r() {
        return code;
    }

    @Override
    public Date r0() {
        return recipeDate;
    }

    @Override
    public String s() {
        return productLabel;
    }

    @Override
    public void s0(String tags) {
        this.tags = tags;
    }

    @Override
    public boolean t() {
        return selected;
    }

    @Override
    public Double t0() {
        return balance;
    }

    @Override
    public void u(String recipeNote) {
        this.recipeNote = recipeNote;
    }

    @Override
    public void u0(String location) {
        this.location = location;
    }

    @Override
    public void u1(Double maxQuantity) {
        this.maxQuantity = maxQuantity;
    }

    @Override
    public void v(double allocated) {
        this.allocated = allocated;
    }

    @Override
    public double v0() {
        return depth;
    }

    @Override
    public void v1(double stock) {
        this.stock = stock;
    }

    @Override
    public double w() {
        return weight;
    }

    @Override
    public String w0() {
        return vendorName;
    }

    @Override
    public void x(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void x0(String dimension) {
        this.dimension = dimension;
    }

    @Override
    public void x1(String memo) {
        this.memo = memo;
    }

    @Override
    public void y(double weight) {
        this.weight = weight;
    }

    @Override
    public String y0() {
        return tags;
    }

    @Override
    public void y1(boolean selected) {
        this.selected = selected;
    }

    @Override
    public double z() {
        return width;
    }

    @Override
    public void z0(String note) {
        this.note = note;
    }
}
