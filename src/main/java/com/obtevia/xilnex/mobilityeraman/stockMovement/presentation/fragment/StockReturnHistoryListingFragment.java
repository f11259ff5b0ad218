/*
 * Lists stock-return movements for a chosen date range and lets the user start a new stock return.
 * The range lives in startMillis and endMillis; onResume and the date picker both pass it to
 * applyDateRange, which widens it to whole days, updates the caption and calls loadHistory.
 * loadHistory gives SuccessListener and ErrorListener that same range, and they fill the list or
 * the retry view and reuse it on retry. The code relies on onViewCreated, which creates loader and
 * adapter, running before onResume.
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

import app.network.EventBus;

import app.inventory.api.MovementApi;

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

import util.DateUtils;
import common.lib.util.DialogHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class StockReturnHistoryListingFragment extends BaseSessionFragment implements View.OnClickListener {

    /**
     * Created in onViewCreated; loadHistory dereferences it, so no search may start before then.
     */
    private MovementApi loader;
    /**
     * Range bounds in epoch millis; zero means not yet chosen, and onViewCreated replaces a zero
     * with today's date.
     */
    private long startMillis;
    private long endMillis;
    StockReturnListAdapter adapter;


    @BindView(R.id.vCurrentFilterInfo)
    TextView vCurrentFilterInfo;

    @BindView(R.id.vBtnSelectDate)
    MaterialButton vBtnSelectDate;

    @BindView(R.id.vCreateSegment)
    FloatingActionButton vCreateSegment;

    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;

    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;

    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stock_return_listing, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads on every resume with the stored range, so the list is fetched again each time
        // the fragment comes back to the foreground.
        applyDateRange(startMillis, endMillis);
    }


    /**
     * Turns the range into whole days: start is clamped to the first millisecond of its day and
     * end to the last, in the device's default time zone. For a single picked day, start becomes
     * 00:00:00.000 and end 23:59:59.999 of that day, so records from any time that day fall
     * inside.
     */
    private void applyDateRange(long startMillis, long endMillis) {
        vLoadingIcon.setVisibility(View.VISIBLE);

        Calendar dtStart = Calendar.getInstance();
        dtStart.setTime(DateUtils.Utc.toDate(startMillis));
        dtStart.set(Calendar.HOUR_OF_DAY, dtStart.getActualMinimum(Calendar.HOUR_OF_DAY));
        dtStart.set(Calendar.MINUTE, dtStart.getActualMinimum(Calendar.MINUTE));
        dtStart.set(Calendar.SECOND, dtStart.getActualMinimum(Calendar.SECOND));
        dtStart.set(Calendar.MILLISECOND, dtStart.getActualMinimum(Calendar.MILLISECOND));

        Calendar dtEnd = Calendar.getInstance();
        dtEnd.setTime(DateUtils.Utc.toDate(endMillis));
        dtEnd.set(Calendar.HOUR_OF_DAY, dtEnd.getActualMaximum(Calendar.HOUR_OF_DAY));
        dtEnd.set(Calendar.MINUTE, dtEnd.getActualMaximum(Calendar.MINUTE));
        dtEnd.set(Calendar.SECOND, dtEnd.getActualMaximum(Calendar.SECOND));
        dtEnd.set(Calendar.MILLISECOND, dtEnd.getActualMaximum(Calendar.MILLISECOND));


        showFilterInfo(dtStart.getTime(), dtEnd.getTime());

        loadHistory(dtStart.getTime(), dtEnd.getTime());
    }

    /**
     * Package-private so both retry listeners can rerun a search; each call builds new result
     * listeners carrying this range, so a later retry repeats exactly it.
     */
    final void loadHistory(Date date, Date toDate) {
        vLoadingIcon.show();
        // Clears any earlier error or empty message while the new request is pending.
        vErrorRetryView.setVisibility(View.GONE);

        // The tag string here must stay identical to the one cancelled in onDestroyView.
        loader.searchMovements("StockReturn", null, date, toDate,
                getSession().getOutlet().getId(), new SuccessListener(this, date, toDate),
                new ErrorListener(this, date, toDate), "tg.gt.sk.rs", true);
    }

    /**
     * When both dates format to the same text, the single-date caption is used; otherwise the
     * range caption shows both. Example: 00:00 and 23:59 of one day give the single-date caption.
     */
    private void showFilterInfo(Date date, Date toDate) {
        vCurrentFilterInfo.setText(DateUtils.formatDate(date).equals(DateUtils.formatDate(toDate)) ?
                        getString(R.string.stockMovement_stockReturn_dateSpecific, DateUtils.formatDate(date)) :
                        getString(R.string.stockMovement_stockReturn_dateRange, DateUtils.formatDate(date), DateUtils.formatDate(toDate))
        );

    }

    private void openDatePicker() {
        MaterialDatePicker.Builder builder = MaterialDatePicker.Builder.dateRangePicker();
        // Preselects the stored range so the picker opens on the current filter.
        builder.setSelection(new Pair<>(startMillis, endMillis));
        MaterialDatePicker datePicker = builder.build();

        datePicker.show(getParentFragmentManager(), datePicker.toString());

        datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
            @Override
            public void onPositiveButtonClick(Pair<Long, Long> selection) {
                // Stores the raw selection rather than the clamped dates, so reopening the picker
                // and onResume reuse it.
                StockReturnHistoryListingFragment.this.startMillis = selection.first;
                StockReturnHistoryListingFragment.this.endMillis = selection.second;
                applyDateRange(selection.first, selection.second);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // today supplies the local year, month and day; dtToday places them at 00:00:00 in UTC,
        // the form of the selection values the picker preselects and returns.
        Calendar today = Calendar.getInstance();
        Calendar dtToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dtToday.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), 0, 0, 0);


        // Only unset bounds get today, so a range picked earlier survives the view being recreated
        // while the fragment instance lives.
        if(startMillis == 0) {
            startMillis = dtToday.getTimeInMillis();
        }
        if(endMillis == 0) {
            endMillis = dtToday.getTimeInMillis();
        }

        vCreateSegment.setOnClickListener(this);

        loader = new MovementApi();

        adapter = new StockReturnListAdapter();
        adapter.setClickListener(new StockReturnListAdapter.StockReturnClickListener() {
            @Override
            public void onItemClick(StockMovement item) {
                // Opening an existing movement passes its local id and false; the create path
                // below passes a uid and true instead.
                StockReturnActivity.start(requireContext(), null, item.getLocalId(), false);
            }
        });
        vRecyclerView.setAdapter(adapter);
        vRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        vRecyclerView.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        vBtnSelectDate.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Both clickable views route here; any other id falls through with no action.
        switch (v.getId()) {
            case R.id.vBtnSelectDate:
                openDatePicker();
                break;
            case R.id.vCreateSegment:
                DialogHelper.confirm(requireContext(), null,
                        getString(R.string.stockMovement_stockReturn_createStockReturnSegment)
                        , true,
                        getString(R.string.stockMovement_createSegment), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // When the confirm listener runs, a header dated now with movement
                                // type 1 is saved first, then StockReturnActivity opens with its
                                // uid, and only after that is the DAO closed.
                                StockMovementDao dao = new StockMovementDao(getSession());
                                StockMovement header = new StockMovement();
                                header.setConfirmedDate(new Date());
                                header.setMovementType(1);
                                dao.save(header);

                                StockReturnActivity.start(requireContext(), header.getUid(), null, true);
                                dao.close();
                            }
                        }, getString(R.string.general_cancel), null).show();

                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Uses the same tag that loadHistory gives searchMovements, pairing this cancel with those
        // searches once the views they update are gone.
        EventBus.getInstance().cancel("tg.gt.sk.rs");
    }
}
