/*
 * Stores and looks up BarcodeItem rows through one Realm, which it gets from RealmProvider for the
 * given Settings and keeps for the object's whole life. Every method uses that same instance, so
 * close should be the last call. purgeDeleted and saveAll each run their write inside their own
 * transaction. The two lookups read without one and return the first match, or null when nothing
 * matches.
 */
package app.inventory.cache;

import android.util.Log;

import app.core.settings.Settings;
import app.core.util.LogHelper;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class BarcodeRepository {

  private final Realm realm;

  public BarcodeRepository(Settings settings) {
    this.realm = RealmProvider.getRealm(settings);
  }

  /**
   * The query runs inside the transaction, so the rows found are the ones deleted by the same
   * write.
   */
  public void purgeDeleted() {
    realm.beginTransaction();
    RealmQuery<BarcodeItem> query = realm.where(BarcodeItem.class);
    query.equalTo("deleted", Boolean.TRUE);
    RealmResults<BarcodeItem> items = query.findAll();
    // The count is taken before items.deleteAllFromRealm() runs, so it covers every row whose deleted field is TRUE
    // at that moment.
    Log.d(LogHelper.tag("cleanup"), items.size() + " item(s) deleted");
    items.deleteAllFromRealm();
    realm.commitTransaction();
  }

  public void close() {
    if (realm != null) {
      realm.close();
    }
  }

  /**
   * Matches the barcode exactly across all outlets; when several rows share it, no sort here
   * decides which one findFirst returns.
   */
  public BarcodeItem findByBarcode(String barcode) {
    RealmQuery<BarcodeItem> query = realm.where(BarcodeItem.class);
    query.equalTo("barcode", barcode);
    return query.findFirst();
  }

  public BarcodeItem findByBarcodeAndOutlet(String barcode, String outletId) {
    RealmQuery<BarcodeItem> query = realm.where(BarcodeItem.class);
    query.equalTo("barcode", barcode);
    query.equalTo("outlet", outletId);
    return query.findFirst();
  }

  /**
   * copyToRealmOrUpdate overwrites rows whose primary key already exists, so saving the same list
   * twice adds no duplicates.
   */
  public void saveAll(RealmList<BarcodeItem> barcodes) {
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(barcodes);
    realm.commitTransaction();
  }
}
