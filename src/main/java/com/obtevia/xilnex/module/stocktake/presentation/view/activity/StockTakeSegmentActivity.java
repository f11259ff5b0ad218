/*
 * Hosts a three-page stock-take segment screen whose pages are switched from the bottom
 * navigation, while a SegmentPresenter loads the segment and reports back through the SegmentView
 * callbacks. onCreate opens a Realm, builds the presenter from stores, APIs and a controller, and
 * loads the segment by the uid extra or, when there is no uid, by the id extra. onDestroy releases
 * the presenter and closes the Realm. Presenter callbacks drive the progress and error dialogs,
 * and segment changes are passed on to the fragments registered in onFragmentAttached. Scan
 * results that arrive in onActivityResult reach the pages through a local broadcast.
 */
package com.obtevia.xilnex.module.stocktake.presentation.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.q;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.modules.common.data.api.ProductApi;
import app.inventory.api.StockTakeApi;
import app.inventory.cache.ItemRepository;
import com.app.modules.feature.inventory.store.ItemStore;
import com.app.modules.feature.stocktake.LayoutIds;
import com.app.modules.feature.stocktake.MenuIds;
import com.app.modules.feature.stocktake.StringResources;
import com.app.modules.feature.stocktake.ViewIds;
import com.app.modules.feature.stocktake.presentation.contract.SegmentFragmentView;
import com.app.modules.feature.stocktake.presentation.contract.SegmentView;
import c.f.e.c.g.n.stocktake.controller.StockTakeController;
import app.stocktake.fragment.PurchaseOrderFragment;
import com.app.modules.feature.stocktake.presentation.view.fragment.SegmentActionFragment;
import com.app.modules.feature.stocktake.presentation.view.fragment.SegmentInfoFragment;
import com.app.modules.feature.stocktake.presentation.view.fragment.SegmentListFragment;
import app.stocktake.session.MessageCallback;
import app.stocktake.session.SegmentPresenter;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;
import com.app.modules.feature.stocktake.transform.NoPageTransformer;
import com.app.util.DialogHelper;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obtevia.xilnex.module.item.internal.RealmProvider;
import com.obtevia.xilnex.module.stocktake.util.NonSwipeAbleNonPageTransformViewPager;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class StockTakeSegmentActivity extends BaseSegmentActivity
        implements SegmentView, BottomNavigationView.OnNavigationItemSelectedListener {

    private NonSwipeAbleNonPageTransformViewPager viewPager;
    private ProgressDialog progressDialog;
    private SegmentPresenter presenter;
    /**
     * Holds only the PurchaseOrderFragment instances added by onFragmentAttached, and each one is
     * notified in onSegmentChanged.
     */
    private List<SegmentFragmentView> segmentViews = new ArrayList<>();
    /**
     * Opened in onCreate and closed in onDestroy, so the Realm belongs to this activity for its
     * whole lifetime.
     */
    private Realm realm;

    /**
     * Page positions 0, 1 and 2 must match the indexes used in onNavigationItemSelected, so adding
     * or reordering pages means changing both places.
     */
    private class SegmentPagerAdapter extends q {

        public SegmentPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public Fragment p(int position) {
            switch (position) {
                case 0:
                    return SegmentInfoFragment.newInstance();

                case 1:
                    // The list page gets true when the activity was opened with a segment uid and
                    // false when it was opened by numeric id.
                    return SegmentListFragment
                            .newInstance(getIntent().getStringExtra("ea.uid") != null);
                case 2:
                    return SegmentActionFragment.newInstance();
                default:
                    // Not reached in practice, because the adapter reports a count of three pages.
                    return null;
            }
        }

        @Override
        public int c() {
            return 3;
        }
    }

    /**
     * Fetches by local id. The failure callback calls loadSegment again with the same id, so each
     * time onFailure is invoked, for example by a retry button built in showError, another fetch
     * is issued.
     */
    private void loadSegment(long id) {
        presenter.fetchSegment(id, new MessageCallback() {
            @Override
            public void onFailure(String str) {
                loadSegment(id);
            }
        });
    }

    @Override
    public void showError(final String uid,
                          String message,
                          final MessageCallback callback,
                          boolean fatal) {
        if (callback != null) {
            if (!fatal) {
                DialogHelper.showAlert(this,
                        null,
                        message,
                        false,
                        getString(StringResources.com_obtevia_xilnex_module_stockTake_general_action_retry),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onFailure(uid);
                            }
                        }).show();
            } else {
                // Cancel is given no listener, so choosing it just closes the dialog and nothing
                // is retried.
                DialogHelper
                        .showConfirm(this,
                                null,
                                message,
                                false,
                                getString(StringResources.com_obtevia_xilnex_module_stockTake_general_action_retry),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        callback.onFailure(uid);
                                    }
                                },
                                getString(StringResources.com_obtevia_xilnex_module_stockTake_general_cancel),
                                null)
                        .show();
            }
        } else {
            // Cancelable, and the dismiss button has no listener, so no follow-up action is
            // possible from this dialog.
            DialogHelper.showAlert(this,
                    null,
                    message,
                    true,
                    getString(StringResources.general_dismiss),
                    null).show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Uses the generic loading text when the message is null or empty. For example,
     * showProgress("") shows the loading string, while showProgress("Saving") shows "Saving".
     */
    private void showProgressDialog(String message) {
        String msg = getString(StringResources.com_obtevia_xilnex_module_stockTake_general_loading);
        if (!TextUtils.isEmpty(message)) {
            msg = message;
        }
        // Dismisses any earlier dialog first, so only one progress dialog is ever on screen and
        // the old one is not left showing once its reference is replaced.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = DialogHelper.createProgressDialog(this, msg, false, false);
        // The dialog is built but not shown while the activity is finishing, which avoids
        // attaching it to a window that is going away.
        if (!isFinishing() && progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * segmentId may be null, as the listing screen passes it. When both extras are set, onCreate
     * loads by uid and ignores the id.
     */
    public static void start(Context context,
                             String segmentUid,
                             Long segmentId) {
        Intent i = new Intent(context, StockTakeSegmentActivity.class);
        i.putExtra("ea.uid", segmentUid);
        i.putExtra("ea.id", segmentId);
        context.startActivity(i);
    }

    public SegmentPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onSegmentCleared() {

    }

    @Override
    public void onSegmentLoaded() {
    }

    @Override
    public void refresh() {

    }

    /**
     * Registers only fragments that are PurchaseOrderFragment instances. They are cast to
     * SegmentFragmentView, so such a fragment must implement that interface or the cast fails.
     */
    @Override
    public void onFragmentAttached(String tag, Fragment fragment) {
        if (fragment instanceof PurchaseOrderFragment) {
            SegmentFragmentView purchaseOrderFragment = (SegmentFragmentView) fragment;
            segmentViews.add(purchaseOrderFragment);
        }
    }

    @Override
    public void dismissProgress() {
        hideProgressDialog();
    }

    @Override
    public void showProgress(String message) {
        showProgressDialog(message);
    }

    @Override
    public void onSegmentChanged(StockTakeSegment segment) {
        for (SegmentFragmentView fragmentsView : segmentViews) {
            fragmentsView.onPurchaseOrderChanged(segment);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.vPoInfo) {
            viewPager.setCurrentItem(0);
            item.setChecked(true);
        } else if (item.getItemId() == ViewIds.vList) {
            viewPager.setCurrentItem(1);
            item.setChecked(true);
        } else if (item.getItemId() == ViewIds.vAction) {
            viewPager.setCurrentItem(2);
            item.setChecked(true);
        }
        return false;
    }

    @Override public void showMessage(String msg) {
        DialogHelper.showAlert(this,
                null,
                msg,
                false,
                getString(StringResources.com_obtevia_xilnex_module_stockTake_general_dismiss),
                null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
            if (result != null) {
                String code = result.a();
                if (!TextUtils.isEmpty(code)) {
                    // Pass the scanned code on to the segment fragments via a local broadcast
                    Intent intent = new Intent("bt.an.sk.te.st.rt.sn.be");
                    intent.putExtra("bt.an.sk.te.st.rt.sn.be.rt", code);
                    LocalBroadcastManager.getInstance(this).d(intent);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().t(true);
        }
        setContentView(LayoutIds.com_obtevia_xilnex_module_stocktake_activity_stock_take_segment);
        viewPager = findViewById(ViewIds.vViewPager);
        BottomNavigationView navigation = findViewById(ViewIds.vBottomNavigation);
        SegmentPagerAdapter adapter = new SegmentPagerAdapter(getSupportFragmentManager());
        // The pager uses a no-op page transformer, and page 0, the info page, is selected without
        // animation.
        viewPager.setPageTransformer(false, new NoPageTransformer());
        viewPager.setAdapter(adapter);
        navigation.setOnNavigationItemSelectedListener(this);
        viewPager.setCurrentItem(0, false);
        realm = RealmProvider.getRealm(getSessionContext());
        ItemRepository repository = new ItemRepository(getSessionContext());
        SegmentStore segmentStore = new SegmentStore(getSessionContext());
        StockTakeApi segmentApi = new StockTakeApi();
        ProductApi productApi = new ProductApi();
        ItemStore itemStore = new ItemStore(getSessionContext());
        StockTakeController stockTakeController = new StockTakeController(this);
        presenter = new SegmentPresenter(getSessionContext(),
                repository,
                segmentStore,
                segmentApi,
                productApi,
                itemStore,
                stockTakeController);
        // The uid extra takes precedence. The id extra counts only when it is not -1, which is
        // also the default when it is missing or null. With neither, the activity fails with an
        // AssertionError.
        if (getIntent().getStringExtra("ea.uid") != null) {
            presenter.loadByUid(getIntent().getStringExtra("ea.uid"));
        } else if (getIntent().getLongExtra("ea.id", -1) != -1) {
            loadSegment(getIntent().getLongExtra("ea.id", -1));
        } else {
            throw new AssertionError("A valid (non-null) extra is required to be passed from the caller activity");
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated only when no numeric id was passed, which is the uid path. Even
        // then the text-input and quantity-editor items are hidden.
        if (getIntent().getLongExtra("ea.id", -1) == -1) {
            getMenuInflater().inflate(MenuIds.com_obtevia_xilnex_module_stocktake_menu_activity_stock_take_segment,
                    menu);
            menu.findItem(ViewIds.action_useTextInput).setVisible(false);
            menu.findItem(ViewIds.action_enableQtyEditor).setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // presenter is checked for null before it is released, and the Realm is closed after that,
        // before super.onDestroy.
        if (presenter != null) {
            presenter.release();
        }
        realm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves like the system back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }
}
