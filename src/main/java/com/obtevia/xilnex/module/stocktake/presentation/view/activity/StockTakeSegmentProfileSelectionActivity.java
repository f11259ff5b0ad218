/*
 * Lets the user pick stock-take profiles for one segment. The profile ids assigned to the
 * signed-in outlet are gathered first. Profiles of type "StockTakeBySegment" with those ids are
 * then loaded into the adapter. Tapping Create writes the ticked ids onto the stored segment
 * inside a Realm transaction. Two repositories each hold a Realm from onCreate until onDestroy,
 * and the listed profiles are read through them.
 */
package com.obtevia.xilnex.module.stocktake.presentation.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.stocktake.profile.StockTakeProfile;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.adapter.StockTakeProfileListAdapter;
import io.realm.RealmList;
import lib.core.app.module.data.stocktake.ProfileAssignment;
import lib.core.app.module.data.stocktake.ProfileAssignmentRepository;
import lib.core.app.module.data.stocktake.StockTakeProfileRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Ticks the outlet's stock-take profiles of type StockTakeBySegment for a new segment. Create saves
 * them on the segment and returns RESULT_OK; back returns RESULT_CANCELED. Both carry the
 * segment's uid under "uid".
 */
public class StockTakeSegmentProfileSelectionActivity extends BaseListingActivity {
    private StockTakeProfileListAdapter adapter;
    private ProfileAssignmentRepository assignments;
    private StockTakeProfileRepository profiles;

    public static void startForResult(Activity activity, int requestCode, String uid) {
        activity.startActivityForResult(new Intent(activity, StockTakeSegmentProfileSelectionActivity.class).putExtra("uid", uid), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_stock_take_profile_selection);
        // This is set first, so any finish not reached through select(), such as back, reports the
        // cancel together with the same uid.
        setResult(RESULT_CANCELED, new Intent().putExtra("uid", getIntent().getStringExtra("uid")));
        assignments = new ProfileAssignmentRepository(getAppConfig());
        profiles = new StockTakeProfileRepository(getAppConfig());
        // If the outlet has no assignments this stays empty, findByIds then returns an empty list,
        // and the error view below is shown.
        List<Long> ids = new ArrayList<>();
        for (ProfileAssignment assignment : assignments.findByOutlet(getAppConfig().getOutlet().getId())) {
            ids.add(assignment.getProfileId());
        }
        adapter = new StockTakeProfileListAdapter();
        RecyclerView list = findViewById(R.id.vRecyclerView);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // For a non-empty id list the result may be Realm results read through the profiles
        // repository's Realm, which stays open until onDestroy.
        adapter.updateProfiles(profiles.findByIds(ids, "StockTakeBySegment"));
        // Checked after the update, so a zero count means no assigned profile has the segment
        // type.
        if (adapter.getItemCount() == 0) {
            ErrorRetryView error = findViewById(R.id.vErrorRetryView);
            error.setErrorDescription(getString(R.string.com_obtevia_xilnex_module_stocktake_noProfileFound));
            error.setVisibility(View.VISIBLE);
        }
        findViewById(R.id.vBtnCreate).setOnClickListener(v -> select());
    }

    private void select() {
        // The segment's setProfileIds is given a RealmList, so the ticked ids are collected into
        // one directly; none ticked stores an empty list.
        RealmList<Long> ids = new RealmList<>();
        for (StockTakeProfile profile : adapter.getSelectedProfiles()) {
            ids.add(profile.getId());
        }
        String uid = getIntent().getStringExtra("uid");
        SegmentStore store = new SegmentStore(getAppConfig());
        StockTakeSegment segment = store.getSegment(uid);
        // The write runs in a transaction on the same store's Realm that the segment was read
        // from.
        store.getRealm().executeTransaction(r -> segment.setProfileIds(ids));
        // The store is closed once the write is committed and before the result is set and the
        // screen finishes.
        store.close();
        setResult(RESULT_OK, new Intent().putExtra("uid", uid));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Realms opened in onCreate; the adapter's profiles are not read after this.
        assignments.close();
        profiles.close();
    }
}
