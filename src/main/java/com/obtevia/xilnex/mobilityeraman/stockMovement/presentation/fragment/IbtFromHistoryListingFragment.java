/*
 * Lists stock movements searched as "TransferFrom" for the session outlet over a chosen date
 * range, and lets the user open one or create a new one. The range is kept as UTC millis in
 * startMillis and endMillis. Both onResume and the range picker pass it to loadHistoryRange, which
 * widens it to whole local days, updates the filter text and calls fetchHistory. fetchHistory
 * sends a tagged search, and its ListResponseListener or ErrorResponseListener fills the adapter
 * or the ErrorRetryView. Those listeners retry through fetchHistory with the same dates.
 * onViewCreated must run before onResume, since it binds the views and creates the repository and
 * adapter.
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
import app.inventory.api.MovementApi;
import app.network.EventBus;
import util.DateUtils;
import common.lib.util.DialogHelper;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtFromActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.IbtFromListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IbtFromHistoryListingFragment extends BaseSessionFragment implements View.OnClickListener {

    /**
     * ButterKnife binds these views in onViewCreated. They are package-private because the
     * response and retry listeners in this package read and change them directly.
     */
    @BindView(R.id.vCurrentFilterInfo)
    TextView vCurrentFilterInfo;
    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;
    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;
    @BindView(R.id.vCreateSegment)
    FloatingActionButton vCreateSegment;
    @BindView(R.id.vBtnSelectDate)
    MaterialButton vBtnSelectDate;
    /**
     * These hold UTC millis of the first and last picked day, as MaterialDatePicker reports them.
     * Zero means no range has been set yet, and onViewCreated then puts today there.
     */
    private long startMillis;
    private long endMillis;
    private MovementApi transferRepository;
    /**
     * Package-private so that ListResponseListener can replace its items. It is created in
     * onViewCreated.
     */
    IbtFromListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ibt_from_listing, container, false);
    }

    /**
     * Widens the picked days to whole days in the device time zone, using each field's actual
     * minimum and maximum: the start goes to 00:00:00.000 and the end to 23:59:59.999. Picking one
     * day for both ends therefore searches that full day, and showFilterInfo shows the single-date
     * text.
     */
    private void loadHistoryRange(long startMillis, long endMillis) {
        vLoadingIcon.setVisibility(View.VISIBLE);
        Calendar startDate = Calendar.getInstance();
        startDate.setTime(DateUtils.Utc.toDate(startMillis));
        startDate.set(Calendar.HOUR_OF_DAY, startDate.getActualMinimum(Calendar.HOUR_OF_DAY));
        startDate.set(Calendar.MINUTE, startDate.getActualMinimum(Calendar.MINUTE));
        startDate.set(Calendar.SECOND, startDate.getActualMinimum(Calendar.SECOND));
        startDate.set(Calendar.MILLISECOND, startDate.getActualMinimum(Calendar.MILLISECOND));

        Calendar enDDate = Calendar.getInstance();
        enDDate.setTime(DateUtils.Utc.toDate(endMillis));
        enDDate.set(Calendar.HOUR_OF_DAY, enDDate.getActualMaximum(Calendar.HOUR_OF_DAY));
        enDDate.set(Calendar.MINUTE, enDDate.getActualMaximum(Calendar.MINUTE));
        enDDate.set(Calendar.SECOND, enDDate.getActualMaximum(Calendar.SECOND));
        enDDate.set(Calendar.MILLISECOND, enDDate.getActualMaximum(Calendar.MILLISECOND));
        showFilterInfo(startDate.getTime(), enDDate.getTime());
        fetchHistory(startDate.getTime(), enDDate.getTime());
    }

    /**
     * Searches for the exact dates given. The retry listeners call it again with their stored
     * dates, so a retry skips loadHistoryRange's day widening and filter text update.
     */
    void fetchHistory(final Date startDate, final Date endDate) {
        vLoadingIcon.show();
        // Hides any earlier error or no-result view before the new request. The listeners make it
        // visible again if needed.
        vErrorRetryView.setVisibility(View.GONE);
        // The request tag here must stay the same as the tag cancelled in onDestroyView, or pending searches
        // are not dropped there.
        transferRepository.searchMovements(
                "TransferFrom",
                null,
                startDate,
                endDate,
                getSession().getOutlet().getId(),
                new ListResponseListener(this, startDate, endDate),
                new ErrorResponseListener(this, startDate, endDate),
                "tg.gt.it.fm",
                true
        );
    }

    /**
     * Shows the single-date text only when both dates fall on one day; otherwise it shows the range
     * text.
     */
    private void showFilterInfo(Date startDate, Date endDate) {
        vCurrentFilterInfo.setText(DateUtils.formatDate(startDate).equals(DateUtils.formatDate(endDate)) ?
                getString(R.string.stockMovement_ibtFrom_dateSpecific, DateUtils.formatDate(startDate)) :
                getString(R.string.stockMovement_ibtFrom_dateRange, DateUtils.formatDate(startDate), DateUtils.formatDate(endDate))
        );
    }

    /**
     * Preselects the stored range. On confirm the range is stored before loading, so a later onResume or
     * picker reopening reuses it.
     */
    private void showDatePicker() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();
        // The stored UTC millis preselect the range, so reopening the picker shows the last
        // confirmed range, or today on first use.
        builder.setSelection(new Pair<>(startMillis, endMillis));
        final MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        // The picker's toString is used as its fragment manager tag, so each picker instance gets
        // its own tag.
        picker.show(getParentFragmentManager(), picker.toString());
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selectedDates) {
                startMillis = selectedDates.first;
                endMillis = selectedDates.second;
                loadHistoryRange(selectedDates.first, selectedDates.second);
            }
        });
    }

    /**
     * Reloads the stored range every time onResume runs, so the list is refreshed without a new
     * selection.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadHistoryRange(startMillis, endMillis);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Copies the local calendar date onto a UTC calendar with hour, minute and second set to
        // zero, which is the UTC day form the range picker selects. For example, in UTC+8 at 01:00
        // local time the UTC clock is still on the previous day, but the local day is the one
        // used.
        Calendar calendar = Calendar.getInstance();
        Calendar calendarUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarUTC.set(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0);
        // Only a zero field is filled. When the view is rebuilt on the same fragment instance, the
        // range already picked is kept.
        if (startMillis == 0) {
            startMillis = calendarUTC.getTimeInMillis();
        }
        if (endMillis == 0) {
            endMillis = calendarUTC.getTimeInMillis();
        }
        vCreateSegment.setOnClickListener(this);
        transferRepository = new MovementApi();
        adapter = new IbtFromListAdapter();
        // A row opens IbtFromActivity by the movement's local id, while the create flow below
        // passes the new movement's uid instead.
        adapter.setClickListener(new IbtFromListAdapter.IbtFromClickListener() {
            @Override
            public void onItemClick(StockMovement stockMovement) {
                IbtFromActivity.launch(requireContext(), null, stockMovement.getLocalId(), false);
            }
        });
        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        vBtnSelectDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vCreateSegment:
                // Creating a segment asks for confirmation first. Cancel has a null listener, so
                // that button only closes the dialog.
                DialogHelper.confirm(requireContext(),
                        null,
                        getString(R.string.stockMovement_ibtFrom_createSegment),
                        true,
                        getString(R.string.stockMovement_createSegment),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only after confirmation is a new movement built: its confirmed
                                // date is the current time and its movement type is 4. It is
                                // saved, then opened by its uid with true as the last argument.
                                StockMovementDao dao = new StockMovementDao(getSession());
                                StockMovement stockMovement = new StockMovement();
                                stockMovement.setConfirmedDate(new Date());
                                stockMovement.setMovementType(4);
                                dao.save(stockMovement);
                                IbtFromActivity.launch(
                                        requireContext(),
                                        stockMovement.getUid(),
                                        null,
                                        true
                                );
                                // The DAO is closed only after the launch call, which has already
                                // read the saved movement's uid.
                                dao.close();
                            }
                        },
                        getString(R.string.general_cancel),
                        null).show();
                break;
            case R.id.vBtnSelectDate:
                showDatePicker();
                break;
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same tag as searchMovements in fetchHistory, so searches still pending when onDestroyView
        // runs are cancelled.
        EventBus.getInstance().cancel("tg.gt.it.fm");
    }

}
