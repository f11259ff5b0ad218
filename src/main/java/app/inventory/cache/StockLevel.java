/*
 * Realm entity for one quantity entry under a Stock. It holds available, on-hand and restricted
 * amounts, the owning stockId, a last-checked date and an alert switch. All access goes through
 * short-named accessors.
 */
package app.inventory.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

/**
 * Represents a quantity level entry for a Stock Item
 */
@RealmClass
public class StockLevel implements RealmModel {

  @PrimaryKey
  private long id;

  private long stockId;

  /**
   * Stock's getTotal methods sum these three quantity fields by their names, so renaming any of
   * them breaks those totals.
   */
  private double availableQuantity;

  private double onHandQuantity;

  private double restrictedQuantity;

  private Date lastCheckedAt;

  private boolean alertEnabled;

  public StockLevel() {
  }

  public long a() {
    return id;
  }

  public long A0() {
    return stockId;
  }

  public Date B0() {
    return lastCheckedAt;
  }

  public double W() {
    return restrictedQuantity;
  }

  public void b(long id) {
    this.id = id;
  }

  public void c(boolean alertEnabled) {
    this.alertEnabled = alertEnabled;
  }

  public boolean d() {
    return alertEnabled;
  }

  public void f0(double level) {
    this.restrictedQuantity = level;
  }

  public void i0(double level) {
    this.availableQuantity = level;
  }

  public void j0(double level) {
    this.onHandQuantity = level;
  }

  public double o0() {
    return onHandQuantity;
  }

  public double x0() {
    return availableQuantity;
  }

  public void y0(Date lastCheckedAt) {
    this.lastCheckedAt = lastCheckedAt;
  }

  public void z0(long stockId) {
    this.stockId = stockId;
  }


  @Override
  public String toString() {
    // Order is id, available, on hand, stockId, restricted, on hand, lastCheckedAt, alertEnabled;
    // a null date shows as "null".
    return a() + "," + x0() + "," + o0() + "," +
        A0() + "," + W() + "," + o0() + "," +
        B0() + "," + d();
  }
}
