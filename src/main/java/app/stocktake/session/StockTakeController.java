package app.stocktake.session;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.core.AppContext;
import app.core.result.AddItemResult;
import app.inventory.api.StockTakeApi;
import app.inventory.model.ProductModel;
import app.module.inventory.stocktake.mapping.remote.StockTakeItemsMapper;
import app.module.inventory.stocktake.mapping.remote.StockTakeModelMapper;
import app.module.inventory.stocktake.segment.session.view.manager.StockTakeSession;
import app.stocktake.mapper.StockTakeConverter;
import app.stocktake.view.StockTakeItemCallback;
import app.storage.model.StockTakeEntity;
import com.obtevia.xilnex.mobilityeraman.R;
import core.common.net.ErrorMessageHelper;
import io.realm.Realm;
import io.realm.RealmObject;
import model.ReceivingLine;

/**
 * Counts lines into the open stock take through its session, and submits or cancels it on the
 * server. A failed request is offered again through the view with the same operation id.
 */
public class StockTakeController {
    private static final String TAG = "tg.sk.te.ct";

    private final StockTakeSession session;
    private final StockTakeApi api;
    private final StockTakeItemCallback view;

    public StockTakeController(StockTakeSession session, StockTakeApi api, StockTakeItemCallback view) {
        this.session = session;
        this.api = api;
        this.view = view;
    }

    public StockTakeEntity getStockTake() {
        return session.getStockTake();
    }

    /**
     * Runs inside the caller's transaction; restricted lines count as bad stock.
     */
    public AddItemResult addItem(ReceivingLine line, boolean restricted) {
        return session.addLine(line, restricted);
    }

    /**
     * Sends the stock take as the stock take screen saves it; the server's id and status are kept
     * on the local copy.
     */
    public void submitStockTake(final String operationId, final MessageCallback retry) {
        StockTakeEntity stockTake = getStockTake();
        ProductModel model = new StockTakeModelMapper().toModel(stockTake);
        model.setItems(new StockTakeItemsMapper().toModels(stockTake.getItems()));
        api.saveStockTake(operationId, model, stockTake.getLoadedSegmentIds(), new Response.Listener<ProductModel>() {
            @Override
            public void onResponse(ProductModel response) {
                update(response);
                view.showMessage(AppContext.getContext().getString(R.string.com_obtevia_xilnex_module_stockTake_saveSuccessful, String.valueOf(response.getId())));
            }
        }, failure(operationId, retry), TAG, false);
    }

    /**
     * PUT stockTake/{id}/Cancel for a stock take the server holds.
     */
    public void cancelStockTake(final String operationId, final MessageCallback retry) {
        api.cancelStockTake(getStockTake().getId(), new Response.Listener<ProductModel>() {
            @Override
            public void onResponse(ProductModel response) {
                update(response);
                view.showMessage(StockTakeEntity.getStatusName(getStockTake().getStatus()));
            }
        }, failure(operationId, retry), TAG, false);
    }

    private void update(ProductModel response) {
        StockTakeEntity stockTake = getStockTake();
        Realm realm = RealmObject.getRealm(stockTake);
        realm.beginTransaction();
        stockTake.setId(response.getId());
        stockTake.setStatus(new StockTakeConverter().toStockTake(response).getStatus());
        realm.commitTransaction();
        view.refresh();
    }

    private Response.ErrorListener failure(final String operationId, final MessageCallback retry) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.confirmAction(operationId, ErrorMessageHelper.getErrorMessage(error), retry, true);
            }
        };
    }
}
