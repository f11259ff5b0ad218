package app.stock.item;

import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.ProductPricing;

/**
 * Weighted stock item with no extra data beyond BaseItem.
 */
public class WeightedItem extends BaseItem {

  protected WeightedItem(ItemSource owner, ProductPricing stockItem, String label) {
    super(owner, stockItem, label);
  }

  /**
   * Throws IllegalStateException unless the row's stock type is WEIGHTED.
   */
  static WeightedItem createWeighted(ItemSource owner, ProductPricing stockItem, String label) {
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.WEIGHTED) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    return new WeightedItem(owner, stockItem, label);
  }

}
