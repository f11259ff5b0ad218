/*
 * Represents one variant of a matrix item. The inherited getters read the parent matrix row, while
 * the barcode, variant code, name and matrix axes come from the paired BarcodeItem.
 */
package app.stock.item;

import app.core.inventory.stock.model.ItemType;
import app.core.inventory.stock.model.Variant;
import app.inventory.cache.BarcodeItem;
import app.inventory.cache.ProductPricing;

public class MatrixVariantItem extends BaseItem implements Variant {

  /**
   * Must not be null: the variant getters read it with no null check and without the closed-Realm
   * and deleted-row checks that the inherited getters use.
   */
  private final BarcodeItem variant;

  protected MatrixVariantItem(ItemSource owner, ProductPricing stockItem,
                              BarcodeItem variant, String label) {
    super(owner, stockItem, label);
    this.variant = variant;
  }

  static MatrixVariantItem createVariant(ItemSource owner, ProductPricing stockItem,
                                         BarcodeItem variant, String label) {
    // The parent row, not the variant, must be of Matrix type.
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.MATRIX) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    return new MatrixVariantItem(owner, stockItem, variant, label);
  }

  @Override
  public ItemType getStockType() {
    return ItemType.MATRIX;
  }

  @Override
  public String getBarcode() {
    return variant.getBarcode();
  }

  @Override
  public String getVariantCode() {
    return variant.getCode();
  }

  @Override
  public String getVariantName() {
    return variant.getName();
  }

  public String getMatrixX() {
    return variant.getMatrixX();
  }

  public String getMatrixY() {
    return variant.getMatrixY();
  }

}
