/*
 * Keeps the current stock-take segment and a lazily built StockTakeSession over it, through which
 * lines are counted as restricted (type 1) or unrestricted (type 0). Saving and cancelling both
 * map the segment to a StockIssue, set its status and go through send. send shows progress on the
 * controller and, on success, drops the local copy from the store, swaps in the segment mapped
 * from the server's reply and reports it to the controller as submitted and updated. A failure
 * hands the error message, the request uid and the retry callback to the controller. setSegment
 * has to come first, since send dereferences the segment.
 */
package app.stocktake.session;

import app.core.result.AddItemResult;
import app.core.settings.Settings;
import app.inventory.api.StockTakeApi;
import app.inventory.cache.ItemRepository;
import app.inventory.model.StockIssue;
import app.storage.model.SegmentItem;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;
import c.f.e.c.g.n.stocktake.controller.StockTakeController;
import c.f.e.c.g.n.stocktake.model.ItemRef;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.core.retail.api.inventory.stocktake.StockTakeListApi;
import com.core.retail.module.session.store.SessionStore;
import com.core.retail.module.stocktake.mapper.segment.SegmentMapper;
import com.core.retail.module.stocktake.mapper.segment.StockTakeMapper;
import core.common.net.ErrorMessageHelper;
import model.ReceivingLine;

/**
 * Holds the segment of the segment screen: counts lines into it (the checks of StockTakeSession),
 * saves it to the server and cancels it there. The screen hears of each change through the
 * controller; a failed request offers a retry with the same request id.
 */
public class SegmentPresenter {
    private final SegmentStore store;
    private final StockTakeApi api;
    private final StockTakeController controller;
    /**
     * Replaced only through setSegment, both by callers and after each successful request.
     */
    private StockTakeSegment segment;
    /**
     * Built on first use over the current segment and disposed of whenever the segment changes.
     */
    private StockTakeSession session;

    public SegmentPresenter(Settings settings, ItemRepository itemRepository, SegmentStore store, StockTakeApi api,
                            StockTakeListApi listApi, SessionStore sessionStore, StockTakeController controller) {
        this.store = store;
        this.api = api;
        this.controller = controller;
    }

    public StockTakeSegment getSegment() {
        return segment;
    }

    /**
     * Disposing of the old session first means the next count builds a session over the new
     * segment instead of counting into the old one.
     */
    public void setSegment(StockTakeSegment segment) {
        destroy();
        this.segment = segment;
    }

    private StockTakeSession session() {
        if (session == null) {
            session = new StockTakeSession(segment);
        }
        return session;
    }

    /**
     * Counts the line as restricted or not. The caller holds the write transaction.
     */
    public AddItemResult addItem(ReceivingLine line, boolean restricted) {
        // Restricted lines go in as type 1 labelled "Restricted", others as type 0 "Unrestricted",
        // the same pair that SegmentItem's constructor uses.
        return session().addItem(line, new ItemRef(restricted ? 1 : 0, restricted ? "Restricted" : "Unrestricted"));
    }

    public SegmentItem findExistingItem(ReceivingLine line, boolean restricted) {
        // Looks up with the same 1 or 0 type as addItem, so it finds the line an add would merge
        // into.
        return session().findExistingLine(line, restricted ? 1 : 0);
    }

    /**
     * Sends the segment as saved; the server's copy replaces the local one.
     */
    public void saveSegment(final String uid, final MessageCallback retry) {
        StockIssue issue = new StockTakeMapper().toIssue(segment);
        issue.setStatus(StockIssue.IssueStatus.SAVED);
        send(uid, issue, false, retry);
    }

    /**
     * Cancels the segment on the server with the remark.
     */
    public void cancelSegment(final String uid, String remark, final MessageCallback retry) {
        StockIssue issue = new StockTakeMapper().toIssue(segment);
        issue.setRemark(remark);
        issue.setStatus(StockIssue.IssueStatus.CANCELLED);
        send(uid, issue, true, retry);
    }

    private void send(final String uid, StockIssue issue, boolean cancel, final MessageCallback retry) {
        // Taken before the request because onResponse swaps the segment; reading it inside the
        // listener would give the new copy's uid, not the one to delete.
        final String localUid = segment.getUid();
        controller.showProgress(null);
        Response.Listener<StockIssue> done = new Response.Listener<StockIssue>() {
            @Override
            public void onResponse(StockIssue response) {
                controller.dismissProgress();
                // The local copy goes, the server's mapped copy takes its place along with a fresh
                // session, and only then does the controller hear, so both calls receive the new
                // segment.
                store.delete(localUid);
                setSegment(new SegmentMapper().fromIssue(response));
                controller.submitItem(segment);
                controller.updateItem(segment);
            }
        };
        Response.ErrorListener failed = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The uid handed back with the retry callback lets a retry send under the same
                // request id.
                controller.showError(uid, ErrorMessageHelper.getErrorMessage(error), retry);
            }
        };
        if (cancel) {
            api.cancelSegment(uid, issue, done, failed, this, true);
        } else {
            api.saveSegment(uid, issue, done, failed, this, true);
        }
    }

    /**
     * The null check and the reset make repeated calls harmless, which matters because setSegment
     * calls this on every change.
     */
    public void destroy() {
        if (session != null) {
            session.dispose();
            session = null;
        }
    }
}
