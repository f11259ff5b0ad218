/*
 * Shows picked documents as checkable rows and tracks which are selected. addItems appends new
 * ones already checked, and a tap toggles the check. The listener hears of each tap and each batch
 * added, and getSelectedDocuments hands back what is checked.
 */
package app.core.module.feature.receiving.presentation.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.result.AddItemResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents picked to receive, each with a check that keeps it in the session. A document
 * already listed is skipped.
 */
public class DocumentAdapter<T extends DocumentAdapter.Document> extends RecyclerView.Adapter<DocumentAdapter.ViewHolder> {

    private final List<T> documents = new ArrayList<>();
    /**
     * Holds the checked documents in the order they were checked. Unchecking removes a document
     * from here only, so its row stays listed.
     */
    private final List<T> selected = new ArrayList<>();
    private Listener<T> listener;

    public void setListener(Listener<T> listener) {
        this.listener = listener;
    }

    /**
     * Adds each new document, selected; a result per document says whether it was added, with the
     * document's reference as its message.
     */
    public List<AddItemResult> addItems(List<T> items) {
        List<AddItemResult> results = new ArrayList<>();
        for (T item : items) {
            boolean known = false;
            // Matching is by id alone. Starting from an empty list, adding ids 5, 5 and 7 yields
            // results true, false, true, because the first 5 is listed before the second is
            // checked.
            for (T document : documents) {
                known |= document.getId() == item.getId();
            }
            if (!known) {
                documents.add(item);
                selected.add(item);
            }
            results.add(new AddItemResult(!known, item.getReference()));
        }
        // The whole list is redrawn and onChanged fires once per call, even when nothing was new.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onChanged();
        }
        return results;
    }

    public int getCount() {
        return documents.size();
    }

    public List<T> getSelectedDocuments() {
        // Returns a copy, so callers cannot change the selection through it.
        return new ArrayList<>(selected);
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        T document = documents.get(position);
        CheckedTextView view = (CheckedTextView) holder.itemView;
        // Row text is "# reference (id)", for example "# PO-1 (42)".
        view.setText(String.format("# %s (%s)", document.getReference(), document.getId()));
        view.setChecked(selected.contains(document));
        view.setOnClickListener(v -> {
            // remove returns false when the document was not selected, so this single step toggles
            // the check either way.
            if (!selected.remove(document)) {
                selected.add(document);
            }
            view.setChecked(selected.contains(document));
            if (listener != null) {
                listener.onItemClicked(v, document);
            }
        });
    }

    /**
     * A document the adapter lists: its id and reference.
     */
    public interface Document {
        long getId();

        String getReference();
    }

    public interface Listener<T> {
        void onItemClicked(View view, T item);

        void onChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
