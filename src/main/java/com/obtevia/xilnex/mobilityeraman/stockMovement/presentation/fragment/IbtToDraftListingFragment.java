/*
 * Lists stock movements of type 3 whose dates fall in a chosen day range, and lets the user open
 * one or create a new one. onViewCreated binds the views, defaults the range to today, opens a
 * StockMovementDao and wires the adapter and buttons. onResume then calls applyDateRange, which
 * widens the stored millis to whole days, updates the filter label and queries the DAO through
 * loadDraftsBetween. Picking a new range stores it and reapplies it, so each later resume reloads
 * that range.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtToActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.IbtToListAdapter;
import util.DateUtils;
import common.lib.util.DialogHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class IbtToDraftListingFragment extends BaseSessionFragment implements View.OnClickListener{

    // view bindings
    @BindView(R.id.vCurrentFilterInfo)
    TextView vCurrentFilterInfo;
    @BindView(R.id.vBtnSelectDate)
    MaterialButton vBtnSelectDate;
    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;
    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;
    @BindView(R.id.vCreateSegment)
    FloatingActionButton vCreateSegment;


    private IbtToListAdapter adapter;

    /**
     * Opened in onViewCreated and closed in onDestroyView, so it is usable only while the view
     * exists.
     */
    private StockMovementDao repository;

    /**
     * Range ends as midnight UTC millis, the form the picker returns; 0 means unset and is
     * replaced by today in onViewCreated.
     */
    private long toMillis;
    private long fromMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ibt_to_listing, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from IbtToActivity, so edits made there show
        // up. It relies on onViewCreated having set the range and the repository.
        applyDateRange(fromMillis, toMillis);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the DAO opened in onViewCreated; a new one is opened if the view is created
        // again.
        repository.close();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        Calendar today = Calendar.getInstance();

        // set the date in UTC, as the Date picker always give UTC values.
        Calendar todayUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Keeps the local calendar date but places it at midnight UTC. For example, 5 March at
        // 01:00 in UTC+8 becomes 5 March 00:00 UTC rather than 4 March 17:00 UTC, which matches
        // what the picker gives for that day.
        todayUTC.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0,0,0);

        // default value
        if(fromMillis == 0)
            fromMillis = todayUTC.getTimeInMillis();

        if(toMillis == 0)
            toMillis = todayUTC.getTimeInMillis();

        vCreateSegment.setOnClickListener(this);

        repository = new StockMovementDao(getSession());

        // initialize the adapter
        adapter = new IbtToListAdapter();
        adapter.setClickListener(new IbtToListAdapter.IbtToClickListener() {
            @Override
            public void onItemClick(StockMovement toMovement) {
                // Opens the tapped movement by its uid, the same call used after a new segment is
                // created.
                IbtToActivity.open(requireContext(), toMovement.getUid(), null, true);
            }
        });

        // set the view params
        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        vBtnSelectDate.setOnClickListener(this);
    }

    // fetch and load all the IBT To drafts between the date range
    private void loadDraftsBetween(Date fromDate, Date toDate) {

        // Type 3 matches the type given to new segments in onClick, so those appear here once
        // their date is in range. The query runs on the calling thread.
        List<StockMovement> movements =
                repository.findByTypeAndDateRange(3, fromDate, toDate);

        // check of the data is empty, then display the error
        if(movements.size() == 0) {
            vErrorRetryView.setErrorDescription(getString(R.string.general_search_resultNotFound));
            vErrorRetryView.setVisibility(View.VISIBLE);
            vRecyclerView.setVisibility(View.GONE);
        } else {
            vErrorRetryView.setVisibility(View.GONE);
            vRecyclerView.setVisibility(View.VISIBLE);
        }

        adapter.updateItems(movements);
        // Hidden only after the query and the adapter update have finished.
        vLoadingIcon.setVisibility(View.GONE);
    }

    // show the current filter info
    private void showFilterInfo(Date fromDate, Date toDate) {
        // The two formatted strings are compared ignoring case, and when they match only the
        // single-date text is shown.
        String rawFromDate = DateUtils.formatDate(fromDate);
        String rawToDate = DateUtils.formatDate(toDate);

        // if the from and the to are both same then only show one
         vCurrentFilterInfo.setText(rawFromDate.equalsIgnoreCase(rawToDate)?
                 getString(R.string.stockMovement_ibtTo_dateSpecific, rawFromDate):
                 getString(R.string.stockMovement_ibtTo_dateRange, rawFromDate, rawToDate));
    }

    // apply the given date range
    private void applyDateRange(long rawFromDate, long rawToDate) {

        // Shown here and hidden at the end of loadDraftsBetween.
        vLoadingIcon.setVisibility(View.VISIBLE);

        Calendar fromDate = Calendar.getInstance();
        // The picker millis become a Calendar in the device's default zone, pushed back to the
        // first millisecond of that day, 00:00:00.000.
        fromDate.setTime(DateUtils.Utc.toDate(rawFromDate));

        fromDate.set(Calendar.HOUR_OF_DAY, fromDate.getActualMinimum(Calendar.HOUR_OF_DAY));
        fromDate.set(Calendar.MINUTE, fromDate.getActualMinimum(Calendar.MINUTE));
        fromDate.set(Calendar.SECOND, fromDate.getActualMinimum(Calendar.SECOND));
        fromDate.set(Calendar.MILLISECOND, fromDate.getActualMinimum(Calendar.MILLISECOND));

        Calendar toDate = Calendar.getInstance();
        toDate.setTime(DateUtils.Utc.toDate(rawToDate));
        // The end moves to the last millisecond of its day, 23:59:59.999. A range of 5 March to 7
        // March therefore includes drafts from all of 7 March.
        toDate.set(Calendar.HOUR_OF_DAY, toDate.getActualMaximum(Calendar.HOUR_OF_DAY));
        toDate.set(Calendar.MINUTE, toDate.getActualMaximum(Calendar.MINUTE));
        toDate.set(Calendar.SECOND, toDate.getActualMaximum(Calendar.SECOND));
        toDate.set(Calendar.MILLISECOND, toDate.getActualMaximum(Calendar.MILLISECOND));

        showFilterInfo(fromDate.getTime(), toDate.getTime());
        loadDraftsBetween(fromDate.getTime(), toDate.getTime());
    }

    // opens the date picker
    private void openDatePicker() {

        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.dateRangePicker();
        // Preselects the current range so the picker opens showing the active filter.
        builder.setSelection(new Pair<>(fromMillis, toMillis));
        MaterialDatePicker picker = builder.build();
        // The picker's own toString serves as its fragment tag.
        picker.show(getParentFragmentManager(), picker.toString());
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {
                // Stored before reloading so that later calls to applyDateRange from onResume() reuse
                // the chosen range.
                fromMillis = selection.first;
                toMillis = selection.second;

                applyDateRange(selection.first, selection.second);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBtnSelectDate :
                openDatePicker();
                break;
            case R.id.vCreateSegment :
                // Asks for confirmation first, and only the positive button creates a segment.
                // Cancel passes a null listener, so it only closes the dialog.
                DialogHelper.confirm(requireContext(), null, getString(R.string.stockMovement_ibtTo_createSegment),
                        true, getString(R.string.stockMovement_createSegment), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Uses its own DAO, closed after the activity is opened and
                                // separate from the fragment's repository.
                                StockMovementDao repo = new StockMovementDao(getSession());

                                StockMovement toMovement = new StockMovement();
                                toMovement.setConfirmedDate(new Date());
                                toMovement.setMovementType(3);
                                // Saved before getUid is read below, so the activity receives the
                                // uid as it stands after saving.
                                repo.save(toMovement);

                                IbtToActivity.open(requireContext(), toMovement.getUid(), null, true);
                                repo.close();
                            }
                        }, getString(R.string.general_cancel), null).show();
                break;
        }
    }
}
