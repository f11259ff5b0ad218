package app.stock.item;

import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.ProductPricing;

/**
 * Recipe stock item with no extra data beyond BaseItem.
 */
public class RecipeItem extends BaseItem {

  protected RecipeItem(ItemSource owner, ProductPricing stockItem, String label) {
    super(owner, stockItem, label);
  }

  /**
   * Throws IllegalStateException unless the row's stock type is RECIPE.
   */
  static RecipeItem createRecipe(ItemSource owner, ProductPricing stockItem, String label) {
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.RECIPE) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    return new RecipeItem(owner, stockItem, label);
  }

}
