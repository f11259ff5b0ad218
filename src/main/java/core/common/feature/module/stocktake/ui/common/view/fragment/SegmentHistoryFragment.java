/*
 * Lists the outlet's segments from the server between the from date and the end of the to date's
 * day. The rows are built in the API callback and shown only while the fragment is attached.
 */
package core.common.feature.module.stocktake.ui.common.view.fragment;

import app.inventory.api.StockTakeApi;
import app.inventory.model.StockIssue;
import com.obtevia.xilnex.module.stocktake.newstocktakesegment.presentation.view.activity.StockTakeSegmentActivity;
import util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The outlet's segments on the server within the date range, opened by their id.
 */
public class SegmentHistoryFragment extends ListingFragment {

    /**
     * Takes no arguments; the range and outlet come from the fields and the session at load time.
     */
    public static SegmentHistoryFragment newInstance() {
        return new SegmentHistoryFragment();
    }

    @Override
    protected boolean searchesServer() {
        // True shows the date range, so Search and each resume query with the dates entered.
        return true;
    }

    @Override
    protected void load() {
        // endOfRange includes the whole last day of the range.
        new StockTakeApi().getSegments(from.getDate(), endOfRange(), getSession().getOutlet().getId(), true, segments -> {
            List<Row> rows = new ArrayList<>();
            for (StockIssue segment : segments) {
                // Copied so that each row's tap opens its own segment by server id, with a null
                // uid.
                long id = segment.getId();
                rows.add(new Row("#" + id + " " + segment.getStatus(), DateUtils.formatDate(segment.getParsedIssueDate()) + " " + segment.getIssueBy(),
                        () -> StockTakeSegmentActivity.start(requireContext(), null, id)));
            }
            // A reply that arrives after the fragment has detached is dropped.
            if (isAdded()) {
                show(rows);
            }
        }, null, this, false);
    }
}
