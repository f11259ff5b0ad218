package com.obtevia.xilnex.module.receiving.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.receiving.adapter.ReceiveItemEditAdapter;
import app.receiving.itemeditor.AddReceivingItemDialog;
import com.obtevia.xilnex.mobilityeraman.R;
import receiving.session.ItemSearch;
import receiving.session.ReceivingBatch;
import receiving.session.ReceivingItem;
import receiving.session.ReceivingSession;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One item of a receiving session: each quantity received of it, by batch, serial or expiry,
 * with its quantity to change, and a tap opening it in the item editor, unless the session is
 * read only.
 */
public class ReceivingSessionItemViewActivity extends ReceivingBaseActivity implements ReceiveItemEditAdapter.OnItemEditListener,
        AddReceivingItemDialog.ItemEditorListener {

    private static final String EXTRA_SESSION = "ea.rg.sn";
    private static final String EXTRA_REFERENCE = "ea.rg.rf";
    private static final String EXTRA_ITEM = "ea.rg.im";
    private static final String EXTRA_READ_ONLY = "ea.rg.ro";

    private ItemSearch store;
    private ReceivingSession session;
    private ReceiveItemEditAdapter adapter;
    private ReceivingItem editing;
    private double expected;

    public static void startItemView(Context context, String receivingDocNumber, Long referenceDocumentId, Long itemId, boolean isReadOnly) {
        context.startActivity(new Intent(context, ReceivingSessionItemViewActivity.class)
                .putExtra(EXTRA_SESSION, receivingDocNumber)
                .putExtra(EXTRA_REFERENCE, referenceDocumentId)
                .putExtra(EXTRA_ITEM, itemId)
                .putExtra(EXTRA_READ_ONLY, isReadOnly));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obtevia_xilnex_module_receiving_activity_receiving_session_item_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        store = new ItemSearch(getSession());
        session = store.findSession(getIntent().getStringExtra(EXTRA_SESSION));
        List<ReceivingItem> items = new ArrayList<>();
        for (ReceivingBatch batch : batches()) {
            expected += batch.getExpectedQuantity();
            items.addAll(batch.getItems());
            getSupportActionBar().setTitle(batch.getItemCode() + "  " + batch.getItemName());
        }
        adapter = new ReceiveItemEditAdapter(this, false, false, null, null,
                getIntent().getBooleanExtra(EXTRA_READ_ONLY, true), expected);
        RecyclerView list = findViewById(R.id.vItemsRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        adapter.updateData(items);
    }

    private void refresh() {
        List<ReceivingItem> items = new ArrayList<>();
        for (ReceivingBatch batch : batches()) {
            items.addAll(batch.getItems());
        }
        adapter.updateData(items);
    }

    private List<ReceivingBatch> batches() {
        long itemId = getIntent().getLongExtra(EXTRA_ITEM, 0);
        return session.getOrCreateItemsList().where().equalTo("itemId", itemId).findAll();
    }

    /**
     * Opens the item in the editor, in edit mode, with the documents' expected quantity where the
     * session list shows it: never for a direct receive (type 2), otherwise only with
     * AllowToViewExpectedReceiveQuantity.
     */
    @Override
    public void onItemClick(View view, ReceivingItem item) {
        editing = item;
        ReceivingBatch batch = batches().get(0);
        AddReceivingItemDialog.ReceivingItem edited = new AddReceivingItemDialog.ReceivingItem.ReceivingItemBuilder()
                .setId(item.getItemId()).setName(item.getItemName()).setItemCode(item.getItemCode())
                .setItemType(batch.getItemType()).setBatchTracked(batch.isBatched())
                .setBatchNo(item.getBatchNo()).setBatchExpiryDate(item.getBatchExpiry()).setSerialNo(item.getSerialNo())
                .setUomName(item.getUom()).setUomFactor(item.getUnitQuantity()).setRemarks(item.getRemark())
                .setExistingCost(item.getPrice()).setDiscountPercent(item.getDiscountPercent()).setDiscountAmount(0d)
                .setQuantity(item.getQuantity())
                .setUomQty(2 != session.getType() && getSession().hasPermission("AllowToViewExpectedReceiveQuantity")
                        ? expected * item.getUnitQuantity() : null)
                .build();
        AddReceivingItemDialog.newInstance(edited, session.getSessionUidCopy(), 0, new Date(), item.getPrice(), item.getUom(),
                        0d, 0d, 0d, true, new ArrayList<>(Collections.singletonList(item.getUid())), false, true,
                        !getIntent().getBooleanExtra(EXTRA_READ_ONLY, true))
                .show(getSupportFragmentManager(), null);
    }

    @Override
    public void onUpdateItem(AddReceivingItemDialog.ReceivingItem item, ArrayList<String> uids) {
        Realm realm = store.getRealm();
        realm.beginTransaction();
        editing.update(item.getQuantity(), item.getExistingCost() == null ? editing.getPrice() : item.getExistingCost(),
                item.getDiscountPercent() == null ? 0 : item.getDiscountPercent(), item.getBatchNo(), item.getBatchExpiryDate(), item.getRemarks());
        session.recalculateTotals();
        realm.commitTransaction();
        refresh();
    }

    @Override
    public void onAddItem(AddReceivingItemDialog.ReceivingItem item) {
    }

    @Override
    public void onClearAll(ArrayList<String> uids) {
        Realm realm = store.getRealm();
        realm.beginTransaction();
        io.realm.RealmObject.deleteFromRealm(editing);
        session.recalculateTotals();
        realm.commitTransaction();
        refresh();
    }

    @Override
    public void onCancel() {
    }

    /**
     * The new quantity is stored at once, and the session's totals with it.
     */
    @Override
    public void onQuantityChange(View view, ReceivingItem item, double oldValue, double newValue) {
        Realm realm = store.getRealm();
        realm.beginTransaction();
        item.setQuantity(newValue);
        session.recalculateTotals();
        realm.commitTransaction();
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
        store.close();
        super.onDestroy();
    }
}
