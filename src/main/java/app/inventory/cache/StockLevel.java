package app.inventory.cache;

import io.realm.RealmModel;
import io.realm.z1;

import java.util.Date;

/**
 * Represents a quantity level entry for a Stock Item
 */
public class StockLevel implements RealmModel, z1 {

  private long id;

  private long stockId;

  private double availableQuantity;

  private double onHandQuantity;

  private double restrictedQuantity;

  private Date lastCheckedAt;

  private boolean alertEnabled;

  public StockLevel() {
  }

  @Override
  public long a() {
    return id;
  }

  @Override
  public long A0() {
    return stockId;
  }

  @Override
  public Date B0() {
    return lastCheckedAt;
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
  public void c(boolean alertEnabled) {
    this.alertEnabled = alertEnabled;
  }

  @Override
  public boolean d() {
    return alertEnabled;
  }

  @Override
  public void f0(double level) {
    this.restrictedQuantity = level;
  }

  @Override
  public void i0(double level) {
    this.availableQuantity = level;
  }

  @Override
  public void j0(double level) {
    this.onHandQuantity = level;
  }

  @Override
  public double o0() {
    return onHandQuantity;
  }

  @Override
  public double x0() {
    return availableQuantity;
  }

  @Override
  public void y0(Date lastCheckedAt) {
    this.lastCheckedAt = lastCheckedAt;
  }

  @Override
  public void z0(long stockId) {
    this.stockId = stockId;
  }


  @Override
  public String toString() {
    // Order: id, available, onHand, stockId, restricted, onHand, lastCheckedAt, alertEnabled.
    return a() + "," + x0() + "," + o0() + "," +
        A0() + "," + W() + "," + o0() + "," +
        B0() + "," + d();
  }
}
