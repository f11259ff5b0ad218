/*
 * Item type for rows whose stock type is Bundle, built only through createBundle, which rejects
 * other types.
 */
package app.stock.item;

import app.core.inventory.stock.model.ItemInfo;
import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.ProductPricing;

public class BundleItem extends BaseItem {

  protected BundleItem(ItemSource owner, ProductPricing stockItem, String label) {
    super(owner, stockItem, label);
  }

  static BundleItem createBundle(ItemSource owner, ProductPricing stockItem, String label) {
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.BUNDLE) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    return new BundleItem(owner, stockItem, label);
  }

  @Override
  public boolean isFlagged() {
    // Bundles are never flagged and carry no info, whatever the row or setInfo hold.
    return false;
  }

  @Override
  public ItemInfo getInfo() {
    return null;
  }
}
