/*
 * Realm entity for the quantity of one item at one outlet and location. It holds its own on-hand,
 * available and restricted figures, a list of StockLevel entries, and a set of status switches.
 * Public get, set and is methods forward to short-named accessors on the same fields. Each
 * getTotal method adds the stock's own figure to the sum of the same-named field over its levels.
 * Realm fills the parents collection from ProductPricing rows that list this stock, and StockDao
 * queries through it by name.
 */
package app.inventory.cache;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.annotations.LinkingObjects;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Stock represents the Quantity held for an
 * Item within an Outlet
 */
@RealmClass
public class Stock implements RealmModel {

  @PrimaryKey
  private long id;

  private long itemId;

  private String sku;

  private String locationCode;

  private String outletId;

  private String note;

  private double onHandQuantity;

  private double availableQuantity;

  private double restrictedQuantity;

  /**
   * Rows with this set are removed in bulk by StockDao.purgeDeleted.
   */
  private boolean deleted;

  private boolean hidden;

  private boolean pendingSync;

  private boolean disabled;

  private boolean tracked;

  private boolean locked;

  private boolean printable;

  private boolean inStock;

  private boolean taxable;

  private boolean reserved;

  private boolean blocked;

  /**
   * StockDao.listByOutlet queries this field by the name isActive, so renaming it breaks that
   * filter.
   */
  private boolean isActive;

  /**
   * Can be null on a new Stock; setLevels and getLevels replace null with an empty list, but D and
   * l pass it through unchanged.
   */
  private RealmList<StockLevel> levels;

  private double unitCost;

  /**
   * The items whose addOnRowList holds this stock. Realm fills it once the stock is stored; it is
   * null on an unmanaged Stock.
   */
  @LinkingObjects("addOnRowList")
  private final RealmResults<ProductPricing> parents = null;

  public Stock() {
  }

  /**
   * Builds an unmanaged Stock with only the primary key set.
   */
  public Stock(long id) {
    setId(id);
  }

  public void setId(long id) {
    b(id);
  }

  /**
   * Writes the isActive field through G.
   */
  public void setActive(boolean active) {
    G(active);
  }

  public void setInStock(boolean inStock) {
    h(inStock);
  }

  public void setPrintable(boolean printable) {
    j(printable);
  }

  public void setLocationCode(String code) {
    n(code);
  }

  public void setOnHandQty(double qty) {
    j0(qty);
  }

  public void setOutletId(String id) {
    o(id);
  }

  public void setItemId(long id) {
    e(id);
  }

  public void setAvailableQty(double qty) {
    i0(qty);
  }

  public void setRestrictedQty(double qty) {
    f0(qty);
  }

  public void setDeleted(boolean deleted) {
    c(deleted);
  }

  public void setTaxable(boolean taxable) {
    I(taxable);
  }

  public void setTracked(boolean tracked) {
    u(tracked);
  }

  public void setSku(String sku) {
    i(sku);
  }

  public void setHidden(boolean hidden) {
    y(hidden);
  }

  public void setLocked(boolean locked) {
    J(locked);
  }

  public void setReserved(boolean reserved) {
    E(reserved);
  }

  public void setPendingSync(boolean pendingSync) {
    m(pendingSync);
  }

  public void setDisabled(boolean disabled) {
    v(disabled);
  }

  public void setBlocked(boolean blocked) {
    r(blocked);
  }

  /**
   * A null argument becomes an empty list, so the totals, which sum over l() directly, get a list
   * to work on.
   */
  public void setLevels(RealmList<StockLevel> levels) {
    D(levels == null ? new RealmList<>() : levels);
  }

  public long getId() {
    return a();
  }

  public String getOutletId() {
    return p();
  }

  public long getItemId() {
    return f();
  }

  public String getLocationCode() {
    return k();
  }

  public String getSku() {
    return g();
  }

  /**
   * Returns null for a Stock that is not stored.
   */
  public RealmResults<ProductPricing> getParentPricings() {
    return getParents();
  }

  public boolean isInStock() {
    return q();
  }

  public boolean isPrintable() {
    return w();
  }

  public boolean isBlocked() {
    return B();
  }

  public boolean isTracked() {
    return s();
  }

  public boolean isHidden() {
    return F();
  }

  public boolean isLocked() {
    return A();
  }

  public boolean isReserved() {
    return C();
  }

  public boolean isPendingSync() {
    return t();
  }

  public boolean isDisabled() {
    return x();
  }

  public boolean isActive() {
    return z();
  }

  public boolean isDeleted() {
    return d();
  }

  public boolean isTaxable() {
    return H();
  }

  /**
   * For example, onHandQuantity 5 with levels holding 3 and 2 gives 5 + 3 + 2 = 10. The level
   * field is named by string, so renaming it in StockLevel breaks this sum.
   */
  public double getTotalOnHand() {
    double stockLevelQty =
        l()
            .sum("onHandQuantity")
            .doubleValue();
    return o0() + stockLevelQty;
  }

  /**
   * Same pattern as getTotalOnHand, using availableQuantity on both the stock and its levels.
   */
  public double getTotalAvailable() {
    double stockLevelQty =
        l()
            .sum("availableQuantity")
            .doubleValue();
    return x0() + stockLevelQty;
  }

  /**
   * Same pattern again, using restrictedQuantity.
   */
  public double getTotalRestricted() {
    double stockLevelQty =
        l()
            .sum("restrictedQuantity")
            .doubleValue();
    return W() + stockLevelQty;
  }

  @Override
  public String toString() {
    // Order is id, sku, locationCode, itemId, outletId, available, on hand, note, then deleted,
    // hidden, pendingSync, disabled, tracked, locked, printable, blocked, active, inStock,
    // taxable, reserved, then restricted and the levels list.
    return a() + "," + g() + "," + k() + "," + f() + "," + p() + "," + x0()
        + "," + o0() + "," + g0() + "," + d() + "," + F() + "," + t()
        + "," + x() + "," + s() + "," + A() + "," + w() + "," + B()
        + "," + z() + "," + q() + "," + H() + "," + C() + "," + W()
        + "," + l();
  }

  /**
   * Raw-typed setter that stores the list as given, null included.
   */
  public void D(RealmList levels) {
    this.levels = levels;
  }

  /**
   * Stores an empty list when none is set, so this call and later calls to l() return the same
   * list object.
   */
  public RealmList<StockLevel> getLevels() {
    if (l() == null) {
      D(new RealmList<>());
    }
    return l();
  }

  public void E(boolean reserved) {
    this.reserved = reserved;
  }

  public void I(boolean taxable) {
    this.taxable = taxable;
  }

  public void J(boolean locked) {
    this.locked = locked;
  }

  public void G(boolean active) {
    this.isActive = active;
  }

  public long a() {
    return id;
  }

  public boolean A() {
    return locked;
  }

  public boolean B() {
    return blocked;
  }

  public boolean C() {
    return reserved;
  }

  public boolean F() {
    return hidden;
  }

  public boolean H() {
    return taxable;
  }

  public double W() {
    return restrictedQuantity;
  }

  public void b(long id) {
    this.id = id;
  }

  public void c(boolean deleted) {
    this.deleted = deleted;
  }

  public boolean d() {
    return deleted;
  }

  public void e(long itemId) {
    this.itemId = itemId;
  }

  public long f() {
    return itemId;
  }

  public void f0(double qty) {
    this.restrictedQuantity = qty;
  }

  public String g() {
    return sku;
  }

  public String g0() {
    return note;
  }

  public void h(boolean inStock) {
    this.inStock = inStock;
  }

  public void h0(String note) {
    this.note = note;
  }

  public void i(String sku) {
    this.sku = sku;
  }

  public void i0(double qty) {
    this.availableQuantity = qty;
  }

  public void j(boolean printable) {
    this.printable = printable;
  }

  public void j0(double qty) {
    this.onHandQuantity = qty;
  }

  public String k() {
    return locationCode;
  }

  public RealmList l() {
    return levels;
  }

  public void m(boolean pendingSync) {
    this.pendingSync = pendingSync;
  }

  public void n(String locationCode) {
    this.locationCode = locationCode;
  }

  public void o(String outletId) {
    this.outletId = outletId;
  }

  public double o0() {
    return onHandQuantity;
  }

  public String p() {
    return outletId;
  }

  public boolean q() {
    return inStock;
  }

  public void r(boolean blocked) {
    this.blocked = blocked;
  }

  public boolean s() {
    return tracked;
  }

  public boolean t() {
    return pendingSync;
  }

  public void u(boolean tracked) {
    this.tracked = tracked;
  }

  public void v(boolean disabled) {
    this.disabled = disabled;
  }

  public boolean w() {
    return printable;
  }

  public boolean x() {
    return disabled;
  }

  public double x0() {
    return availableQuantity;
  }

  public void y(boolean hidden) {
    this.hidden = hidden;
  }

  public boolean z() {
    return isActive;
  }

  /**
   * Raw-typed; getParentPricings returns this same collection typed as ProductPricing.
   */
  public RealmResults getParents() {
    return parents;
  }

  /**
   * Locked stock, as during a count, may not be adjusted.
   */
  public boolean isAdjustmentAllowed() {
    // Depends only on locked; blocked, disabled, reserved and hidden have no effect here.
    return !isLocked();
  }

  public double getUnitCost() {
    return unitCost;
  }
}
