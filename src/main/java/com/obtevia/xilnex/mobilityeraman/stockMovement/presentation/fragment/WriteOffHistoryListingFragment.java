/*
 * Fetches write-offs through MovementApi for a date range and lists them, with a button that
 * creates a new local write-off segment. The date fields default to today in onViewCreated, and
 * onResume and the range picker both send them through applyDateFilter, which clamps them to whole
 * days and calls loadHistory. loadHistory starts a request with two listener objects that hold
 * this fragment and the range. They write directly into its package-private adapter and views, and
 * their retry click listeners call loadHistory again. onDestroyView passes EventBus the same tag
 * string that loadHistory sends.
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

import app.inventory.api.MovementApi;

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
import app.network.EventBus;
import util.DateUtils;
import common.lib.util.DialogHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Lists write-offs fetched from the server for the session's outlet over a chosen date range.
 * Unlike the draft list, loading is asynchronous, and results arrive in ListLoadListener or
 * WriteOffListErrorListener.
 */
public class WriteOffHistoryListingFragment extends BaseSessionFragment implements
        View.OnClickListener {
    /**
     * Package-private because ListLoadListener calls setItems on it when results arrive.
     */
    WriteOffListAdapter adapter;

    /**
     * The view fields are not private because the generated binding class assigns them, and the
     * listener classes read them directly.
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
     * Created in onViewCreated, so any load before that point has no service to call.
     */
    private MovementApi historyService;

    /**
     * Zero means no range has been chosen yet; onViewCreated replaces it with today's date.
     */
    private long fromDateMillis;

    /**
     * End of the picker selection; zero until onViewCreated sets it to the same day as
     * fromDateMillis.
     */
    private long toDateMillis;

    /**
     * Turns the stored millisecond range into whole days in the device's default zone, then labels
     * and searches it. For example, a range from the 3rd to the 5th becomes the 3rd at
     * 00:00:00.000 through the 5th at 23:59:59.999.
     */
    private void applyDateFilter(long fromMillis, long toMillis) {
        vLoadingIcon.setVisibility(View.VISIBLE);

        // Widen the range to cover the whole of the first and last day
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(DateUtils.Utc.toDate(fromMillis));
        cal1.set(Calendar.HOUR_OF_DAY,
                cal1.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal1.set(Calendar.MINUTE, cal1.getActualMinimum(Calendar.MINUTE));
        cal1.set(Calendar.SECOND, cal1.getActualMinimum(Calendar.SECOND));
        cal1.set(Calendar.MILLISECOND,
                cal1.getActualMinimum(Calendar.MILLISECOND));

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(DateUtils.Utc.toDate(toMillis));
        cal2.set(Calendar.HOUR_OF_DAY,
                cal2.getActualMaximum(Calendar.HOUR_OF_DAY));
        cal2.set(Calendar.MINUTE, cal2.getActualMaximum(Calendar.MINUTE));
        cal2.set(Calendar.SECOND, cal2.getActualMaximum(Calendar.SECOND));
        cal2.set(Calendar.MILLISECOND,
                cal2.getActualMaximum(Calendar.MILLISECOND));

        // The label and the search both receive the clamped dates, so they always describe the
        // same range.
        showFilterInfo(cal1.getTime(), cal2.getTime());
        loadHistory(cal1.getTime(), cal2.getTime());
    }

    final void loadHistory(Date fromDate, Date toDate) {
        // The error view is hidden before the request is sent so a message from an earlier failure
        // does not stay under the loader.
        vLoadingIcon.show();
        vErrorRetryView.setVisibility(View.GONE);

        // The tag must match the one passed to cancel in onDestroyView. Each listener keeps fromDate and
        // toDate, so a retry repeats exactly this query.
        historyService.searchMovements("WriteOff",
                null, fromDate, toDate, getSession().getOutlet().getId(), new ListLoadListener(
                      this,  fromDate, toDate),
                   new WriteOffListErrorListener(this, fromDate, toDate), "tg.gt.we.of", true);
    }

    private void showFilterInfo(Date fromDate, Date toDate) {
        // When both ends format to the same text, as for a single clamped day, the single-date
        // string is shown instead of the range string.
        vCurrentFilterInfo.setText(
                DateUtils.formatDate(fromDate).equalsIgnoreCase(DateUtils.formatDate(toDate)) ?
                        getString(R.string.stockMovement_writeOff_dateSpecific, DateUtils.formatDate(fromDate)) :
                        getString(R.string.stockMovement_writeOff_dateRange, DateUtils.formatDate(fromDate), DateUtils.formatDate(toDate)));
    }

    private void showDatePicker() {
        MaterialDatePicker.Builder<androidx.core.util.Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        // Opens the picker with the range currently in use already selected.
        builder.setSelection(new androidx.core.util.Pair<Long, Long>(fromDateMillis, toDateMillis));
        MaterialDatePicker<androidx.core.util.Pair<Long, Long>> datePicker = builder.build();
        datePicker.show(getParentFragmentManager(), datePicker.toString());
        // Runs only on confirm; dismissing the picker keeps the old range and list.
        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<androidx.core.util.Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(androidx.core.util.Pair<Long, Long> result) {
                // The fields are updated before filtering so the next onResume reloads the newly
                // chosen range.
                fromDateMillis = result.first;
                toDateMillis = result.second;
                applyDateFilter(fromDateMillis, toDateMillis);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a new server request for the stored range.
        applyDateFilter(fromDateMillis, toDateMillis);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Default both ends of the range to today's date at midnight UTC
        Calendar cal1 = Calendar.getInstance();
        // The device-local calendar supplies the year, month and day, and the UTC calendar turns
        // them into that date's midnight.
        Calendar cal2 = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal2.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH),
                cal1.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        // Only a zero value is replaced, so a range picked earlier is kept when the view is
        // recreated.
        if (fromDateMillis == 0)
            fromDateMillis = cal2.getTimeInMillis();

        if (toDateMillis == 0)
            toDateMillis = cal2.getTimeInMillis();

        vCreateSegment.setOnClickListener(this);
        historyService = new MovementApi();
        adapter = new WriteOffListAdapter();

        adapter.setOnItemClickListener(new WriteOffListAdapter.OnWriteOffDocumentClickListener() {
            @Override
            public void onItemClick(StockMovement stockMovement) {
                // Server items are opened by passing null, their local id and false, the reverse
                // arrangement of the draft list, which passes the uid, null and true.
                WriteOffActivity.start(requireContext(), null, stockMovement
                        .getLocalId(), false);
            }
        });
        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        vBtnSelectDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the two buttons registered in onViewCreated reach this switch; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.vBtnSelectDate:
                showDatePicker();
                break;
            case R.id.vCreateSegment:
                DialogHelper
                        .confirm(requireContext(), null,
                                getString(R.string.stockMovement_writeOff_createSegment),
                                true,
                                getString(R.string.stockMovement_createSegment),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // A short-lived DAO is opened just for this save and
                                        // closed after the editor has been started.
                                        StockMovementDao localRepo = new StockMovementDao(getSession());
                                        StockMovement stockMovement =
                                                new StockMovement();
                                        stockMovement.setConfirmedDate(new Date());
                                        stockMovement.setMovementType(2);
                                        localRepo.save(stockMovement);

                                        // The saved segment's uid is handed to WriteOffActivity
                                        // with the same arguments the draft list uses.
                                        WriteOffActivity.start(requireContext(), stockMovement.getUid(), null, true);

                                        localRepo.close();
                                    }
                                }, getString(R.string.general_cancel), null).show();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                                    ViewGroup container, Bundle savedInstanceState) {
        // Shares its layout with the draft list, so both fragments bind the same six views.
        return inflater
                .inflate(R.layout.fragment_write_off_listing, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The tag must stay the same as the one in loadHistory, because only requests sent under
        // this tag are passed to cancel.
        EventBus.getInstance().cancel("tg.gt.we.of");
    }
}
