/*
 * Reads and writes PackageItem rows through one Realm, either passed in or obtained from
 * RealmProvider for the Settings. That instance is kept until close releases it, and Realm rejects
 * further use after that. purgeDeleted and saveAll each wrap their write in a transaction. The
 * find methods return the first match or null. The list methods return live RealmResults tied to
 * the Realm.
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

import java.util.List;

public class PackageItemDao {

  private final Realm realm;

  public PackageItemDao(Settings settings) {
    // Delegates so that both constructors share the one field assignment.
    this(RealmProvider.getRealm(settings));
  }

  public PackageItemDao(Realm realm) {
    this.realm = realm;
  }

  public void purgeDeleted() {
    realm.beginTransaction();
    RealmQuery<PackageItem> query = realm.where(PackageItem.class);
    query.equalTo("deleted", Boolean.TRUE);
    RealmResults<PackageItem> items = query.findAll();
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
   * Runs the same query as findFirstByPackageId; when a package holds several items, only one
   * comes back and no sort fixes which.
   */
  public PackageItem findByPackageId(long packageId) {
    RealmQuery<PackageItem> query = realm.where(PackageItem.class);
    query.equalTo("packageId", packageId);
    return query.findFirst();
  }

  public PackageItem findById(long id) {
    RealmQuery<PackageItem> query = realm.where(PackageItem.class);
    query.equalTo("id", id);
    return query.findFirst();
  }

  public PackageItem findFirstByPackageId(long packageId) {
    RealmQuery<PackageItem> query = realm.where(PackageItem.class);
    query.equalTo("packageId", packageId);
    return query.findFirst();
  }

  /**
   * The result is a live RealmResults typed as List; it follows later writes and becomes unusable
   * once the Realm is closed.
   */
  public List<PackageItem> listByPackageId(long packageId) {
    RealmQuery<PackageItem> query = realm.where(PackageItem.class);
    query.equalTo("packageId", packageId);
    return query.findAll();
  }

  /**
   * Finds every package entry that contains the given item, across all packages.
   */
  public List<PackageItem> listByContentItemId(long itemId) {
    RealmQuery<PackageItem> query = realm.where(PackageItem.class);
    query.equalTo("contentItemId", itemId);
    return query.findAll();
  }

  public void saveAll(RealmList<PackageItem> items) {
    realm.beginTransaction();
    realm.copyToRealmOrUpdate(items);
    realm.commitTransaction();
  }
}
