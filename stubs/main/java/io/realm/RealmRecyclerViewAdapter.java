// Part of an in-memory stand-in for Realm (io.realm.RealmRecyclerViewAdapter of realm-android-adapters).
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over a managed Realm collection that follows its changes while attached to a
 * RecyclerView.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmModel, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final boolean hasAutoUpdates;
    private final boolean updateOnModification;
    private final OrderedRealmCollectionChangeListener<OrderedRealmCollection<T>> listener = this::onCollectionChange;
    private OrderedRealmCollection<T> adapterData;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) { this(data, autoUpdate, true); }

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate, boolean updateOnModification) {
        if (data != null && !data.isManaged()) {
            throw new IllegalStateException("Only use this adapter with managed RealmCollection, for un-managed lists you can just use the BaseRecyclerViewAdapter");
        }
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
        this.updateOnModification = updateOnModification;
    }

    /**
     * Unlike the library adapter, this ignores the change set's state, which in the library turns
     * a State.INITIAL notice into notifyDataSetChanged.
     */
    private void onCollectionChange(OrderedRealmCollection<T> collection, OrderedCollectionChangeSet changeSet) {
        OrderedCollectionChangeSet.Range[] deletions = changeSet.getDeletionRanges();
        for (int i = deletions.length - 1; i >= 0; i--) notifyItemRangeRemoved(deletions[i].startIndex, deletions[i].length);
        for (OrderedCollectionChangeSet.Range r : changeSet.getInsertionRanges()) notifyItemRangeInserted(r.startIndex, r.length);
        if (updateOnModification) for (OrderedCollectionChangeSet.Range r : changeSet.getChangeRanges()) notifyItemRangeChanged(r.startIndex, r.length);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) listen(adapterData, true);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) listen(adapterData, false);
    }

    @Override public int getItemCount() { return isDataValid() ? adapterData.size() : 0; }
    public OrderedRealmCollection<T> getData() { return adapterData; }

    public T getItem(int index) {
        if (index < 0) throw new IllegalArgumentException("Only indexes >= 0 are allowed. Input was: " + index);
        return isDataValid() && index < adapterData.size() ? adapterData.get(index) : null;
    }

    /** Switches to new data (listening to it instead of the old) and redraws. */
    public void updateData(OrderedRealmCollection<T> data) {
        if (hasAutoUpdates && isDataValid()) listen(adapterData, false);
        if (hasAutoUpdates && data != null) listen(data, true);
        adapterData = data;
        notifyDataSetChanged();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void listen(OrderedRealmCollection<T> data, boolean on) {
        // A collection that is neither RealmResults nor RealmList gets no listener and no error
        // here, whereas the library adapter throws IllegalArgumentException for it.
        OrderedRealmCollectionChangeListener l = listener;
        if (data instanceof RealmResults && on) ((RealmResults) data).addChangeListener(l);
        if (data instanceof RealmResults && !on) ((RealmResults) data).removeChangeListener(l);
        if (data instanceof RealmList && on) ((RealmList) data).addChangeListener(l);
        if (data instanceof RealmList && !on) ((RealmList) data).removeChangeListener(l);
    }

    private boolean isDataValid() { return adapterData != null && adapterData.isValid(); }
}
