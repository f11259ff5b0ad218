package app.inventory.cache;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

public class CategoryDao {
  private final Realm realm;

  public CategoryDao(Realm realm) {
    this.realm = realm;
  }

  /**
   * Passes the field name "parents" to the query over Category.
   */
  public List<Category> listWithParents() {
    RealmQuery<Category> query = realm.where(Category.class);
    query.isNotEmpty("parents");
    return query.findAll();
  }
}
