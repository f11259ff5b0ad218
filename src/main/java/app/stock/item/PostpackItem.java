/*
 * Item type for Postpack rows, built only when a matching package row exists.
 */
package app.stock.item;

import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.PackageItem;
import app.inventory.cache.ProductPricing;

import io.realm.RealmObject;
import io.realm.RealmQuery;

public class PostpackItem extends BaseItem {

  protected PostpackItem(ItemSource owner, ProductPricing stockItem,
                         PackageItem postpackInfo, String label) {
    super(owner, stockItem, label);
  }

  static PostpackItem createPostpack(ItemSource owner, ProductPricing stockItem, String label) {
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.POSTPACK) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    // Looks up the first PackageItem whose packageId equals the item id, in the row's own Realm.
    // With none found, the factory returns null instead of an item, and createItem passes that
    // null on.
    RealmQuery<PackageItem> query = RealmObject.getRealm(stockItem).where(PackageItem.class);
    query.equalTo("packageId", stockItem.getItemId());
    final PackageItem postpackInfo = query.findFirst();
    if (postpackInfo == null) {
      return null;
    }
    return new PostpackItem(owner, stockItem, postpackInfo, label);
  }

}
