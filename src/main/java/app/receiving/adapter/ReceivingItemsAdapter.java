/*
 * Turns a Realm receiving session's batches into one row per item id, summing expected and
 * received quantities. A change listener on the session rebuilds the rows after each change.
 * Attaching to a RecyclerView registers the listener and refreshes the rows, and detaching removes
 * it. Rows show received against expected, or received only. A tap passes the session uid and the
 * row's ids, and a long press passes the row, to an OnItemActionListener.
 */
package app.receiving.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import receiving.session.ReceivingBatch;
import receiving.session.ReceivingSession;

import io.realm.RealmChangeListener;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The items of a receiving session, one row per item over all its batches: what was received and,
 * when shown, what is expected. A tap opens the item; a long press edits it.
 */
public class ReceivingItemsAdapter extends RecyclerView.Adapter<ReceivingItemsAdapter.ViewHolder> {

    /**
     * Held in a field as one instance because Realm removes a listener by identity; a new lambda
     * at removal would not match the one added.
     */
    private final RealmChangeListener<ReceivingSession> sessionListener = session -> updateSession(session);
    private ReceivingSession session;
    private final List<ItemRow> rows = new ArrayList<>();
    private boolean showExpectedQty = true;
    private OnItemActionListener listener;

    public ReceivingItemsAdapter(ReceivingSession session) {
        // this.session starts null, so this call registers the listener as well as building the
        // rows.
        updateSession(session);
    }

    public void setShowExpectedQty(boolean showExpectedQty) {
        this.showExpectedQty = showExpectedQty;
        notifyDataSetChanged();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the session's items now and again after each change to it.
     */
    public void updateSession(ReceivingSession session) {
        // The listener moves only when the session object changes. Passing the same session just
        // rebuilds the rows.
        if (this.session != session) {
            if (this.session != null) {
                RealmObject.removeChangeListener(this.session, sessionListener);
            }
            this.session = session;
            RealmObject.addChangeListener(session, sessionListener);
        }
        // The LinkedHashMap keeps rows in the order each item first appears. A row takes its code,
        // name and reference document id from that item's first batch.
        Map<Long, ItemRow> byItem = new LinkedHashMap<>();
        for (ReceivingBatch batch : session.getOrCreateItemsList()) {
            ItemRow row = byItem.get(batch.getItemId());
            if (row == null) {
                row = new ItemRow(batch);
                byItem.put(batch.getItemId(), row);
            }
            // For example, two batches of item 7 with expected 10/received 4 and expected
            // 5/received 5 make one row reading "Received 9 of 15".
            row.expected += batch.getExpectedQuantity();
            row.received += batch.getReceivedQuantity();
        }
        rows.clear();
        rows.addAll(byItem.values());
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Re-registers after a detach, and the refresh picks up changes made while no listener was
        // attached.
        RealmObject.addChangeListener(session, sessionListener);
        updateSession(session);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Changes to the session are not heard while detached; the next attach catches up.
        RealmObject.removeChangeListener(session, sessionListener);
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ItemRow row = rows.get(position);
        holder.title.setText(String.format("%s  %s", row.itemCode, row.itemName));
        holder.quantity.setText(showExpectedQty
                ? String.format(Locale.US, "Received %s of %s", format(row.received), format(row.expected))
                : String.format(Locale.US, "Received %s", format(row.received)));
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                // The reference document id comes from the item's first batch, so other batches of
                // the item with a different reference are not passed.
                listener.onItemClick(session.getSessionUidCopy(), row.referenceDocumentId, row.itemId);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemEdit(row);
            }
            // Returning true consumes the long press, so the click listener does not also fire.
            return true;
        });
    }

    private static String format(double quantity) {
        // Whole numbers print without a fraction: 4.0 gives "4", and 2.5 stays "2.5".
        return quantity == Math.rint(quantity) ? String.valueOf((long) quantity) : String.valueOf(quantity);
    }

    /**
     * One item of the session.
     */
    public static class ItemRow {
        private final long itemId;
        private final Long referenceDocumentId;
        private final String itemCode;
        private final String itemName;
        /**
         * Only updateSession writes these totals, starting from 0 for each new row.
         */
        private double expected;
        private double received;

        ItemRow(ReceivingBatch batch) {
            itemId = batch.getItemId();
            referenceDocumentId = batch.getReferenceDocumentId();
            itemCode = batch.getItemCode();
            itemName = batch.getItemName();
        }

        public long getItemId() {
            return itemId;
        }
    }

    public interface OnItemActionListener {
        void onItemClick(String receivingDocNumber, Long referenceDocumentId, Long itemId);

        void onItemEdit(ItemRow row);
    }

    /**
     * Binds to text1 and text2 of the platform two-line list item: title on top, quantity below.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView quantity;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(android.R.id.text1);
            quantity = itemView.findViewById(android.R.id.text2);
        }
    }
}
