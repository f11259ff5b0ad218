package com.obtevia.xilnex.module.stocktake.presentation.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.BarcodeScannerActivity;
import com.obtevia.xilnex.module.stocktake.internal.StockTakeRealms;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import app.inventory.api.StockTakeApi;
import app.inventory.cache.StockDao;
import app.module.inventory.stocktake.segment.session.view.manager.StockTakeSession;
import app.module.inventory.stocktake.segment.session.view.manager.StockTakeSessionImpl;
import app.stocktake.fragment.Callbacks;
import app.stocktake.fragment.StockTakeActionFragment;
import app.stocktake.fragment.StockTakeItemListFragment;
import app.stocktake.session.MessageCallback;
import app.stocktake.session.StockTakeController;
import app.stocktake.view.StockTakeItemCallback;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeEntity;
import io.realm.Realm;

/**
 * A local stock take in two tabs: its items, counted by scan or search, and its actions, submit
 * and cancel. The tabs reach the stock take through this screen's controller.
 */
public class StockTakeActivity extends BaseSessionActivity implements Callbacks, StockTakeItemCallback {
    private static final String EXTRA_UID = "ea.uid";
    private static final String EXTRA_ID = "ea.id";
    /** The scan result the item tab listens for. */
    private static final String ACTION_SCAN_RESULT = "bt.an.re.rt.sn.be";

    private final Map<String, StockTakeItemCallback> tabs = new LinkedHashMap<>();
    private Realm realm;
    private StockTakeSession session;
    private StockTakeController controller;

    public static void launch(Context context, String uid, Long id) {
        Intent intent = new Intent(context, StockTakeActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        intent.putExtra(EXTRA_ID, id);
        context.startActivity(intent);
    }

    /**
     * Opens a new stock take of the signed-in user's location, kept on this device.
     */
    public static void launchNew(Context context) {
        Settings settings = SettingsProvider.getInstance().getSettings();
        StockTakeEntity stockTake = new StockTakeEntity(0, new Date(), settings.getUser().getUsername(),
                settings.getLocation().getId(), settings.getLocation().getName());
        SegmentStore store = new SegmentStore(settings);
        store.save(stockTake);
        store.close();
        launch(context, stockTake.getUid(), null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        realm = StockTakeRealms.open(getConfig());
        session = new StockTakeSessionImpl(getConfig(), new StockDao(getConfig()), null, null);
        session.setStockTake(realm.where(StockTakeEntity.class).equalTo("uid", getIntent().getStringExtra(EXTRA_UID)).findFirst());
        controller = new StockTakeController(session, new StockTakeApi(), this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_obtevia_xilnex_module_stocktake_activity_stock_take);
        setSupportActionBar(findViewById(R.id.vToolbar));

        ViewPager pager = findViewById(R.id.vSessionPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? StockTakeItemListFragment.newInstance() : StockTakeActionFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.com_obtevia_xilnex_module_stockTake_items : R.string.com_obtevia_xilnex_module_stockTake_actions);
            }
        });
        ((TabLayout) findViewById(R.id.vSessionTabs)).setupWithViewPager(pager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.com_obtevia_xilnex_module_stocktake_menu_activity_stock_take, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void register(String tag, StockTakeItemCallback fragment) {
        tabs.put(tag, fragment);
    }

    public StockTakeController getStockTakeController() {
        return controller;
    }

    /**
     * Tells each tab that the stock take changed.
     */
    @Override
    public void refresh() {
        for (StockTakeItemCallback tab : tabs.values()) {
            if (tab instanceof Fragment && ((Fragment) tab).getView() != null) {
                tab.refresh();
                tab.refreshUi();
            }
        }
    }

    /**
     * A failed request's message; Retry runs it again with the same operation id.
     */
    @Override
    public void confirmAction(final String operationId, String message, final MessageCallback callback, boolean cancelable) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.general_retry, (dialog, which) -> callback.onResult(operationId))
                .setNegativeButton(R.string.general_dismiss, null)
                .show();
    }

    @Override
    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void close() {
        finish();
    }

    /**
     * Posting a stock take has no screen in this program; the action tab keeps its Post button
     * hidden.
     */
    public void requestPost() {
    }

    /**
     * A typed code goes the way a scanned one does.
     */
    public void submitItemCode(String code) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_SCAN_RESULT).putExtra(ACTION_SCAN_RESULT + ".rt", code));
    }

    public void startBarcodeScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setCaptureActivity(BarcodeScannerActivity.class);
        integrator.initiateScan();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            submitItemCode(result.getContents());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        session.dispose();
        realm.close();
    }
}
