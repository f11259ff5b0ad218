/*
 * Queries and writes Stock rows through one Realm, either passed in or obtained from
 * RealmProvider, and held until close. findForItemAndOutlet picks a single stock for an item, with
 * rules that change depending on whether outletId is null, blank or set. listByOutlet filters one
 * outlet, with optional activity and non-zero filters, and can run async. purgeDeleted removes
 * flagged rows in one transaction.
 */
package app.inventory.cache;

import android.text.TextUtils;
import android.util.Log;

import app.core.settings.Settings;
import app.core.util.LogHelper;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.List;

public class StockDao {

  private final Realm realm;

  public StockDao(Settings settings) {
    this(RealmProvider.getRealm(settings));
  }

  public StockDao(Realm realm) {
    this.realm = realm;
  }

  public void purgeDeleted() {
    realm.beginTransaction();
    RealmQuery<Stock> query = realm.where(Stock.class);
    query.equalTo("deleted", Boolean.TRUE);
    RealmResults<Stock> items = query.findAll();
    Log.d(LogHelper.tag("cleanup"), items.size() + " stock(s) deleted");
    items.deleteAllFromRealm();
    realm.commitTransaction();
  }

  public void close() {
    if (realm != null) {
      realm.close();
    }
  }

  /**
   * Null outlet matches stocks with no outlet, plus any with an outlet when includeAll is set. An
   * outlet of only spaces matches any non-empty outlet and ignores includeAll. Any other outlet
   * matches exactly, or with includeAll any non-empty outlet. Results are sorted by outletId
   * descending first, so with includeAll, outlet "B" and stocks at "A", "B" and "C", the stock at
   * "C" is returned.
   */
  public Stock findForItemAndOutlet(long itemId, String outletId, boolean includeAll) {
    RealmQuery<Stock> query = realm.where(Stock.class);
    query.equalTo("itemId", itemId);
    if (outletId == null) {
      query.and();
      query.beginGroup();
      query.isNull("outletId");
      // match stocks without an outlet, or also any stock with an outlet
      // when includeAll is set
      if (includeAll) {
        query.or();
        query.isNotEmpty("outletId");
      }
      query.endGroup();
      query.sort("outletId", Sort.DESCENDING);
      // Returns here; the other two branches fall through to the shared findFirst below.
      return query.findFirst();
    } else if (TextUtils.isEmpty(outletId.replace(" ", ""))) {
      query.and();
      query.isNotEmpty("outletId");
      query.sort("outletId", Sort.DESCENDING);
    } else {
      query.and();
      query.beginGroup();
      query.equalTo("outletId", outletId);
      if (includeAll) {
        query.or();
        query.isNotEmpty("outletId");
      }
      query.endGroup();
      query.sort("outletId", Sort.DESCENDING);
    }
    return query.findFirst();
  }

  /**
   * Matches the argument against the Stock's own primary key; a missing stock yields a new empty
   * unmanaged list, never null.
   */
  public RealmList<StockLevel> findLevelsById(long itemId) {
    RealmQuery<Stock> query = realm.where(Stock.class);
    query.equalTo("id", itemId);
    Stock stock = query.findFirst();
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
    // The outlet comparison ignores letter case.
    query.equalTo("outletId", outletId, Case.INSENSITIVE);
    if (activeOnly) {
      query.and();
      query.equalTo("isActive", Boolean.TRUE);
      // Reaches through the parents link to its disabledFlag field.
      query.equalTo("parents.disabledFlag", Boolean.FALSE);
    }
    // Keeps a stock when any of its own three figures is non-zero; its levels are not consulted.
    if (nonZeroOnly) {
      query.and();
      query.beginGroup();
      query.notEqualTo("availableQuantity", 0.0);
      query.or();
      query.notEqualTo("onHandQuantity", 0.0);
      query.or();
      query.notEqualTo("restrictedQuantity", 0.0);
      query.endGroup();
    }
    // findAllAsync returns at once with results that fill in later, so callers must check isLoaded
    // or listen for changes.
    if (async) {
      return query.findAllAsync();
    }
    return query.findAll();
  }

  /**
   * Keeps stocks that at least one ProductPricing links to through its addOnRowList.
   */
  public List<Stock> listWithParents() {
    RealmQuery<Stock> query = realm.where(Stock.class);
    query.isNotEmpty("parents");
    return query.findAll();
  }
}
