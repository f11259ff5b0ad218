package app.inventory.cache;

import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.b2;

/**
 * Stock represents the Quantity held for an
 * Item within an Outlet
 */
public class Stock implements RealmModel, b2 {

  private long id;

  private long itemId;

  private String sku;

  private String locationCode;

  private String outletId;

  private String note;

  private double onHandQuantity;

  private double availableQuantity;

  private double restrictedQuantity;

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
   * Named isActive, not active, because StockDao queries the string "isActive".
   */
  private boolean isActive;

  private RealmList<StockLevel> levels;

  /**
   * Stays null until setParents is called with results, because both constructors set it to null.
   */
  private RealmResults<ProductPricing> parents;

  public Stock() {
    setParents(null);
  }

  /**
   * Sets parents to null first, like the no-argument constructor, then sets the id.
   */
  public Stock(long id) {
    setParents(null);
    setId(id);
  }

  public void setId(long id) {
    b(id);
  }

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
   * A null argument is replaced with an empty list, so this setter never stores null.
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
   * Returns null for a Stock whose parents were never set.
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
   * Adds this Stock's own onHandQuantity to a value taken from the levels list on its
   * onHandQuantity field. Example: own 5.0 and 3.0 from levels gives 8.0. Reads l() directly, not
   * getLevels(), so the list is not created here.
   */
  public double getTotalOnHand() {
    double stockLevelQty =
        l()
            .N("onHandQuantity")
            .doubleValue();
    return o0() + stockLevelQty;
  }

  /**
   * Same shape as getTotalOnHand, using availableQuantity from the Stock and from its levels.
   */
  public double getTotalAvailable() {
    double stockLevelQty =
        l()
            .N("availableQuantity")
            .doubleValue();
    return x0() + stockLevelQty;
  }

  /**
   * Same shape as getTotalOnHand, using restrictedQuantity from the Stock and from its levels.
   */
  public double getTotalRestricted() {
    double stockLevelQty =
        l()
            .N("restrictedQuantity")
            .doubleValue();
    return W() + stockLevelQty;
  }

  @Override
  public String toString() {
    // Comma-joined and not escaped. The note field comes from g0() and the levels list comes last.
    return a() + "," + g() + "," + k() + "," + f() + "," + p() + "," + x0()
        + "," + o0() + "," + g0() + "," + d() + "," + F() + "," + t()
        + "," + x() + "," + s() + "," + A() + "," + w() + "," + B()
        + "," + z() + "," + q() + "," + H() + "," + C() + "," + W()
        + "," + l();
  }

  @Override
  public void D(RealmList levels) {
    this.levels = levels;
  }

  /**
   * Installs an empty list when levels is null, so callers of this method always receive a
   * non-null list.
   */
  public RealmList<StockLevel> getLevels() {
    if (l() == null) {
      D(new RealmList<>());
    }
    return l();
  }

  @Override
  public void E(boolean reserved) {
    this.reserved = reserved;
  }

  @Override
  public void I(boolean taxable) {
    this.taxable = taxable;
  }

  @Override
  public void J(boolean locked) {
    this.locked = locked;
  }

  @Override
  public void G(boolean active) {
    this.isActive = active;
  }

  @Override
  public long a() {
    return id;
  }

  @Override
  public boolean A() {
    return locked;
  }

  @Override
  public boolean B() {
    return blocked;
  }

  @Override
  public boolean C() {
    return reserved;
  }

  @Override
  public boolean F() {
    return hidden;
  }

  @Override
  public boolean H() {
    return taxable;
  }

  @Override
  public double W() {
    return restrictedQuantity;
  }

  @Override
  public void b(long id) {
    this.id = id;
  }

  @Override
  public void c(boolean deleted) {
    this.deleted = deleted;
  }

  @Override
  public boolean d() {
    return deleted;
  }

  @Override
  public void e(long itemId) {
    this.itemId = itemId;
  }

  @Override
  public long f() {
    return itemId;
  }

  @Override
  public void f0(double qty) {
    this.restrictedQuantity = qty;
  }

  @Override
  public String g() {
    return sku;
  }

  @Override
  public String g0() {
    return note;
  }

  @Override
  public void h(boolean inStock) {
    this.inStock = inStock;
  }

  @Override
  public void h0(String note) {
    this.note = note;
  }

  @Override
  public void i(String sku) {
    this.sku = sku;
  }

  @Override
  public void i0(double qty) {
    this.availableQuantity = qty;
  }

  @Override
  public void j(boolean printable) {
    this.printable = printable;
  }

  @Override
  public void j0(double qty) {
    this.onHandQuantity = qty;
  }

  @Override
  public String k() {
    return locationCode;
  }

  /**
   * Returns the raw field, which may be null; getLevels() is the non-null form.
   */
  @Override
  public RealmList l() {
    return levels;
  }

  @Override
  public void m(boolean pendingSync) {
    this.pendingSync = pendingSync;
  }

  @Override
  public void n(String locationCode) {
    this.locationCode = locationCode;
  }

  @Override
  public void o(String outletId) {
    this.outletId = outletId;
  }

  @Override
  public double o0() {
    return onHandQuantity;
  }

  @Override
  public String p() {
    return outletId;
  }

  @Override
  public boolean q() {
    return inStock;
  }

  @Override
  public void r(boolean blocked) {
    this.blocked = blocked;
  }

  @Override
  public boolean s() {
    return tracked;
  }

  @Override
  public boolean t() {
    return pendingSync;
  }

  @Override
  public void u(boolean tracked) {
    this.tracked = tracked;
  }

  @Override
  public void v(boolean disabled) {
    this.disabled = disabled;
  }

  @Override
  public boolean w() {
    return printable;
  }

  @Override
  public boolean x() {
    return disabled;
  }

  @Override
  public double x0() {
    return availableQuantity;
  }

  @Override
  public void y(boolean hidden) {
    this.hidden = hidden;
  }

  @Override
  public boolean z() {
    return isActive;
  }

  public RealmResults getParents() {
    return parents;
  }

  public void setParents(RealmResults parents) {
    this.parents = parents;
  }
}
