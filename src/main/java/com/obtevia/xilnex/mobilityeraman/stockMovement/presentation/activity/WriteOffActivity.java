/*
 * Edits or views one write-off stock movement, loaded either from a local draft by uid or from the
 * server by numeric id, and shows it in Info and Listing tabs. A LineItemMerger holds the loaded
 * movement and the write-off status values fetched alongside it, and the tabs are built only after
 * a movement is set in it. Submitting maps the movement to a saved MovementHeader and posts it
 * under a fresh UUID; on success the local draft is deleted and the screen closes. Failures go to
 * the sibling error handlers, whose Retry buttons call back into loadSegmentById and
 * submitSegment.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import core.common.net.ErrorMessageHelper;
import app.network.EventBus;
import app.core.inventory.data.remote.api.MaintenanceSettingApi;
import app.inventory.api.MovementApi;
import app.inventory.model.MaintenanceSetting;
import app.inventory.model.MovementHeader;
import common.lib.util.DialogHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockTransferMapper;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.AuthenticatedActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.WriteOffInfoFragment;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment.WriteOffItemListingFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WriteOffActivity extends AuthenticatedActivity {

  /**
   * Single shared progress dialog. showProgress replaces it, so when the movement and status
   * fetches run together, whichever answers first hides it for both.
   */
  private ProgressDialog progressDialog;

  /**
   * Local draft store, opened with the session in onCreate and closed in onDestroy. It stays null
   * if onCreate returned early.
   */
  private StockMovementDao segmentStore;
  private LineItemMerger segmentManager;
  /**
   * Read from the 'ea.is.ee' extra. It decides whether the menu is inflated and is passed to both
   * tab fragments.
   */
  private boolean editMode;
  /**
   * Read from the session preference writeOffSegment.cameraMode, default false. It sets the
   * checked state of the camera menu item and is passed to the Listing fragment.
   */
  private boolean cameraMode;

  private MovementApi segmentApi = new MovementApi();
  private MaintenanceSettingApi listingApi = new MaintenanceSettingApi();

  @BindView(R.id.vToolbar) Toolbar vToolbar;
  @BindView(R.id.vContentTabLayout) SmartTabLayout vContentTabLayout;
  @BindView(R.id.vViewPager) ViewPager vViewPager;

  /**
   * Either id may be passed. onCreate prefers a non-null uid; without one it needs code to be set,
   * or it throws.
   */
  public static void start(Context caller, String id, Long code, boolean editMode) {
    Intent intent = new Intent(caller, WriteOffActivity.class);
    intent.putExtra("ea.uid", id);
    intent.putExtra("ea.id", code);
    intent.putExtra("ea.is.ee", editMode);
    caller.startActivity(intent);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getSession() == null) {
      return;
    }
    setContentView(R.layout.activity_write_off);
    ButterKnife.bind(this);

    editMode = getIntent().getBooleanExtra("ea.is.ee", false);

    vToolbar.setTitle(getString(R.string.stockMovement_writeOff_writeOff));
    setSupportActionBar(vToolbar);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    segmentStore = new StockMovementDao(getSession());
    segmentManager = new LineItemMerger();

    // A draft uid wins over the id: with uid "x" and id 5, the draft is read locally and movement
    // 5 is never fetched.
    if (getIntent().getStringExtra("ea.uid") != null) {
      loadDraftSegment(getIntent().getStringExtra("ea.uid"));
    } else {
      // getLongExtra returns -1 when the extra is absent, so a caller giving neither a uid nor an
      // id hits this assertion.
      if (getIntent().getLongExtra("ea.id", -1) == -1) {
        throw new AssertionError(
            "A valid (non-null) extras is required to be passed from the caller activity.");
      }
      loadSegmentById(getIntent().getLongExtra("ea.id", -1));
    }

    loadWriteOffStatuses();

    cameraMode =
        getSession().getPreferences().getBoolean("writeOffSegment.cameraMode", false);
  }

  /**
   * Synchronous: it reads the draft from the local store and builds the tabs at once, with no
   * progress dialog.
   */
  private void loadDraftSegment(String id) {

    StockMovement loadedSegment = segmentStore.findByUid(id);
    segmentManager.setMovement(loadedSegment);
    setupTabs();
  }

  /**
   * Package-private so that RetryLoadListener can call it again with the same id.
   */
  final void loadSegmentById(long id) {
    showProgress(getString(R.string.stockMovement_loadingSegment));
    // Errors go to LoadErrorHandler with this id. The last string argument is the one onDestroy
    // passes to EventBus cancel.
    segmentApi.getMovement(id, new Response.Listener<MovementHeader>() {
      @Override public void onResponse(MovementHeader response) {
        // When the mapper yields null, an alert is shown whose Close finishes the screen, and no
        // tabs are built.
        StockMovement converted = new StockMovementMapper().toRealm(response);
        if (converted == null) {
          hideProgress();
          DialogHelper.alert(WriteOffActivity.this, null,
              getString(R.string.stockMovement_writeOff_ErrorLoading), false,
              getString(R.string.general_close), new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                  dialog.dismiss();
                  finish();
                }
              }).show();
          return;
        }
        segmentManager.setMovement(converted);
        setupTabs();
        hideProgress();
      }
    }, new LoadErrorHandler(this, id), "tg.fh.sk.mt.we.of", true);
  }

  /**
   * Two-page adapter for the editor. Each page is created from editMode and cameraMode as they
   * stand when getItem is called.
   */
  class TabPagerAdapter extends FragmentPagerAdapter {

    private String[] tabTitles = new String[] { "Info", "Listing" };

    public TabPagerAdapter(FragmentManager fm) {
      // With this behavior only the visible page's fragment reaches the resumed state; the other
      // page stays started.
      super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override public int getCount() {
      return tabTitles.length;
    }

    @Override public CharSequence getPageTitle(int position) {
      return tabTitles[position];
    }

    @Override public Fragment getItem(int position) {
      // Matches on the title string, so position 0 gives the Info fragment and position 1 the
      // Listing fragment; a title with no case returns null.
      switch (tabTitles[position]) {
        case "Info":
          return WriteOffInfoFragment.newInstance(editMode);
        case "Listing":
          return WriteOffItemListingFragment.newInstance(editMode, cameraMode);
      }
      return null;
    }
  }

  private void setupTabs() {
    TabPagerAdapter adapterViewPager = new TabPagerAdapter(getSupportFragmentManager());
    vViewPager.setAdapter(adapterViewPager);
    vContentTabLayout.setViewPager(vViewPager);
  }

  /**
   * Stores the values of the movement 'Write Off Status' settings in the merger. A null or empty
   * list closes the screen after a warning; an error offers Retry, which reruns this method, or
   * Close.
   */
  private void loadWriteOffStatuses() {
    showProgress(getString(R.string.stockMovement_writeOff_preparingSegment));
    listingApi.getSettings("movement", "Write Off Status",
        new Response.Listener<List<MaintenanceSetting>>() {
          @Override public void onResponse(List<MaintenanceSetting> response) {
            hideProgress();
            if (response == null || response.size() == 0) {
              DialogHelper.alert(WriteOffActivity.this, null,
                  getString(R.string.stockMovement_writeOff_emptyStatusList_warning), false,
                  getString(R.string.general_close), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                      finish();
                    }
                  }).show();
              return;
            }
            ArrayList<String> id2Codes = new ArrayList<>();
            for (MaintenanceSetting model : response) {
              id2Codes.add(model.getValue());
            }
            segmentManager.setItemIds(id2Codes);
          }
        }, new Response.ErrorListener() {
          @Override public void onErrorResponse(VolleyError error) {
            hideProgress();
            DialogHelper.confirm(WriteOffActivity.this, null,
                ErrorMessageHelper.getErrorMessage(error), false, getString(R.string.general_retry),
                new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    loadWriteOffStatuses();
                  }
                }, getString(R.string.general_close), new DialogInterface.OnClickListener() {
                  @Override public void onClick(DialogInterface dialog, int which) {
                    finish();
                  }
                }).show();
          }
        }, "tg.gt.we.of.ss.lt", true);
  }

  /**
   * Does nothing when no dialog was ever shown. The error handlers call it before showing their
   * own dialogs.
   */
  final void hideProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
  }

  /**
   * A null or blank message such as "  " falls back to the general loading text. Any open dialog
   * is dismissed first, and the new dialog is not shown while the activity is finishing.
   */
  private void showProgress(String message) {
    String defaultMsg = getString(R.string.general_loading);
    if (message == null || TextUtils.isEmpty(message.trim())) {
      message = defaultMsg;
    }
    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    progressDialog = DialogHelper.createProgressDialog(this, message, false, false);
    if (!isFinishing()) {
      if (progressDialog != null) {
        progressDialog.show();
      }
    }
  }

  /**
   * Only edit mode adds menu items; in view mode this method adds none, so there is no submit,
   * delete or camera action.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    if (editMode) {
      getMenuInflater().inflate(R.menu.menu_activity_stock_movement, menu);

      menu.findItem(R.id.action_useCamera).setChecked(cameraMode);

      // Resolves the theme's primary text color and paints the camera and delete titles with it;
      // -1 is the fallback value.
      TypedValue typedValue = new TypedValue();
      getTheme().resolveAttribute(android.R.attr.textColorPrimary, typedValue, true);
      TypedArray arr = obtainStyledAttributes(typedValue.data, new int[] { android.R.attr.textColorPrimary });
      int textColor = arr.getColor(0, -1);
      arr.recycle();

      MenuItem btn = menu.findItem(R.id.action_useCamera);
      SpannableString mTitle1 = new SpannableString(getString(R.string.stockMovement_useCamera));
      mTitle1.setSpan(new ForegroundColorSpan(textColor), 0, mTitle1.length(), 0);
      btn.setTitle(mTitle1);

      btn = menu.findItem(R.id.action_delete);
      SpannableString mTitle = new SpannableString(getString(R.string.stockMovement_deleteSegment));
      mTitle.setSpan(new ForegroundColorSpan(textColor), 0, mTitle.length(), 0);
      btn.setTitle(mTitle);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels by the same three strings the requests were sent with, dismisses any progress dialog,
   * and closes the store if onCreate opened it.
   */
  @Override protected void onDestroy() {
    EventBus.getInstance().cancel("tg.st.sk.mt.we.of");
    EventBus.getInstance().cancel("tg.fh.sk.mt.we.of");
    EventBus.getInstance().cancel("tg.gt.we.of.ss.lt");
    hideProgress();
    if (segmentStore != null) {
      segmentStore.close();
    }
    super.onDestroy();
  }

  /**
   * Package-private so that both retry listeners can resend. uid goes to createMovement unchanged:
   * a fresh UUID per Submit tap, reused as is by retries.
   */
  final void submitSegment(String uid, final StockMovement segment) {
    showProgress(getString(R.string.stockMovement_writeOff_submittingSegment));

    StockTransferMapper stockTransferMapper = new StockTransferMapper();
    MovementHeader mapped = stockTransferMapper.toStockTransfer(segment);
    // Every submitted header is marked SAVED, whatever status the mapper set.
    mapped.setDocumentStatus(MovementHeader.DocumentStatus.SAVED);

    segmentApi.createMovement(uid, mapped, new Response.Listener<MovementHeader>() {
      @Override public void onResponse(MovementHeader response) {
        // The draft is deleted by the movement's own uid, not the request uid. After that the
        // screen closes and a toast confirms the submit.
        segmentStore.deleteByUid(segment.getUid());
        hideProgress();
        finish();
        Toast.makeText(WriteOffActivity.this,
            getString(R.string.stockMovement_writeOff_submittedSuccessMsg), Toast.LENGTH_LONG)
            .show();
      }
    }, new SubmitErrorHandler(this, uid, segment), "tg.st.sk.mt.we.of", true);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home: {
        finish();
        return true;
      }
      case R.id.action_delete: {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.stockMovement_writeOff_deleteSegment));
        builder.setPositiveButton(R.string.general_delete, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            // Deletes the local draft of the loaded movement, whether it came from the store or
            // the server, and then closes the screen.
            segmentStore.deleteByUid(segmentManager.getMovement().getUid());
            Toast.makeText(WriteOffActivity.this,
                getString(R.string.stockMovement_segmentDeleted), Toast.LENGTH_LONG).show();
            finish();
          }
        });
        builder.setNegativeButton(R.string.general_cancel, null);
        builder.show();
        return true;
      }
      case R.id.action_useCamera: {
        return false;
      }
      case R.id.action_submit: {
        // An empty item list blocks submission: with 0 items only a warning appears and no request
        // is made.
        if (segmentManager.getMovement().getItems().size() == 0) {
          DialogHelper.alert(this, null, getString(R.string.stockMovement_emptyItemWarning),
              true, getString(R.string.general_dismiss), null).show();
          return true;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.stockMovement_submitSegment));
        builder.setMessage(getString(R.string.stockMovement_writeOff_submitCurrentSegment));
        builder.setPositiveButton(getString(R.string.general_submit),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                // A new random UUID per confirmation, so tapping Submit again after a failure
                // sends a different uid, unlike the Retry buttons.
                submitSegment(UUID.randomUUID().toString(), segmentManager.getMovement());
              }
            });
        builder.setNegativeButton(R.string.general_cancel, null);
        builder.setCancelable(true);
        builder.show();
        return true;
      }
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Returns the one merger holding the loaded movement and the status values. It is null until
   * onCreate passes the session check.
   */
  public LineItemMerger getSegmentManager() {
    return segmentManager;
  }
}
