/*
 * The items tab. It lists the note's lines, lets the person search the catalogue and starts the
 * barcode camera. A search hit goes to the host activity as one line to add, tagged with this
 * tab's tag. A scanned code comes back as a local broadcast and is added through the presenter by
 * code. Tapping a line opens the item editor with a request code chosen by the note's type.
 */
package app.framework.modules.feature.transfer.view.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.module.item.widget.ItemSearchView;
import com.obtevia.xilnex.module.transfer.presentation.view.activity.TransferBarcodeScannerActivity;
import com.obtevia.xilnex.module.transfer.presentation.view.activity.TransferNoteItemEditActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.core.result.AddItemResult;
import app.core.settings.SettingsProvider;
import model.ReceivingLine;
import app.framework.modules.feature.transfer.view.model.TransferNote;
import app.framework.modules.feature.transfer.view.model.TransferNoteItem;
import app.framework.modules.feature.transfer.view.ui.contract.TransferView;
import app.stock.item.AnyItemVisitor;
import app.stock.item.ItemResult;
import util.NumberFormatter;

/**
 * The items tab: the note's lines, a search over the catalogue and the camera. A found item goes to
 * the host as a line to add; a scanned code, which the host broadcasts, is added by code. A line
 * opens in the item editor, whose result the host handles.
 */
public class TransferItemsFragment extends TransferContentFragment {
    /**
     * Must match the action the host broadcasts the scan with; the extra below carries the code.
     */
    public static final String ACTION_SCAN_RESULT = "action.receive.result.scan.barcode";
    public static final String EXTRA_SCAN_RESULT = "action.receive.result.scan.barcode.result";

    /**
     * A copy of the note's lines that the adapter reads, so it changes only when updateNote runs.
     */
    private final List<TransferNoteItem> items = new ArrayList<>();
    private final ItemsAdapter adapter = new ItemsAdapter();
    private TransferNote note;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String code = intent.getStringExtra(EXTRA_SCAN_RESULT);
            // Added straight to the presenter. Success shows the code in green; failure shows the
            // presenter's message in red.
            AddItemResult result = getPresenter().addItemByCode(code);
            if (result.isSuccess()) {
                showMessage(getString(R.string.transfer_scanned, code), true);
            } else {
                showError(result.getMessage());
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transfer_items, container, false);
        RecyclerView list = view.findViewById(R.id.vTransferItems);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        ItemSearchView search = view.findViewById(R.id.vItemSearchView);
        search.setResultCallback(new AnyItemVisitor() {
            @Override
            public void visitMessage(String message) {
                // Every search message is shown as the same not-found text, and the message itself
                // is not shown.
                showError(getString(R.string.general_search_itemNotFound));
            }

            @Override
            public void visitOther(ItemResult result) {
                ((TransferView) requireActivity()).onItemsAdded(Collections.singletonList(new ReceivingLine(result)), getTag());
            }
        });
        // Started with the activity, whose result the activity parses and broadcasts.
        view.findViewById(R.id.vScanButton).setOnClickListener(v -> new IntentIntegrator(requireActivity())
                .setCaptureActivity(TransferBarcodeScannerActivity.class).initiateScan());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only between start and stop, so a scan that comes back while the tab is
        // stopped is not handled.
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(scanReceiver, new IntentFilter(ACTION_SCAN_RESULT));
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(scanReceiver);
        super.onStop();
    }

    @Override
    public void updateNote(TransferNote note) {
        // The note is kept for edit, which reads its type, id and status.
        this.note = note;
        items.clear();
        if (note != null) {
            items.addAll(note.getItems());
        }
        // Redraws every row because the whole list was replaced.
        adapter.notifyDataSetChanged();
    }

    /**
     * The editor answers the host with the code its type gives it.
     */
    private void edit(TransferNoteItem item) {
        // Request notes and transfer notes give the editor different codes, so the host can tell
        // which kind of note an editor result is for.
        int requestCode = note.getType() == TransferNote.TransferNoteType.REQUEST ? 31002 : 31001;
        TransferNoteItemEditActivity.launchEditor(requireActivity(), note.getId(), requestCode, note.getStatus(), item);
    }

    private class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous holder, because rows are filled by looking up views in
            // onBindViewHolder.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_transfer_note_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            final TransferNoteItem item = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.vItemName)).setText(item.getItemName());
            ((TextView) holder.itemView.findViewById(R.id.vItemCode)).setText(item.getItemCode());
            // With the decimals the item editor uses.
            int decimals = SettingsProvider.getInstance().getSettings().getDouble("transferNoteQuantityDecimalPoint", 0.0).intValue();
            ((TextView) holder.itemView.findViewById(R.id.vItemQuantity)).setText(NumberFormatter.format(item.getQuantity(), decimals));
            // Uses the item bound to this row, so a recycled row opens the item it is showing now.
            holder.itemView.setOnClickListener(v -> edit(item));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
