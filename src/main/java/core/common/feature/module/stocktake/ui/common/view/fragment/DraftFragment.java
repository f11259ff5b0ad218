/*
 * Lists the stock takes stored on this device for the session's location. It reads them from a
 * local SegmentStore on each load, builds one row per stock take and closes the store before
 * showing the rows.
 */
package core.common.feature.module.stocktake.ui.common.view.fragment;

import app.storage.model.SegmentStore;
import app.storage.model.StockTakeEntity;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeActivity;
import util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The stock takes counted on this device at the outlet.
 */
public class DraftFragment extends ListingFragment {

    @Override
    protected boolean searchesServer() {
        // False hides the date range and its Search button, because the local list is not filtered
        // by date.
        return false;
    }

    @Override
    protected void load() {
        SegmentStore store = new SegmentStore(getSession());
        List<Row> rows = new ArrayList<>();
        for (StockTakeEntity stockTake : store.getStockTakes(getSession().getLocationId())) {
            String uid = stockTake.getUid();
            // The title is the start date, plus "#42" when the id is 42; an id of 0 or less adds
            // nothing. The detail is the outlet name and the item count. A tap opens the stock
            // take by uid with no server id.
            rows.add(new Row(DateUtils.DateFormatter.format(stockTake.getStartDate()) + (stockTake.getId() > 0 ? " #" + stockTake.getId() : ""),
                    stockTake.getOutletName() + " " + stockTake.getItems().size(),
                    () -> StockTakeActivity.launch(requireContext(), uid, null)));
        }
        // Each row keeps only strings and the copied uid, so closing the store leaves the rows
        // usable.
        store.close();
        show(rows);
    }
}
