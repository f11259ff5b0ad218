/*
 * Contract for a source of stock items. Callers set sync, cache, outlet and filter, then either
 * take a list from findItems or pass an ItemVisitor to fetchItems.
 */
package app.stock.item;

import android.content.Context;

import app.inventory.model.Outlet;
import app.core.inventory.data.source.DataSource;

import java.util.List;

public interface ItemSource extends DataSource {

  void setSyncEnabled(boolean syncRequired);

  void setCacheEnabled(boolean cacheRequired);

  void setOutlet(final Outlet outlet);

  Outlet getOutlet();

  void setFilter(String filter);

  List<ItemResult> findItems(String message, boolean flagException, int pageSize);

  void fetchItems(Context context, String message, ItemVisitor visitor);

  /**
   * Subclasses must handle each listed type plus visitOther. Weighted and recipe items default to
   * visitOther unless overridden, so a visitor written without those callbacks still receives such
   * items through dispatchItem.
   */
  abstract class ItemVisitor {

    public abstract void visitMessage(final String message);

    public abstract void visitNormal(final NormalItem normalItem);

    public abstract void visitPrepack(final PrepackItem prepackItem);

    public abstract void visitPostpack(final PostpackItem postpackItem);

    public abstract void visitSerial(final SerialItem serialItem);

    public abstract void visitMatrix(final MatrixItem matrixItem);

    public abstract void visitMatrixVariant(final MatrixVariantItem matrixVariantItem);

    public abstract void visitBundle(final BundleItem bundleTypeItem);

    public void visitWeighted(final WeightedItem weightedItem) {
      visitOther(weightedItem);
    }

    public void visitRecipe(final RecipeItem recipeItem) {
      visitOther(recipeItem);
    }

    public abstract void visitOther(final ItemResult result);

  }

}
