/*
 * Lists the session outlet's transfer-to stock movements for a chosen date range and lets the user
 * start a new one. onViewCreated binds the views, creates the loader and adapter, and defaults
 * both bounds to today. onResume and the range picker both call loadRange, which widens the bounds
 * to whole days, shows them in the label and calls fetchHistory. ListLoadedListener and
 * ListErrorListener then update the list, loading icon and retry view directly through
 * package-visible fields. When the view is destroyed, the pending search is cancelled by its tag.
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

import app.inventory.api.MovementApi;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.network.EventBus;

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

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import util.DateUtils;
import common.lib.util.DialogHelper;

public class IbtToHistoryListingFragment extends BaseSessionFragment implements View.OnClickListener {

    @BindView(R.id.vCreateSegment)
    FloatingActionButton vCreateSegment;

    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;

    @BindView(R.id.vCurrentFilterInfo)
    TextView vCurrentFilterInfo;

    @BindView(R.id.vBtnSelectDate)
    MaterialButton vBtnSelectDate;

    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;

    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;

    /**
     * Package-visible so ListLoadedListener can hand it mapped results.
     */
    IbtToListAdapter adapter;

    /**
     * Created in onViewCreated, which runs before the first load in onResume needs it.
     */
    private MovementApi loader;

    /**
     * Start of the range in UTC milliseconds, in the form the range picker returns. Zero means
     * unset and is replaced by today in onViewCreated. The value lives on the fragment, so it
     * outlasts a destroyed view.
     */
    private long dateFrom;

    /**
     * End of the range, in the same form and with the same zero rule as dateFrom.
     */
    private long dateTo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ibt_to_listing, container, false);
    }

    /**
     * Widens the stored bounds to whole days in the device time zone, so the search covers all of
     * both end days. The same two dates go to the label and to the query.
     */
    private void loadRange(long start, long end) {
        vLoadingIcon.setVisibility(View.VISIBLE);

        Calendar startCal = Calendar.getInstance();
        startCal.setTime(DateUtils.Utc.toDate(start));
        // The minimums are 0 for hour, minute, second and millisecond, so the start becomes
        // 00:00:00.000 of its day.
        startCal.set(Calendar.HOUR_OF_DAY, startCal.getActualMinimum(Calendar.HOUR_OF_DAY));
        startCal.set(Calendar.MINUTE, startCal.getActualMinimum(Calendar.MINUTE));
        startCal.set(Calendar.SECOND, startCal.getActualMinimum(Calendar.SECOND));
        startCal.set(Calendar.MILLISECOND, startCal.getActualMinimum(Calendar.MILLISECOND));


        Calendar endCal = Calendar.getInstance();
        endCal.setTime(DateUtils.Utc.toDate(end));
        // The maximums are 23, 59, 59 and 999, so the end becomes 23:59:59.999. Picking a single
        // day therefore gives a range one millisecond short of 24 hours.
        endCal.set(Calendar.HOUR_OF_DAY, endCal.getActualMaximum(Calendar.HOUR_OF_DAY));
        endCal.set(Calendar.MINUTE, endCal.getActualMaximum(Calendar.MINUTE));
        endCal.set(Calendar.SECOND, endCal.getActualMaximum(Calendar.SECOND));
        endCal.set(Calendar.MILLISECOND, endCal.getActualMaximum(Calendar.MILLISECOND));

        showFilterInfo(startCal.getTime(), endCal.getTime());
        fetchHistory(startCal.getTime(), endCal.getTime());
    }

    /**
     * The listeners keep these exact dates, so their retry actions repeat the same query and not
     * the fragment's current range. The request carries IBT_TO_HISTORY_TAG, which onDestroyView uses to
     * cancel it.
     */
    final void fetchHistory(Date startDate, Date endDate) {
        vLoadingIcon.show();
        vErrorRetryView.setVisibility(View.GONE);

        loader.searchMovements(
                "TransferTo",
                null,
                startDate,
                endDate,
                getSession().getOutlet().getId(),
                new ListLoadedListener(this, startDate, endDate),
                new ListErrorListener(this, startDate, endDate),
                History.IBT_TO_HISTORY_TAG, true);
    }

    /**
     * Compares the formatted dates rather than the instants, because the start and end of one day
     * differ by almost 24 hours yet format alike. Equal text selects the single-date string;
     * otherwise the range string is used.
     */
    private void showFilterInfo(Date start, Date end) {
        String info;
        if (DateUtils.formatDate(start).equals(DateUtils.formatDate(end))) {
            info = getString(R.string.stockMovement_ibtTo_dateSpecific, DateUtils.formatDate(start));
        } else {
            info = getString(R.string.stockMovement_ibtTo_dateRange, DateUtils.formatDate(start), DateUtils.formatDate(end));
        }

        vCurrentFilterInfo.setText(info);
    }

    /**
     * Preselects the stored range. On confirm, the new bounds are kept in the fields, so later
     * loads from onResume reuse them.
     */
    private void showDatePicker() {
        MaterialDatePicker.Builder<Pair<Long, Long>>
                builder = MaterialDatePicker.Builder.dateRangePicker();
        builder.setSelection(new Pair<>(dateFrom, dateTo));
        MaterialDatePicker<Pair<Long, Long>> picker = builder.build();
        picker.show(getParentFragmentManager(), picker.toString());
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {
                dateFrom = selection.first;
                dateTo = selection.second;
                loadRange(selection.first, selection.second);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the last stored range each time the fragment resumes, including when the
        // user comes back from IbtToActivity.
        loadRange(dateFrom, dateTo);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Builds today's local calendar date with hour, minute and second set to zero in UTC. This
        // matches the UTC-midnight form the range picker uses, so the picker preselects today
        // rather than a neighbouring day.
        Calendar calendar = Calendar.getInstance();
        Calendar calendarUtc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendarUtc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);

        // Only unset bounds get today, so a range chosen before the view was recreated is kept.
        if (dateFrom == 0) {
            dateFrom = calendarUtc.getTimeInMillis();
        }
        if (dateTo == 0) {
            dateTo = calendarUtc.getTimeInMillis();
        }

        // Both buttons are handled by this fragment's onClick, which dispatches by view id.
        vCreateSegment.setOnClickListener(this);

        this.loader = new MovementApi();

        this.adapter = new IbtToListAdapter();
        this.adapter.setClickListener(new IbtToListAdapter.IbtToClickListener() {
            @Override
            public void onItemClick(StockMovement movement) {
                // Opens the tapped movement by its local id.
                IbtToActivity.open(requireContext(), null, movement.getLocalId(), false);
            }
        });
        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        vRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), RecyclerView.VERTICAL));

        vBtnSelectDate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vCreateSegment) {
            // Creates a segment only after confirmation. It is saved with the current time as its
            // confirmed date and movement type 3, then opened by its uid with the last flag true.
            // Cancel does nothing.
            DialogHelper.confirm(
                    requireContext(), null,
                    getString(R.string.stockMovement_ibtTo_createSegment), true,
                    getString(R.string.stockMovement_createSegment),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StockMovementDao dao = new StockMovementDao(getSession());
                            StockMovement seg = new StockMovement();
                            seg.setConfirmedDate(new Date());
                            seg.setMovementType(3);
                            dao.save(seg);
                            IbtToActivity.open(requireContext(), seg.getUid(), null, true);
                            // Closed only after the saved segment's uid has been passed to the
                            // activity.
                            dao.close();
                        }
                    },
                    getString(R.string.general_cancel), null).show();
        } else if (id == R.id.vBtnSelectDate) {
            showDatePicker();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any search still tagged by fetchHistory, because its listeners write to the
        // views being destroyed.
        EventBus.getInstance().cancel(History.IBT_TO_HISTORY_TAG);
    }

    /**
     * Request tag shared by fetchHistory and the cancel in onDestroyView.
     */
    interface History {
        String IBT_TO_HISTORY_TAG = "tg.gt.we.of";
    }


}
