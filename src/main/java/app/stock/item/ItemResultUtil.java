/*
 * Turns a ProductPricing row into the matching ItemResult and routes results to an ItemVisitor.
 * parseStockType maps the row's stock type name to an ItemType. createItem switches on that type
 * to call the right subclass factory, and dispatchItem picks the visitor callback from the item's
 * runtime class.
 */
package app.stock.item;

import app.core.inventory.stock.model.ItemType;
import app.inventory.cache.BarcodeItem;
import app.core.inventory.stock.model.cache.ItemSerial;
import app.inventory.cache.ProductPricing;
import app.core.util.LogHelper;

@SuppressWarnings("ConstantConditions")
public class ItemResultUtil {

  static {
    LogHelper.getLogger(ItemResultUtil.class.getSimpleName());
  }

  /**
   * Returns null for a null row, for an unknown type, and when the postpack factory finds no
   * package row; serial is used only for Serial items and barcode only for Matrix items.
   */
  public static ItemResult createItem(final ItemSource owner,
                                      final ProductPricing result, final ItemSerial serial, final BarcodeItem barcode, String label) {
    if (result == null) {
      return null;
    }

    final ItemType stockType = parseStockType(result);

    // parseStockType never returns null, so the switch cannot throw on a null enum; UNKNOWN falls
    // to the default branch.
    switch (stockType) {
      case PREPACK:
        return PrepackItem.createPrepack(owner, result, label);
      case POSTPACK:
        return PostpackItem.createPostpack(owner, result, label);
      case SERIAL:
        return SerialItem.createSerial(owner, result, label, serial);
      case WEIGHTED:
        return WeightedItem.createWeighted(owner, result, label);
      case RECIPE:
        return RecipeItem.createRecipe(owner, result, label);
      case BUNDLE:
        return BundleItem.createBundle(owner, result, label);
      case MATRIX:
        // A barcode selects one variant of the matrix: a non-null barcode yields a
        // MatrixVariantItem, while a null barcode yields the parent MatrixItem.
        return barcode == null ? MatrixItem.createMatrix(owner, result, label) :
          MatrixVariantItem.createVariant(owner, result, barcode, label);
      case NORMAL:
        return NormalItem.createNormal(owner, result, label);
      default:
        return null;
    }
  }

  /**
   * The comparison ignores case but not whitespace: "WEIGHTED" gives WEIGHTED, while " Weighted"
   * or an unlisted name gives UNKNOWN.
   */
  public static ItemType parseStockType(final ProductPricing result) {
    if (result == null) {
      return ItemType.UNKNOWN;
    }

    final String stockType = result.getStockTypeName();
    if (stockType == null) {
      return ItemType.UNKNOWN;
    }

    if (stockType.equalsIgnoreCase("Normal")) {
      return ItemType.NORMAL;
    }
    else if (stockType.equalsIgnoreCase("Matrix")) {
      return ItemType.MATRIX;
    }
    else if (stockType.equalsIgnoreCase("Bundle")) {
      return ItemType.BUNDLE;
    }
    else if (stockType.equalsIgnoreCase("Postpack")) {
      return ItemType.POSTPACK;
    }
    else if (stockType.equalsIgnoreCase("Prepack")) {
      return ItemType.PREPACK;
    }
    else if (stockType.equalsIgnoreCase("Serial")) {
      return ItemType.SERIAL;
    }
    else if (stockType.equalsIgnoreCase("Weighted")) {
      return ItemType.WEIGHTED;
    }
    else if (stockType.equalsIgnoreCase("Recipe")) {
      return ItemType.RECIPE;
    }
    return ItemType.UNKNOWN;
  }

  public static void dispatchItem(ItemResult item, ItemSource.ItemVisitor visitor) {
    if (item == null) {
      throw new NullPointerException("Unable to deliver result with 'null' item");
    }

    // Classes are tested in this order and the first match decides the callback; classes not
    // listed here go to visitOther.
    if (item instanceof NormalItem) {
      visitor.visitNormal((NormalItem) item);
    }
    else if (item instanceof PrepackItem) {
      visitor.visitPrepack((PrepackItem) item);
    }
    else if (item instanceof PostpackItem) {
      visitor.visitPostpack((PostpackItem) item);
    }
    else if (item instanceof SerialItem) {
      visitor.visitSerial((SerialItem) item);
    }
    else if (item instanceof MatrixItem) {
      visitor.visitMatrix((MatrixItem) item);
    }
    else if (item instanceof MatrixVariantItem) {
      visitor.visitMatrixVariant((MatrixVariantItem) item);
    }
    else if (item instanceof BundleItem) {
      visitor.visitBundle((BundleItem) item);
    }
    else if (item instanceof WeightedItem) {
      visitor.visitWeighted((WeightedItem) item);
    }
    else if (item instanceof RecipeItem) {
      visitor.visitRecipe((RecipeItem) item);
    }
    else {
      visitor.visitOther(item);
    }
  }

}
