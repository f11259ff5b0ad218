/*
 * Lists the segments on this device whose status is "New". They are read from the local
 * SegmentStore's Realm on each load, and the store is closed after the rows are built.
 */
package core.common.feature.module.stocktake.ui.common.view.fragment;

import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeSegmentActivity;
import util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The segments counted on this device and not yet saved to the server.
 */
public class SegmentDraftFragment extends ListingFragment {

    /**
     * Takes no arguments, because the tab reads everything it needs from the session when it
     * loads.
     */
    public static SegmentDraftFragment newInstance() {
        return new SegmentDraftFragment();
    }

    @Override
    protected boolean searchesServer() {
        // False hides the date range, so every local "New" segment is listed.
        return false;
    }

    @Override
    protected void load() {
        SegmentStore store = new SegmentStore(getSession());
        List<Row> rows = new ArrayList<>();
        // The query filters only on status; it does not filter by outlet or date.
        for (StockTakeSegment segment : store.getRealm().where(StockTakeSegment.class).equalTo("status", "New").findAll()) {
            String uid = segment.getUid();
            // The title is the created date and status, and the detail is the outlet name and item
            // count. A tap opens the segment by uid with no server id.
            rows.add(new Row(DateUtils.DateFormatter.format(segment.getCreatedDate()) + " " + segment.getStatus(),
                    segment.getOutletName() + " " + segment.getItems().size(),
                    () -> StockTakeSegmentActivity.start(requireContext(), uid, null)));
        }
        // The rows hold only strings and the copied uid, so they stay valid after the close.
        store.close();
        show(rows);
    }
}
