/*
 * Realm entity for one item held inside a package. packageId points to the package, contentItemId
 * to the item it contains, and the row also carries code, name, description, note, price, quantity
 * and a deleted flag. Most public getters and setters forward to a short-named accessor on the
 * same field. getUom, getUnitQuantity and getQuantity read their fields directly, and getUom and
 * m() both return code. toString joins the fields with commas in a fixed order.
 */
package app.inventory.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

/**
 * Entity representing a contained item in the package
 */
@RealmClass
public class PackageItem implements RealmModel {

  @PrimaryKey
  private long id;

  private long packageId;

  private long contentItemId;

  private String code;

  private String name;

  private String description;

  private String note;

  private double price;

  /** How many units of the content item one package holds. */
  private double quantity;

  /**
   * Rows with this set are removed in bulk by PackageItemDao.purgeDeleted.
   */
  private boolean deleted;

  public PackageItem() {
  }

  /**
   * The unit the package is received in, such as BOX.
   */
  public String getUom() {
    return code;
  }

  /**
   * How many units of the content item one package holds.
   */
  public double getUnitQuantity() {
    // Returns the same field as getQuantity.
    return quantity;
  }

  public long getPackageId() {
    return p();
  }

  public long getId() {
    return a();
  }

  public long getContentItemId() {
    return g();
  }

  public double getQuantity() {
    return quantity;
  }

  public double getPrice() {
    return j();
  }

  public void setPackageId(long id) {
    n(id);
  }

  public void setNote(String value) {
    o(value);
  }

  public void setName(String name) {
    k(name);
  }

  public void setPrice(double price) {
    h(price);
  }

  public void setContentItemId(long itemId) {
    l(itemId);
  }

  public void setDeleted(boolean deleted) {
    c(deleted);
  }

  public void setId(long id) {
    b(id);
  }

  public void setDescription(String description) {
    L0(description);
  }

  public void setCode(String code) {
    r(code);
  }

  public long a() {
    return id;
  }

  public String i() {
    return name;
  }

  public void h(double price) {
    this.price = price;
  }

  public void l(long itemId) {
    contentItemId = itemId;
  }

  public String m() {
    return code;
  }

  public void n(long packageId) {
    this.packageId = packageId;
  }

  public void o(String value) {
    note = value;
  }

  public long p() {
    return packageId;
  }

  public String q() {
    return note;
  }

  public void b(long id) {
    this.id = id;
  }

  public void k(String name) {
    this.name = name;
  }

  public long g() {
    return contentItemId;
  }

  public double j() {
    return price;
  }

  public void c(boolean deleted) {
    this.deleted = deleted;
  }

  public boolean d() {
    return deleted;
  }

  public void r(String code) {
    this.code = code;
  }

  public void L0(String description) {
    this.description = description;
  }

  public String S0() {
    return description;
  }

  public String getDescription() {
    return S0();
  }

  @Override
  public String toString() {
    // Order is id, contentItemId, name, packageId, note, code, price, description, deleted;
    // quantity is not included, and a null string shows as "null".
    return a() + "," + g() + "," + i()  + "," + p() + "," + q() + ","
            + m() + "," + j() + "," + S0() + "," + d();
  }
}
