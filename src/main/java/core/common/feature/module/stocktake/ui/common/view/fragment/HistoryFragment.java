/*
 * Lists the outlet's stock takes from the server between the from date and the end of the to
 * date's day. The rows are built in the API callback and shown only if the fragment is still
 * attached.
 */
package core.common.feature.module.stocktake.ui.common.view.fragment;

import app.inventory.api.StockTakeApi;
import app.inventory.model.ProductModel;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeActivity;
import util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The outlet's stock takes on the server within the date range, opened by their id.
 */
public class HistoryFragment extends ListingFragment {

    @Override
    protected boolean searchesServer() {
        // True shows the date range and Search, and Search reruns load with the dates entered.
        return true;
    }

    @Override
    protected void load() {
        // endOfRange makes the to date inclusive up to the last millisecond of its day.
        new StockTakeApi().getStockTakes(from.getDate(), endOfRange(), getSession().getOutlet().getId(), true, stockTakes -> {
            List<Row> rows = new ArrayList<>();
            for (ProductModel stockTake : stockTakes) {
                // Copied into a local so that each row's tap opens its own stock take by server
                // id, with no local uid.
                long id = stockTake.getId();
                rows.add(new Row("#" + id + " " + stockTake.getStatus(), DateUtils.formatDate(stockTake.getStartDate()) + " " + stockTake.getCreatedBy(),
                        () -> StockTakeActivity.launch(requireContext(), null, id)));
            }
            // The reply can arrive after the fragment has left its activity; its rows are then
            // dropped.
            if (isAdded()) {
                show(rows);
            }
        }, null, this, false);
    }
}
