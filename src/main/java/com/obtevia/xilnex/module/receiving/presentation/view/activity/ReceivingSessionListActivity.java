package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.platform.modules.summary.model.ReceivingSummary;
import app.core.module.inventory.data.remote.ReceivingService;
import app.core.module.inventory.data.remote.model.Receiving;
import app.network.EventBus;
import app.core.module.common.ui.ErrorMessages;
import app.receiving.adapter.MixedReceivingAdapter;
import com.obtevia.xilnex.mobilityeraman.R;
import receiving.session.ItemSearch;
import receiving.session.ReceivingSession;

import io.realm.Sort;

import java.util.List;

/**
 * The receiving list: the receiving sessions on this device, newest first, then the receivings
 * the server holds completed for the location, and a button per document type to start one.
 */
public class ReceivingSessionListActivity extends ReceivingBaseActivity implements View.OnClickListener,
        MixedReceivingAdapter.OnMixedClickListener {

    private static final int REQUEST_CREATE = 41001;

    private ItemSearch store;
    private MixedReceivingAdapter adapter;
    private final ReceivingService receivingService = new ReceivingService();

    public static void start(Context context) {
        context.startActivity(new Intent(context, ReceivingSessionListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obtevia_xilnex_module_receiving_activity_receiving_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        store = new ItemSearch(getSession());
        adapter = new MixedReceivingAdapter();
        adapter.setListener(this);
        RecyclerView list = findViewById(R.id.vRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        list.setAdapter(adapter);
        for (int id : new int[]{R.id.vBtnPurchaseOrder, R.id.vBtnTransferNote, R.id.vBtnDirectReceive, R.id.vBtnQueueNumber}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        final List<ReceivingSession> sessions = store.getRealm().where(ReceivingSession.class).findAll().sort("startDate", Sort.DESCENDING);
        adapter.updateData(sessions, null);
        receivingService.fetchReceivings(getSession().getLocationId(), Receiving.Status.COMPLETED,
                summaries -> adapter.updateData(sessions, summaries),
                error -> Toast.makeText(this, ErrorMessages.getMessage(this, error), Toast.LENGTH_SHORT).show(), this);
    }

    /**
     * Each button starts a session of its type: 1 purchase order, 2 transfer note, 3 direct
     * receive, 4 queue number.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        int type = id == R.id.vBtnPurchaseOrder ? 1 : id == R.id.vBtnTransferNote ? 2 : id == R.id.vBtnDirectReceive ? 3 : 4;
        ReceivingSessionCreateByDocumentActivity.start(this, REQUEST_CREATE, type, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CREATE && resultCode == RESULT_OK && data != null) {
            ReceivingSessionActivity.start(this, data.getStringExtra("rid"));
        }
    }

    @Override
    public void onReceivingClick(ReceivingSession receiving) {
        ReceivingSessionActivity.start(this, receiving.getSessionUidCopy());
    }

    @Override
    public void onSummaryClick(ReceivingSummary summary) {
        ReceivingReportActivity.start(this, summary.getId());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().cancel(this);
        store.close();
        super.onDestroy();
    }
}
