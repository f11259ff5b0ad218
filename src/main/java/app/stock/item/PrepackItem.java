/*
 * Item type for rows whose stock type is Prepack, with all behaviour inherited from BaseItem.
 */
package app.stock.item;

import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.ProductPricing;

public class PrepackItem extends BaseItem {

  protected PrepackItem(ItemSource owner, ProductPricing stockItem, String label) {
    super(owner, stockItem, label);
  }

  /**
   * Any other stock type, including UNKNOWN from a missing name, throws IllegalStateException with
   * the item id.
   */
  static PrepackItem createPrepack(ItemSource owner, ProductPricing stockItem, String label) {
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.PREPACK) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    return new PrepackItem(owner, stockItem, label);
  }

}
