/*
 * Lists stock movements of type 4 whose confirmed date falls in a chosen range of days, and lets
 * the user pick that range or create a new type 4 movement. The range is kept as two UTC-midnight
 * millisecond values. onResume and the picker's confirm button both pass them to loadDateRange,
 * which turns them into a local start and end instant, writes the range caption and queries the
 * DAO. Tapping a row or confirming a creation opens IbtFromActivity with that movement's uid. The
 * DAO opened in onViewCreated stays open until onDestroy, and loadDocuments needs it and the
 * adapter to exist before onResume runs.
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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtFromActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.IbtFromListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import util.DateUtils;
import common.lib.util.DialogHelper;

public class IbtFromDraftListingFragment extends BaseSessionFragment implements View.OnClickListener {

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

    /**
     * Zero means "not set yet". A nonzero value survives a new view of the same fragment instance
     * and is reused instead of today.
     */
    private long fromMillis;
    private long toMillis;
    private IbtFromListAdapter adapter;
    private StockMovementDao repository;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ibt_from_listing, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        Calendar today = Calendar.getInstance();
        // Copies today's local year, month and day into a UTC calendar at 00:00:00, which gives
        // the UTC-midnight form the Material range picker uses for its selections. The millisecond
        // field keeps the current time's value, and loadDateRange overwrites it.
        Calendar selectedDate = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        selectedDate.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);

        if (this.fromMillis == 0) {
            this.fromMillis = selectedDate.getTimeInMillis();
        }

        if (this.toMillis == 0) {
            this.toMillis = selectedDate.getTimeInMillis();
        }

        vCreateSegment.setOnClickListener(this);
        repository = new StockMovementDao(getSession());
        adapter = new IbtFromListAdapter();
        adapter.setClickListener(new IbtFromListAdapter.IbtFromClickListener() {
            @Override
            public void onItemClick(StockMovement stockMovement) {
                IbtFromActivity.launch(requireContext(), stockMovement.getUid(), null, true);
            }
        });

        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        vBtnSelectDate.setOnClickListener(this);
    }

    private void loadDateRange(long fromMillis, long toMillis) {
        vLoadingIcon.setVisibility(View.VISIBLE);
        // Widen the range to cover the whole first and last day
        Calendar startFilterCal = Calendar.getInstance();
        startFilterCal.setTime(DateUtils.Utc.toDate(fromMillis));
        // The local calendars take the dates that DateUtils.Utc.toDate returns. The start is then
        // pinned to 00:00:00.000 and the end to 23:59:59.999. Picking the same day for both ends
        // therefore queries that one whole day.
        startFilterCal.set(Calendar.HOUR_OF_DAY, startFilterCal.getActualMinimum(Calendar.HOUR_OF_DAY));
        startFilterCal.set(Calendar.MINUTE, startFilterCal.getActualMinimum(Calendar.MINUTE));
        startFilterCal.set(Calendar.SECOND, startFilterCal.getActualMinimum(Calendar.SECOND));
        startFilterCal.set(Calendar.MILLISECOND, startFilterCal.getActualMinimum(Calendar.MILLISECOND));

        Calendar endFilterCal = Calendar.getInstance();
        endFilterCal.setTime(DateUtils.Utc.toDate(toMillis));
        endFilterCal.set(Calendar.HOUR_OF_DAY, endFilterCal.getActualMaximum(Calendar.HOUR_OF_DAY));
        endFilterCal.set(Calendar.MINUTE, endFilterCal.getActualMaximum(Calendar.MINUTE));
        endFilterCal.set(Calendar.SECOND, endFilterCal.getActualMaximum(Calendar.SECOND));
        endFilterCal.set(Calendar.MILLISECOND, endFilterCal.getActualMaximum(Calendar.MILLISECOND));

        // The caption uses the widened bounds, so both ends format to the same text when a single
        // day was picked.
        updateFilterInfo(startFilterCal.getTime(), endFilterCal.getTime());
        loadDocuments(startFilterCal.getTime(), endFilterCal.getTime());
    }

    private void loadDocuments(Date from, Date to) {
        // Type 4 is the movement type that onClick gives a newly created movement, so a new one
        // appears here whenever the range includes today.
        List<StockMovement> ibts = repository.findByTypeAndDateRange(4, from, to);

        // An empty result swaps the list for the not-found message. The adapter is still updated
        // below, so rows from an earlier range are cleared.
        if (ibts.size() == 0) {
            vErrorRetryView.setErrorDescription(getString(R.string.general_search_resultNotFound));
            vErrorRetryView.setVisibility(View.VISIBLE);
            vRecyclerView.setVisibility(View.GONE);
        } else {
            vErrorRetryView.setVisibility(View.GONE);
            vRecyclerView.setVisibility(View.VISIBLE);
        }

        adapter.updateItems(ibts);
        vLoadingIcon.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from IbtFromActivity reloads the list for the stored
        // range. onViewCreated has run before the first resume, so the DAO and adapter already
        // exist.
        loadDateRange(this.fromMillis, this.toMillis);
    }

    private void updateFilterInfo(Date from, Date to) {
        String fromDateStr = DateUtils.formatDate(from);
        String toDateStr = DateUtils.formatDate(to);

        // Equal formatted strings mean the range falls within one displayed date, which selects
        // the single-date caption.
        vCurrentFilterInfo.setText(fromDateStr.equalsIgnoreCase(toDateStr)
                ? getString(R.string.stockMovement_ibtFrom_dateSpecific, fromDateStr)
                : getString(R.string.stockMovement_ibtFrom_dateRange, fromDateStr, toDateStr));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vBtnSelectDate:
                showDatePicker();
                break;
            case R.id.vCreateSegment:
                DialogHelper.confirm(
                                requireContext(),
                                null,
                                getString(R.string.stockMovement_ibtFrom_createSegment),
                                true,
                                getString(R.string.stockMovement_createSegment),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // A separate DAO is opened for this save and closed after
                                        // the launch call. The field repository stays open for
                                        // listing.
                                        StockMovementDao repository = new StockMovementDao(getSession());
                                        StockMovement ibtFrom = new StockMovement();
                                        // The new movement gets the current time as its confirmed
                                        // date and type 4. Its uid, read after save, is what
                                        // IbtFromActivity receives.
                                        ibtFrom.setConfirmedDate(new Date());
                                        ibtFrom.setMovementType(4);
                                        repository.save(ibtFrom);
                                        IbtFromActivity.launch(requireContext(), ibtFrom.getUid(), null, true);
                                        repository.close();
                                    }
                                },
                                getString(R.string.general_cancel),
                                null)
                        .show();
                break;
        }
    }

    private void showDatePicker() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        // The picker opens with the stored range already selected.
        builder.setSelection(new Pair<Long, Long>(fromMillis, toMillis));
        final MaterialDatePicker picker = builder.build();
        picker.show(getParentFragmentManager(), picker.toString());
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {
                // Storing the confirmed bounds in the fields makes later resumes and the next
                // picker opening use this range instead of today.
                fromMillis = selection.first;
                toMillis = selection.second;

                loadDateRange(selection.first, selection.second);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the DAO opened in onViewCreated. The DAO used for creating a movement is closed
        // inside its own click handler.
        repository.close();
    }
}
