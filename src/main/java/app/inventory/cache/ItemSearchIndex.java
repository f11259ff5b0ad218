package app.inventory.cache;

import android.text.TextUtils;

import app.core.settings.Settings;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import io.realm.Case;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds catalogue items whose code or name holds a text, ignoring case. Holds one Realm until
 * close().
 */
public class ItemSearchIndex {
  private final Realm realm;

  public ItemSearchIndex(Settings settings) {
    this.realm = RealmProvider.getRealm(settings);
  }

  /**
   * No hits for an empty or null text.
   */
  public List<SearchHit> search(String text) {
    List<SearchHit> hits = new ArrayList<>();
    if (TextUtils.isEmpty(text)) {
      return hits;
    }
    for (ProductPricing item : realm.where(ProductPricing.class).contains("code", text, Case.INSENSITIVE)
        .or().contains("name", text, Case.INSENSITIVE).findAll()) {
      hits.add(new SearchHit(item.getId()));
    }
    return hits;
  }

  public void close() {
    realm.close();
  }
}
