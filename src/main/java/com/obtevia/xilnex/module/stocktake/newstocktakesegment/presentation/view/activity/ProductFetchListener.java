/*
 * Success listener for loading a stock take. A null result shows a no-result dialog whose retry
 * reloads the same id. Any other result is converted and stored in Realm, gets its lines added, is
 * put into the session, and is bound to the screen.
 */
package com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity;

import com.obtevia.xilnex.mobilityeraman.R;

import com.android.volley.Response;
import app.inventory.model.ProductModel;
import app.storage.model.StockTakeEntity;
import app.stocktake.mapper.StockTakeConverter;
import app.stocktake.mapper.StockTakeLineMapper;

import io.realm.RealmQuery;

class ProductFetchListener implements Response.Listener<ProductModel> {

    final StockTakeActivity activity;
    final long stockTakeId;

    ProductFetchListener(StockTakeActivity activity, long stockTakeId) {
        this.activity = activity;
        this.stockTakeId = stockTakeId;
    }

    @Override
    public void onResponse(ProductModel productModel) {
        activity.dismissProgress();

        if (productModel == null) {
            activity.showErrorDialog(null, activity.getString(R.string.com_obtevia_xilnex_module_stockTake_searchNoResult), new ProductRetryAction(this));
        } else {
            // The header is written first with copyToRealmOrUpdate, so an existing record with the
            // same primary key is updated rather than added a second time.
            StockTakeEntity stockTake = new StockTakeConverter().toStockTake(productModel);
            activity.realm.beginTransaction();
            activity.realm.copyToRealmOrUpdate(stockTake);
            activity.realm.commitTransaction();

            // The record is read back by uid so that the lines go onto the managed copy held by
            // Realm, inside a second transaction.
            RealmQuery<StockTakeEntity> query = activity.realm.where(StockTakeEntity.class);
            query.equalTo("uid", stockTake.getUid());

            StockTakeEntity checkStockTake = query.findFirst();
            activity.realm.beginTransaction();
            checkStockTake.getItems().addAll(new StockTakeLineMapper().toStockTakeLines(checkStockTake, productModel.getItems()));
            activity.realm.commitTransaction();

            // The object bound to the screen is the one read back from the session, so the screen
            // and the session show the same stock take.
            activity.getSession().setStockTake(checkStockTake);
            activity.bindStockTake(activity.getSession().getStockTake());

            if (1 == checkStockTake.getStatus()) {
                activity.invalidateOptionsMenu();
            } else {
                activity.invalidateOptionsMenu();
            }
        }
    }
}
