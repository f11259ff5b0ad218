/*
 * Realm entity for a category row keyed by id. It holds a parent link as a plain parentId number,
 * a rate, active and flagged switches, a sort order, and creation and update dates.
 */
package app.inventory.cache;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.util.Date;

/**
 * Only rate and parentId have public accessors; every other field is reached only through the
 * short-named accessor methods.
 */
@RealmClass
public class Category implements RealmModel {

  @PrimaryKey
  private long id;

  private String key;

  private String name;

  /**
   * A value of 0 means no parent, since CategoryDao.listWithParents keeps only rows whose parentId
   * is not 0.
   */
  private long parentId;

  private double rate;

  private boolean active;

  private boolean flagged;

  private long sortOrder;

  private Date createdAt;

  private Date updatedAt;

  public Category() {
  }

  /**
   * Reads through f(), so it always agrees with f() on the stored parentId.
   */
  public long getParentId() {
    return f();
  }

  /**
   * Reads through T(), the same rate field that S writes.
   */
  public double getRate() {
    return T();
  }

  public void S(double rate) {
    this.rate = rate;
  }

  public double T() {
    return rate;
  }

  public long a() {
    return id;
  }

  public void b(long id) {
    this.id = id;
  }

  public void c(boolean flagged) {
    this.flagged = flagged;
  }

  public boolean d() {
    return this.flagged;
  }

  public void e(long parentId) {
    this.parentId = parentId;
  }

  public long f() {
    return parentId;
  }

  public String g() {
    return name;
  }

  public void h(boolean active) {
    this.active = active;
  }

  public void i(String name) {
    this.name = name;
  }

  public long j() {
    return sortOrder;
  }

  public void l(String key) {
    this.key = key;
  }

  public void o(long order) {
    this.sortOrder = order;
  }

  public boolean q() {
    return active;
  }

  public Date r() {
    return updatedAt;
  }

  public void s(Date updatedAt) {
    this.updatedAt = updatedAt;
  }

  public Date t() {
    return createdAt;
  }

  public void u(Date createdAt) {
    this.createdAt = createdAt;
  }

  public String m() {
    return key;
  }
}
