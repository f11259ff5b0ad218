package app.inventory.cache;

import android.text.TextUtils;
import android.util.Log;

import app.core.module.common.config.Settings;
import app.core.util.LogHelper;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

/**
 * Each constructor keeps one Realm; close() closes it even when the caller supplied it.
 */
public class StockDao {

  private final Realm realm;

  public StockDao(Settings settings) {
    this(RealmProvider.getRealm(settings));
  }

  public StockDao(Realm realm) {
    this.realm = realm;
  }

  public void purgeDeleted() {
    RealmQuery<Stock> query = realm.where(Stock.class);
    query.m("deleted", Boolean.TRUE);
    RealmResults<Stock> items = query.x();
    Log.d(LogHelper.tag("cleanup"), items.size() + " stock(s) deleted");
    items.f();
  }

  public void close() {
    if (realm != null) {
      realm.close();
    }
  }

  /**
   * Three cases. A null outletId returns early; one made only of spaces, or empty, matches on the
   * outletId field alone; any other value is matched exactly. Only spaces are stripped, so "\t"
   * takes the exact-match branch.
   */
  public Stock findForItemAndOutlet(long itemId, String outletId, boolean includeAll) {
    RealmQuery<Stock> query = realm.where(Stock.class);
    query.o("itemId", itemId);
    if (outletId == null) {
      query.a();
      query.b();
      query.H("outletId");
      // match stocks without an outlet, or also any stock with an outlet
      // when includeAll is set
      if (includeAll) {
        query.O();
        query.F("outletId");
      }
      query.k();
      // Every branch passes outletId with Sort.DESCENDING before the single result is taken.
      query.R("outletId", Sort.DESCENDING);
      return query.z();
    } else if (TextUtils.isEmpty(outletId.replace(" ", ""))) {
      query.a();
      query.F("outletId");
      query.R("outletId", Sort.DESCENDING);
    } else {
      query.a();
      query.b();
      query.p("outletId", outletId);
      if (includeAll) {
        query.O();
        query.F("outletId");
      }
      query.k();
      query.R("outletId", Sort.DESCENDING);
    }
    return query.z();
  }

  /**
   * Matches on the Stock's id field, not itemId, despite the parameter name. It never returns
   * null: an empty list is returned when no row matches, and getLevels() supplies one when levels
   * is null.
   */
  public RealmList<StockLevel> findLevelsById(long itemId) {
    RealmQuery<Stock> query = realm.where(Stock.class);
    query.o("id", itemId);
    Stock stock = query.z();
    RealmList<StockLevel> levels = new RealmList<>();
    if (stock != null) {
      levels = stock.getLevels();
    }
    return levels;
  }

  /**
   * Returns List of Stock items in an Outlet
   */
  public RealmResults<Stock> listByOutlet(String outletId, boolean activeOnly, boolean nonZeroOnly, boolean async) {
    RealmQuery<Stock> query = realm.where(Stock.class);
    // The outletId comparison is case-insensitive, so "A1" and "a1" select the same rows.
    query.q("outletId", outletId, Case.INSENSITIVE);
    if (activeOnly) {
      query.a();
      query.m("isActive", Boolean.TRUE);
      // Reaches through the parents link to its disable field.
      query.m("parents.disable", Boolean.FALSE);
    }
    if (nonZeroOnly) {
      // Groups the three quantity comparisons against 0.0 so they combine with each other before
      // joining the outletId condition.
      query.a();
      query.b();
      query.L("availableQuantity", 0.0);
      query.O();
      query.L("onHandQuantity", 0.0);
      query.O();
      query.L("restrictedQuantity", 0.0);
      query.k();
    }
    // async selects y() instead of x(); the filters above are identical in both cases.
    if (async) {
      return query.y();
    }
    return query.x();
  }

  public List<Stock> listWithParents() {
    RealmQuery<Stock> query = realm.where(Stock.class);
    query.F("parents");
    return query.x();
  }
}
