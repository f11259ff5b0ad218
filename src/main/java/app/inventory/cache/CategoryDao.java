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
   * The categories under a parent category: those with a parentId.
   */
  public List<Category> listWithParents() {
    RealmQuery<Category> query = realm.where(Category.class);
    query.notEqualTo("parentId", 0L);
    return query.findAll();
  }
}
