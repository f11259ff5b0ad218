/*
 * Lets the user pick stock-take profiles for the current outlet and starts a segment-based stock
 * take with them. onViewCreated reads the creation date and remark from the arguments, binds the
 * views, opens two profile repositories and a SegmentStore with the session, and fills the list
 * from loadSegments. When no profile is found it shows an error view. Tapping create saves a new
 * StockTakeSegment holding the selected profile ids, opens the scan screen for its uid and
 * finishes the host activity. onDestroyView closes the stores opened in onViewCreated.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import lib.core.app.module.data.stocktake.ProfileAssignment;
import lib.core.app.module.data.stocktake.ProfileAssignmentRepository;
import app.stocktake.profile.StockTakeProfile;
import lib.core.app.module.data.stocktake.StockTakeProfileRepository;
import app.storage.model.SegmentStore;
import app.storage.model.StockTakeSegment;

import com.google.android.material.button.MaterialButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.StockTakeSegmentScanActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.adapter.StockTakeProfileListAdapter;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StockTakeProfileSelectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * These fields are filled by ButterKnife.bind through
     * StockTakeProfileSelectFragment_ViewBinding, so they stay package-private for that class to
     * assign.
     */
    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;
    @BindView(R.id.vBtnCreate)
    MaterialButton vBtnCreate;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;
    private ProfileAssignmentRepository profileRepository;
    private StockTakeProfileRepository stockTakeRepository;
    /**
     * Opened with the repositories and closed in onDestroyView. onClick opens its own separate
     * SegmentStore for saving.
     */
    private SegmentStore stockTakeService;
    private StockTakeProfileListAdapter profileAdapter;
    /**
     * Both values come from the arguments in onViewCreated and are copied into the segment on
     * create.
     */
    private Date date;
    private String remark;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_take_profile_selection, container, false);
    }

    // Profiles assigned to the current outlet that support stock take by segment.
    private List<StockTakeProfile> loadSegments() {
        // Works in two steps: the outlet's assignments give a list of profile ids, and those ids
        // are then looked up with the StockTakeBySegment argument.
        List<ProfileAssignment> profileList = profileRepository.findByOutlet(getSession().getOutlet().getId());
        // An outlet with no assignments returns an empty list at once and skips the profile query.
        if (profileList.size() == 0) {
            return new ArrayList<>();
        }
        List<Long> profileIdList = new ArrayList<>();
        for (ProfileAssignment profile : profileList) {
            profileIdList.add(profile.getProfileId());
        }
        return stockTakeRepository.findByIds(profileIdList, "StockTakeBySegment");

    }

    public static StockTakeProfileSelectFragment newInstance(Date stockTakeCreationDate, String remark) {
        StockTakeProfileSelectFragment fragment = new StockTakeProfileSelectFragment();
        Bundle arg = new Bundle();
        // The date is stored as a Serializable and cast back to Date in onViewCreated. The key
        // strings must match there.
        arg.putSerializable("sk.te.st.cn.de", stockTakeCreationDate);
        arg.putString("sk.te.st.rmk", remark);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        date = (Date)getArguments().getSerializable("sk.te.st.cn.de");
        remark = getArguments().getString("sk.te.st.rmk");

        // Binding must come before the listener and adapter setup, which use the bound views.
        ButterKnife.bind(this, view);
        vBtnCreate.setOnClickListener(this);
        // Each store is opened with the current session and must be closed in onDestroyView.
        stockTakeRepository = new StockTakeProfileRepository(getSession());
        profileRepository = new ProfileAssignmentRepository(getSession());
        stockTakeService = new SegmentStore(getSession());

        profileAdapter = new StockTakeProfileListAdapter();
        vRecyclerView.setAdapter(profileAdapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

        // Profiles load synchronously while the view is created. An empty result shows the
        // not-found message through the error view.
        profileAdapter.updateProfiles(loadSegments());
        if (profileAdapter.getItemCount() == 0) {
            vErrorRetryView.setErrorDescription(getString(R.string.com_obtevia_xilnex_module_stocktake_noProfileFound));
            vErrorRetryView.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vBtnCreate) {
            // Example: selecting profiles 4 and 9 gives a segment with profile ids [4, 9].
            // Selecting none still saves a segment, with an empty id list.
            RealmList<Long> selectedProfind = new RealmList<>();
            List<StockTakeProfile> list = profileAdapter.getSelectedProfiles();
            for (StockTakeProfile profile : list) {
                selectedProfind.add(profile.getId());
            }
            // A separate store is opened and closed around this one save, apart from
            // stockTakeService.
            SegmentStore segmentStore = new SegmentStore(getSession());

            // The segment takes the outlet id and name and the username from the session, and the
            // date and remark from the arguments.
            StockTakeSegment segment = new StockTakeSegment(1, getSession().getOutlet().getId(), getSession().getOutlet().getName(), getSession().getUser().getUsername(), date, remark, new RealmList<>());
            segment.setProfileIds(selectedProfind);
            segmentStore.save(segment);
            segmentStore.close();
            // The scan activity receives only the uid of the saved segment, so the save must come
            // first.
            StockTakeSegmentScanActivity.start(getContext(), segment.getUid());

            // Because the host activity finishes, going back from the scan screen does not return
            // to this selection.
            requireActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These closes match the opens in onViewCreated, one set for each view lifetime.
        profileRepository.close();
        stockTakeRepository.close();
        stockTakeService.close();
    }
}
