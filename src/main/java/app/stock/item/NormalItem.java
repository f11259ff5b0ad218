/*
 * Item type for rows whose stock type is Normal, with all behaviour inherited from BaseItem.
 */
package app.stock.item;

import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.ProductPricing;

public class NormalItem extends BaseItem {

  protected NormalItem(ItemSource owner, ProductPricing stockItem, String label) {
    super(owner, stockItem, label);
  }

  /**
   * Throws IllegalStateException naming the item id for any other type; the name match ignores
   * case, so "normal" passes.
   */
  static NormalItem createNormal(ItemSource owner, ProductPricing stockItem, String label) {
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.NORMAL) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    return new NormalItem(owner, stockItem, label);
  }

}
