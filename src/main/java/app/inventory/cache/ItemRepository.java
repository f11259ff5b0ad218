package app.inventory.cache;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import io.realm.Realm;

/**
 * Reads item master records. Holds one Realm from RealmProvider for its whole life; call close()
 * when finished with it.
 */
public class ItemRepository {

  private final Realm realm;

  public ItemRepository(Settings settings) {
    this.realm = RealmProvider.getRealm(settings);
  }

  /**
   * Returns null when the item is not stored locally.
   */
  public ProductPricing findPricing(long itemId) {
    return realm.where(ProductPricing.class).equalTo("id", itemId).findFirst();
  }

  public void close() {
    realm.close();
  }
}
