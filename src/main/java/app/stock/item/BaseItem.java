/*
 * Wraps one Realm ProductPricing row as an ItemResult and is the base of every item type here.
 * Each row read goes through getStockItem, which throws ClosedRealmException once the row's Realm
 * is closed. After that, most getters check RealmObject.isValid and return a placeholder when the
 * row was deleted instead of reading it.
 */
package app.stock.item;

import app.core.inventory.data.source.ClosedRealmException;
import app.core.inventory.stock.model.ItemInfo;
import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.ProductPricing;

import io.realm.Realm;
import io.realm.RealmObject;

public abstract class BaseItem implements ItemResult {

  private final ItemSource owner;
  private final String label;
  private final ProductPricing stockItem;
  /**
   * Null until a subclass calls setInfo; BundleItem overrides getInfo so that it ignores this
   * field.
   */
  private ItemInfo info;

  protected BaseItem(final ItemSource owner, final ProductPricing stockItem, final String label) {
    this.owner = owner;
    this.stockItem = stockItem;
    this.label = label;
  }

  /**
   * Rejects rows whose Realm is closed, since reading an object of a closed Realm fails; a deleted
   * row on an open Realm passes and is left to the isValid checks.
   */
  protected static ProductPricing requireOpen(ProductPricing realmObj) {
    if (RealmObject.getRealm(realmObj).isClosed()) {
      throw new ClosedRealmException("Realm instance was closed");
    }
    return realmObj;
  }

  @Override
  public String getLabel() {
    return label;
  }

  @Override
  public boolean isFlagged() {
    return RealmObject.isValid(getStockItem()) && getStockItem().isFlagged();
  }

  @Override
  public ItemType getStockType() {
    // A deleted row reports UNKNOWN; otherwise the type is parsed again from the row's stock type
    // name on each call.
    return !RealmObject.isValid(getStockItem()) ? ItemType.UNKNOWN : ItemResultUtil.parseStockType(getStockItem());
  }

  public ItemInfo getInfo() {
    return info;
  }

  final ItemSource getOwner() {
    return owner;
  }

  /**
   * Derived from the row through getStockItem, so it too throws once that Realm is closed.
   */
  final Realm getRealm() {
    return RealmObject.getRealm(getStockItem());
  }

  final ProductPricing getStockItem() {
    return requireOpen(stockItem);
  }

  @Override
  public String getTitle() {
    return !RealmObject.isValid(getStockItem()) ? "-ITEM DELETED-" : getStockItem().getTitle();
  }

  protected void setInfo(ItemInfo info) {
    this.info = info;
  }

  @Override
  public String getSubtitle() {
    return !RealmObject.isValid(getStockItem()) ? "-ITEM DELETED-" : getStockItem().getSubtitle();
  }

  @Override
  public String getDescription() {
    return !RealmObject.isValid(getStockItem()) ? "-ITEM DELETED-" : getStockItem().getDescription();
  }

  @Override
  public long getItemId() {
    // -1 marks a deleted row in place of its id.
    return !RealmObject.isValid(getStockItem()) ? -1L : getStockItem().getItemId();
  }

  @Override
  public String getCode() {
    return !RealmObject.isValid(getStockItem()) ? "-ITEM DELETED-" : getStockItem().getCode();
  }

  @Override
  public String getSummary() {
    return !RealmObject.isValid(getStockItem()) ? "-ITEM DELETED-" : getStockItem().getSummary();
  }

  /**
   * The item's name; a deleted row shows "-ITEM DELETED-".
   */
  @Override
  public String getDisplayName() {
    return getSubtitle();
  }

  /**
   * An item whose expiry calculation is set is counted by batch.
   */
  @Override
  public boolean isBatchTracked() {
    return RealmObject.isValid(getStockItem()) && !android.text.TextUtils.isEmpty(getStockItem().getExpiryCalculation());
  }

}
