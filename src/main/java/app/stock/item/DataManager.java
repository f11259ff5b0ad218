package app.stock.item;

import android.content.Context;
import android.text.TextUtils;

import app.core.inventory.stock.model.cache.ItemSerial;
import app.core.settings.Settings;
import app.inventory.cache.BarcodeItem;
import app.inventory.cache.PackageItem;
import app.inventory.cache.ProductPricing;
import app.inventory.model.Outlet;
import com.obtevia.xilnex.module.item.internal.RealmProvider;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds items in the session's local item store. A scanned or typed code is tried in turn as a
 * barcode, an item code, a package code and a serial number; the first match becomes an item of
 * its kind through ItemResultUtil.createItem. Holds one Realm until dispose() is called.
 */
public class DataManager implements ItemSource {

  private final Realm realm;
  private Outlet outlet;
  private String filter;
  // Lookups here read the local store only, so these two are recorded and change nothing.
  private boolean syncEnabled;
  private boolean cacheEnabled;

  /**
   * Starts with the session's outlet; setOutlet changes it.
   */
  public DataManager(Settings settings) {
    this.realm = RealmProvider.getRealm(settings);
    this.outlet = settings.getOutlet();
  }

  @Override
  public void setSyncEnabled(boolean syncRequired) {
    this.syncEnabled = syncRequired;
  }

  @Override
  public void setCacheEnabled(boolean cacheRequired) {
    this.cacheEnabled = cacheRequired;
  }

  /**
   * Barcodes limited to another outlet are not found; those for every outlet always are.
   */
  @Override
  public void setOutlet(final Outlet outlet) {
    this.outlet = outlet;
  }

  @Override
  public Outlet getOutlet() {
    return outlet;
  }

  /**
   * Limits findItems to one stock type name, such as "Normal"; null lifts the limit.
   */
  @Override
  public void setFilter(String filter) {
    this.filter = filter;
  }

  /**
   * Items whose code or name contains the text, ignoring case, at most pageSize of them (no limit
   * when pageSize is 0 or less). With flagException, flagged items are left out.
   */
  @Override
  public List<ItemResult> findItems(String message, boolean flagException, int pageSize) {
    final String text = message == null ? "" : message.trim();
    final RealmQuery<ProductPricing> query = realm.where(ProductPricing.class);
    query.beginGroup();
    query.contains("code", text, Case.INSENSITIVE);
    query.or();
    query.contains("name", text, Case.INSENSITIVE);
    query.endGroup();
    if (!TextUtils.isEmpty(filter)) {
      query.equalTo("stockTypeName", filter, Case.INSENSITIVE);
    }
    if (flagException) {
      query.equalTo("flagged", false);
    }
    final List<ItemResult> items = new ArrayList<>();
    for (ProductPricing row : query.findAll()) {
      if (pageSize > 0 && items.size() >= pageSize) {
        break;
      }
      final ItemResult item = ItemResultUtil.createItem(this, row, null, null, row.getCode());
      if (item != null) {
        items.add(item);
      }
    }
    return items;
  }

  /**
   * Hands the item found for the code to the visitor method of its kind, or the code itself to
   * visitMessage when nothing is found.
   */
  @Override
  public void fetchItems(Context context, String message, ItemVisitor visitor) {
    final ItemResult item = findByCode(message);
    if (item == null) {
      visitor.visitMessage(message);
    } else {
      ItemResultUtil.dispatchItem(item, visitor);
    }
  }

  /**
   * The item with this id, labelled with its code; null when it is not stored.
   */
  public ItemResult findItem(long itemId) {
    final ProductPricing row = findRow(itemId);
    return row == null ? null : ItemResultUtil.createItem(this, row, null, null, row.getCode());
  }

  @Override
  public void dispose() {
    realm.close();
  }

  private ItemResult findByCode(String message) {
    if (message == null || TextUtils.isEmpty(message.trim())) {
      return null;
    }
    final String code = message.trim();

    final BarcodeItem barcode = findBarcode(code);
    if (barcode != null && findRow(barcode.getItemId()) != null) {
      return ItemResultUtil.createItem(this, findRow(barcode.getItemId()), null, barcode, code);
    }

    final ProductPricing row = realm.where(ProductPricing.class)
      .equalTo("code", code, Case.INSENSITIVE)
      .findFirst();
    if (row != null) {
      return ItemResultUtil.createItem(this, row, null, null, code);
    }

    // A package's own code finds the package item, not the item it contains.
    final PackageItem packageItem = realm.where(PackageItem.class)
      .equalTo("code", code, Case.INSENSITIVE)
      .equalTo("deleted", false)
      .findFirst();
    if (packageItem != null && findRow(packageItem.getPackageId()) != null) {
      return ItemResultUtil.createItem(this, findRow(packageItem.getPackageId()), null, null, code);
    }

    final ItemSerial serial = realm.where(ItemSerial.class)
      .equalTo("serialNumber", code)
      .equalTo("deleted", false)
      .findFirst();
    if (serial != null && findRow(serial.getItemId()) != null) {
      return ItemResultUtil.createItem(this, findRow(serial.getItemId()), serial, null, code);
    }
    return null;
  }

  /**
   * A barcode of the current outlet wins over one for every outlet.
   */
  private BarcodeItem findBarcode(String code) {
    BarcodeItem shared = null;
    for (BarcodeItem row : realm.where(BarcodeItem.class)
      .equalTo("barcode", code)
      .equalTo("deleted", false)
      .findAll()) {
      if (TextUtils.isEmpty(row.getOutlet())) {
        if (shared == null) {
          shared = row;
        }
      } else if (outlet != null && row.getOutlet().equalsIgnoreCase(outlet.getId())) {
        return row;
      }
    }
    return shared;
  }

  private ProductPricing findRow(long itemId) {
    return realm.where(ProductPricing.class).equalTo("id", itemId).findFirst();
  }

}
