/*
 * Lists stock-return drafts, which are stored movements of type 1 whose dates fall in a chosen
 * range, and creates new ones. onViewCreated defaults the range to today, sets up the DAO and
 * adapter, and wires the create and date buttons. onResume then loads the list through
 * loadByDateRange, which widens the range to whole local days, updates the filter label and
 * queries the DAO in showDrafts. A range chosen in the picker is stored in the fields and loaded
 * at once. The create button asks for confirmation, saves a new type 1 movement dated now and
 * opens it in StockReturnActivity.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.util.Pair;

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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.StockReturnActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.StockReturnListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import util.DateUtils;
import common.lib.util.DialogHelper;

public class StockReturnDraftListingFragment extends BaseSessionFragment implements View.OnClickListener {

    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;
    @BindView(R.id.vCreateSegment)
    FloatingActionButton vCreateSegment;
    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;
    @BindView(R.id.vBtnSelectDate)
    MaterialButton vBtnSelectDate;
    @BindView(R.id.vCurrentFilterInfo)
    TextView vCurrentFilterInfo;
    /**
     * Opened in onViewCreated with the session and closed in onDestroyView; showDrafts queries it
     * on every load.
     */
    private StockMovementDao repository;
    /**
     * Its rows are replaced as a whole by showDrafts; tapping a row opens that movement's uid in
     * StockReturnActivity.
     */
    private StockReturnListAdapter adapter;
    /**
     * Range bounds in milliseconds, where 0 means unset. onViewCreated replaces an unset value with today at
     * 00:00 UTC. Because they are fields, a picked range is kept when onViewCreated runs again.
     */
    private long fromMillis;
    private long toMillis;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_return_listing, container, false);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Today's local date is written into a UTC calendar at 00:00, the form the range picker
        // uses for a day. Calendar.set leaves the milliseconds unchanged, so the value can sit up
        // to 999 ms past midnight; loadByDateRange resets the time fields anyway.
        Calendar cal = Calendar.getInstance();
        Calendar utcCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utcCalendar.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        if (fromMillis == 0) {
            fromMillis = utcCalendar.getTimeInMillis();
        }

        if (toMillis == 0) {
            toMillis = utcCalendar.getTimeInMillis();
        }
        vCreateSegment.setOnClickListener(this);
        repository = new StockMovementDao(getSession());
        adapter = new StockReturnListAdapter();
        adapter.setClickListener(new StockReturnListAdapter.StockReturnClickListener() {
            @Override
            public void onItemClick(StockMovement item) {
                StockReturnActivity.start(requireContext(), item.getUid(), null, true);
            }
        });
        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
        vBtnSelectDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The new movement gets type 1, the type showDrafts queries, and the current date, so it
        // is listed when today lies in the shown range. It is saved through its own DAO, separate
        // from the repository field, which is closed after StockReturnActivity is started.
        if (v.getId() == R.id.vCreateSegment) {
            DialogHelper.confirm(requireContext(),
                    null,
                    getString(R.string.stockMovement_stockReturn_createStockReturnSegment),
                    true,
                    getString(R.string.stockMovement_createSegment),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StockMovementDao dao = new StockMovementDao(getSession());
                            StockMovement newSegment = new StockMovement();
                            newSegment.setConfirmedDate(new Date());
                            newSegment.setMovementType(1);
                            dao.save(newSegment);

                            StockReturnActivity.start(requireContext(), newSegment.getUid(), null, true);
                            dao.close();
                        }
                    },
                    getString(R.string.general_cancel),
                    null)
                    .show();

        } else if (v.getId() == R.id.vBtnSelectDate) {
            showDateRangePicker();
        }
    }


    // Widens the range to the start of the first day and the end of the last day.
    private void loadByDateRange(long fromMillis, long toMillis) {
        // The icon shown here is hidden at the end of showDrafts, which runs within this same
        // call.
        vLoadingIcon.setVisibility(View.VISIBLE);
        // Each bound's UTC day is taken as a local date, then widened in the device zone, so
        // 00:00 UTC on a day becomes 00:00 to 23:59:59.999 local on that same day.
        Calendar fromCal = Calendar.getInstance();
        fromCal.setTime(DateUtils.Utc.toDate(fromMillis));
        fromCal.set(Calendar.HOUR_OF_DAY, fromCal.getActualMinimum(Calendar.HOUR_OF_DAY));
        fromCal.set(Calendar.MINUTE, fromCal.getActualMinimum(Calendar.MINUTE));
        fromCal.set(Calendar.SECOND, fromCal.getActualMinimum(Calendar.SECOND));
        fromCal.set(Calendar.MILLISECOND, fromCal.getActualMinimum(Calendar.MILLISECOND));

        Calendar toCal = Calendar.getInstance();
        toCal.setTime(DateUtils.Utc.toDate(toMillis));
        toCal.set(Calendar.HOUR_OF_DAY, toCal.getActualMaximum(Calendar.HOUR_OF_DAY));
        toCal.set(Calendar.MINUTE, toCal.getActualMaximum(Calendar.MINUTE));
        toCal.set(Calendar.SECOND, toCal.getActualMaximum(Calendar.SECOND));
        toCal.set(Calendar.MILLISECOND, toCal.getActualMaximum(Calendar.MILLISECOND));

        updateFilterInfo(fromCal.getTime(), toCal.getTime());
        // The label and the query use the same widened bounds, so a range from one day to the next
        // covers both days in full.
        showDrafts(fromCal.getTime(), toCal.getTime());
    }

    private void showDrafts(Date from, Date to) {
        List<StockMovement> drafts = repository.findByTypeAndDateRange(1, from, to);

        // An empty result shows the not-found message and hides the list. The adapter is still
        // given the empty list, so rows from an earlier range are cleared.
        if (drafts.size() == 0) {
            vErrorRetryView.setErrorDescription(getString(R.string.general_search_resultNotFound));
            vErrorRetryView.setVisibility(View.VISIBLE);
            vRecyclerView.setVisibility(View.GONE);
        } else {
            vErrorRetryView.setVisibility(View.GONE);
            vRecyclerView.setVisibility(View.VISIBLE);
        }
        adapter.updateItems(drafts);
        vLoadingIcon.setVisibility(View.GONE);
    }

    private void updateFilterInfo(Date from, Date to) {
        String fromDate = DateUtils.formatDate(from);
        String toDate = DateUtils.formatDate(to);

        // When both widened bounds format to the same text, as for a one-day range running from
        // 00:00 to 23:59:59.999 on one day, the single-date text is used; otherwise both dates are
        // shown.
        vCurrentFilterInfo.setText(fromDate.equalsIgnoreCase(toDate) ? getString(R.string.stockMovement_stockReturn_dateSpecific, fromDate) : getString(R.string.stockMovement_stockReturn_dateRange, fromDate, toDate));
    }

    private void showDateRangePicker() {
        MaterialDatePicker.Builder<Pair<Long, Long>> builder = MaterialDatePicker.Builder.dateRangePicker();

        // The picker opens on the stored bounds, which are UTC-midnight milliseconds like its own
        // selections.
        builder.setSelection(new Pair<>(fromMillis, toMillis));

        final MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        picker.show(getParentFragmentManager(), picker.toString());

        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {
                // Both bounds are stored before reloading, so the next onResume keeps the same range.
                fromMillis = selection.first;
                toMillis = selection.second;
                loadByDateRange(selection.first, selection.second);
            }
        });
    }

    /**
     * Reloads with the stored range each time onResume runs.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadByDateRange(fromMillis, toMillis);
    }

    /**
     * The repository opened in onViewCreated is closed after super.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        repository.close();
    }
}
