package app.inventory.cache;

import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.x1;

import java.util.Date;

/**
 * Only rate and parentId have public accessors; every other field is reached only through the x1
 * interface methods.
 */
public class Category implements RealmModel, x1 {

  private long id;

  private String key;

  private String name;

  private long parentId;

  private double rate;

  private boolean active;

  private boolean flagged;

  private long sortOrder;

  private Date createdAt;

  private Date updatedAt;

  public Category() {
    // initParents ignores its argument, so this call leaves every field at its default.
    initParents(null);
  }

  public long getParentId() {
    return f();
  }

  public double getRate() {
    return T();
  }

  @Override
  public void S(double rate) {
    this.rate = rate;
  }

  @Override
  public double T() {
    return rate;
  }

  public void initParents(RealmResults parents) {
  }

  @Override
  public long a() {
    return id;
  }

  @Override
  public void b(long id) {
    this.id = id;
  }

  /**
   * c and d store the flagged field here, not a deleted flag as on the other entities.
   */
  @Override
  public void c(boolean flagged) {
    this.flagged = flagged;
  }

  @Override
  public boolean d() {
    return this.flagged;
  }

  @Override
  public void e(long parentId) {
    this.parentId = parentId;
  }

  @Override
  public long f() {
    return parentId;
  }

  @Override
  public String g() {
    return name;
  }

  /**
   * The active state is written by h and read by q.
   */
  @Override
  public void h(boolean active) {
    this.active = active;
  }

  @Override
  public void i(String name) {
    this.name = name;
  }

  @Override
  public long j() {
    return sortOrder;
  }

  @Override
  public void l(String key) {
    this.key = key;
  }

  @Override
  public void o(long order) {
    this.sortOrder = order;
  }

  @Override
  public boolean q() {
    return active;
  }

  @Override
  public Date r() {
    return updatedAt;
  }

  @Override
  public void s(Date updatedAt) {
    this.updatedAt = updatedAt;
  }

  @Override
  public Date t() {
    return createdAt;
  }

  @Override
  public void u(Date createdAt) {
    this.createdAt = createdAt;
  }

  @Override
  public String m() {
    return key;
  }
}
