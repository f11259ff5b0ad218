/*
 * Shows locally stored write-off drafts whose dates fall in a chosen range, and lets the user open
 * one or create a new one. The range is kept in two millisecond fields: onViewCreated defaults
 * them to today, the date picker replaces them, and onResume and each picker confirmation pass
 * them to applyDateFilter. applyDateFilter widens them to whole days, labels the filter and calls
 * loadDrafts, which queries the DAO synchronously and fills the adapter. The DAO is opened in
 * onViewCreated and closed in onDestroyView, so loads must happen between those two calls.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.WriteOffActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.WriteOffListAdapter;
import util.DateUtils;
import common.lib.util.DialogHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WriteOffDraftListingFragment extends BaseSessionFragment
        implements View.OnClickListener {

    /**
     * The bound view fields are not private because the generated
     * WriteOffDraftListingFragment_ViewBinding assigns them directly when ButterKnife.bind runs in
     * onViewCreated.
     */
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
     * Zero means no range has been chosen yet; onViewCreated replaces it with today's date.
     */
    private long fromDateMillis;

    /**
     * End of the picker selection, in the same millisecond form as fromDateMillis and with the
     * same zero default.
     */
    private long toDateMillis;

    /**
     * Created in onViewCreated and refilled by loadDrafts on every filter change.
     */
    private WriteOffListAdapter adapter;

    private StockMovementDao writeOffRepository;

    /**
     * The calendar date of each end is read in UTC, as the picker supplies it, and is then
     * clamped in the device's default time zone. For example, a from and to on the
     * same day become 00:00:00.000 to 23:59:59.999 of that day, so drafts at any time of that day
     * match.
     */
    private void applyDateFilter(long fromMillis, long toMillis) {
        // The query in loadDrafts is synchronous, so the loader is hidden again at the end of
        // loadDrafts, within this same call.
        vLoadingIcon.setVisibility(View.VISIBLE);

        // Widen the range to cover the whole of the first and last day
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(DateUtils.Utc.toDate(fromMillis));
        // getActualMinimum gives 0 for hour, minute, second and millisecond, so the start becomes
        // the first instant of its day.
        cal1.set(Calendar.HOUR_OF_DAY, cal1.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal1.set(Calendar.MINUTE, cal1.getActualMinimum(Calendar.MINUTE));
        cal1.set(Calendar.SECOND, cal1.getActualMinimum(Calendar.SECOND));
        cal1.set(Calendar.MILLISECOND, cal1.getActualMinimum(Calendar.MILLISECOND));

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(DateUtils.Utc.toDate(toMillis));
        // getActualMaximum gives 23, 59, 59 and 999. For example, a range from the 3rd to the 5th
        // becomes the 3rd at 00:00:00.000 through the 5th at 23:59:59.999.
        cal2.set(Calendar.HOUR_OF_DAY, cal2.getActualMaximum(Calendar.HOUR_OF_DAY));
        cal2.set(Calendar.MINUTE, cal2.getActualMaximum(Calendar.MINUTE));
        cal2.set(Calendar.SECOND, cal2.getActualMaximum(Calendar.SECOND));
        cal2.set(Calendar.MILLISECOND, cal2.getActualMaximum(Calendar.MILLISECOND));

        // The label and the query both use the widened dates, so what the label shows is exactly
        // what is searched.
        showFilterInfo(cal1.getTime(), cal2.getTime());
        loadDrafts(cal1.getTime(), cal2.getTime());
    }

    private void loadDrafts(Date fromDate, Date toDate) {
        // Type 2 is the same value that onClick saves new segments with, so a segment created here
        // appears in this list once the fragment resumes.
        List<StockMovement> drafts = writeOffRepository.findByTypeAndDateRange(2, fromDate, toDate);

        // With no drafts, the not-found message replaces the list. Either way, exactly one of the
        // two views is visible.
        if (drafts.size() == 0) {
            vErrorRetryView.setErrorDescription(getString(R.string.general_search_resultNotFound));
            vErrorRetryView.setVisibility(View.VISIBLE);
            vRecyclerView.setVisibility(View.GONE);
        } else {
            vErrorRetryView.setVisibility(View.GONE);
            vRecyclerView.setVisibility(View.VISIBLE);
        }

        // setItems runs even for an empty list, so rows from the previous range are removed.
        adapter.setItems(drafts);
        vLoadingIcon.setVisibility(View.GONE);
    }

    private void showFilterInfo(Date fromDate, Date toDate) {
        String from = DateUtils.formatDate(fromDate);
        String to = DateUtils.formatDate(toDate);

        // Both ends format the same when they fall on one day, for example a single-day range from
        // 00:00 to 23:59:59.999, and then the single-date string is shown instead of the range
        // string.
        vCurrentFilterInfo.setText(
                from.equalsIgnoreCase(to) ?
                        getString(R.string.stockMovement_writeOff_dateSpecific, from) :
                        getString(R.string.stockMovement_writeOff_dateRange, from, to));
    }
    private void showDatePicker() {
        MaterialDatePicker.Builder<androidx.core.util.Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        // Opens the picker with the current range already selected.
        builder.setSelection(new androidx.core.util.Pair<Long, Long>(fromDateMillis, toDateMillis));
        MaterialDatePicker<androidx.core.util.Pair<Long, Long>> datePicker = builder.build();
        datePicker.show(getParentFragmentManager(),datePicker.toString());
        // The listener runs only when the user confirms; cancelling leaves both fields and the
        // list unchanged.
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<androidx.core.util.Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(androidx.core.util.Pair<Long, Long> result) {
                // The new values are stored before filtering, so the next picker and every later
                // onResume reuse this range.
                fromDateMillis = result.first;
                toDateMillis = result.second;
                applyDateFilter(result.first,result.second);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so drafts created or edited in WriteOffActivity show up when
        // the user returns.
        applyDateFilter(fromDateMillis, toDateMillis);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Default both ends of the range to today's date at midnight UTC
        Calendar cal1 = Calendar.getInstance();
        // Today's year, month and day come from the device's zone in cal1 and are written into a
        // UTC calendar.
        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal2.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
                cal1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // A nonzero value is kept, so a range chosen earlier survives the view being recreated
        // while this fragment instance lives.
        if (fromDateMillis == 0)
            fromDateMillis = cal2.getTimeInMillis();

        if (toDateMillis == 0)
            toDateMillis = cal2.getTimeInMillis();

        vCreateSegment.setOnClickListener(this);
        // Stays open while the view exists and is closed in onDestroyView.
        writeOffRepository = new StockMovementDao(getSession());
        adapter = new WriteOffListAdapter();

        // A tapped draft is opened by passing its uid, null and true to WriteOffActivity.start.
        adapter.setOnItemClickListener(
                new WriteOffListAdapter.OnWriteOffDocumentClickListener() {
                    @Override
                    public void onItemClick(StockMovement stockMovement) {
                        WriteOffActivity.start(
                                requireContext(),
                                stockMovement.getUid(), null, true);
                    }
                });

        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        vBtnSelectDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Creating a segment asks for confirmation first; only the positive button saves anything.
        if (view.getId() == R.id.vCreateSegment) {
            DialogHelper.confirm(
                    requireContext(),
                    null,
                    getString(R.string.stockMovement_writeOff_createSegment),
                    true,
                    getString(R.string.stockMovement_createSegment),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A separate DAO is opened for this save, apart from
                            // writeOffRepository, and closed once the activity has been started.
                            StockMovementDao localRepo =
                                    new StockMovementDao(getSession());
                            StockMovement stockMovement =
                                    new StockMovement();
                            stockMovement.setConfirmedDate(new Date());
                            stockMovement.setMovementType(2);
                            localRepo.save(stockMovement);

                            // The uid is read after save and passed with the same null and true
                            // arguments used when opening an existing draft.
                            WriteOffActivity.start(requireContext(), stockMovement.getUid(), null, true);

                            localRepo.close();
                        }
                    },
                    getString(R.string.general_cancel),
                    null).show();

        } else if (view.getId() == R.id.vBtnSelectDate) {
            showDatePicker();
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Uses the same layout as WriteOffHistoryListingFragment, which is why both binding
        // classes look up the same six ids.
        return inflater.inflate(R.layout.fragment_write_off_listing, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Closes the DAO opened in onViewCreated; it must not be used after this.
        writeOffRepository.close();
    }
}
