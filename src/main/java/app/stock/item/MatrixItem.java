package app.stock.item;

import app.inventory.model.Outlet;
import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.BarcodeItem;
import app.inventory.cache.ProductPricing;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Matrix parent item. Its variants are BarcodeItem rows that share its itemId.
 */
public class MatrixItem extends BaseItem {

  protected MatrixItem(ItemSource owner, ProductPricing stockItem, String label) {
    super(owner, stockItem, label);
  }

  /**
   * With a null outlet, variants from every outlet are returned; else the outlet's own and those
   * for every outlet (an empty or null outlet), as barcode look-ups take them. Each variant wraps
   * this parent's row, and its label is null.
   */
  private List<MatrixVariantItem> queryVariants(final Outlet outlet) {
    final List<MatrixVariantItem> candidates = new ArrayList<>();
    final RealmQuery<BarcodeItem> query = getRealm().where(BarcodeItem.class);
    query.equalTo("itemId", this.getItemId());
    if (outlet != null) {
      query.beginGroup();
      query.equalTo("outlet", outlet.getId());
      query.or();
      query.equalTo("outlet", "");
      query.or();
      query.isNull("outlet");
      query.endGroup();
    }
    for (final BarcodeItem variant : query.findAll()) {
      candidates.add(MatrixVariantItem.createVariant(getOwner(), getStockItem(), variant, null));
    }
    return candidates;
  }

  public static MatrixItem createMatrix(ItemSource owner, ProductPricing stockItem, String label) {
    if (ItemResultUtil.parseStockType(stockItem) != ItemType.MATRIX) {
      throw new IllegalStateException(String.format("Cannot create instance '%s' due to its stockType",
        stockItem.getItemId()));
    }
    return new MatrixItem(owner, stockItem, label);
  }

  /**
   * Stays MATRIX even after the row is deleted, unlike the base getter.
   */
  @Override
  public ItemType getStockType() {
    return ItemType.MATRIX;
  }

  /**
   * Runs a new query on each call, so the list reflects the current data and the current outlet of
   * the owner.
   */
  public List<MatrixVariantItem> getVariants() {
    return queryVariants(getOwner().getOutlet());
  }

}
