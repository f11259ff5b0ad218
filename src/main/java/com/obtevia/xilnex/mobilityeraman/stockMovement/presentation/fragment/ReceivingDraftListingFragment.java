/*
 * Lists locally saved receiving drafts for a date range chosen with a Material range picker, and
 * lets the user open one or create a new one. The start and end millis are picker-style UTC values
 * that live on the fragment. onResume and the picker callback both pass them to reloadByDateRange.
 * That method widens them to whole local days, updates the filter label, and queries the session's
 * StockMovementDao through showReceivings. The DAO is created in onViewCreated and closed in
 * onDestroyView, so a reload is only valid between those two calls.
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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.ReceivingActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.ReceivingListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import util.DateUtils;
import common.lib.util.DialogHelper;

public class ReceivingDraftListingFragment extends BaseSessionFragment implements
    View.OnClickListener {

  @BindView(R.id.vLoadingIcon)
  ContentLoadingProgressBar vLoadingIcon;

  @BindView(R.id.vCurrentFilterInfo)
  TextView vCurrentFilterInfo;

  @BindView(R.id.vCreateReceiving)
  FloatingActionButton vCreateReceiving;

  @BindView(R.id.vBtnSelectDate)
  MaterialButton vBtnSelectDate;

  @BindView(R.id.vRecyclerView)
  RecyclerView vRecyclerView;

  @BindView(R.id.vErrorRetryView)
  ErrorRetryView vErrorRetryView;

  /**
   * Opened in onViewCreated and closed in onDestroyView; showReceivings reads through it, so it
   * must not be used after the view is destroyed.
   */
  private StockMovementDao receivingRepository;

  private ReceivingListAdapter receivingAdapter;

  /**
   * A value of 0 means no range has been chosen yet, and onViewCreated then fills in today.
   */
  private long startDateMillis;

  private long endDateMillis;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_stock_movement_list, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // ButterKnife.bind finds ReceivingDraftListingFragment_ViewBinding by name and fills the
    // @BindView fields; the field reads below rely on it running first.
    ButterKnife.bind(this, view);
    // Takes today's local year, month and day and rebuilds them on a UTC calendar with the hour,
    // minute and second zeroed, which is the UTC-day form the range picker uses for its
    // selections.
    final Calendar today = Calendar.getInstance();
    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    now.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
    // Defaults are applied only while the fields are 0, so a range picked earlier survives when
    // the view is recreated on the same fragment instance.
    if (startDateMillis == 0) {
      startDateMillis = now.getTimeInMillis();
    }
    if (endDateMillis == 0) {
      endDateMillis = now.getTimeInMillis();
    }
    vCreateReceiving.setOnClickListener(this);
    receivingRepository = new StockMovementDao(getSession());
    receivingAdapter = new ReceivingListAdapter();
    receivingAdapter.setClickListener(new ReceivingListAdapter.ReceivingClickListener() {
      @Override
      public void onItemClick(StockMovement model) {
        // Draft rows open by uid, with the second id null and the flag true, the same arguments
        // used right after a new draft is created.
        ReceivingActivity.start(requireActivity(), model.getUid(), null, true);
      }
    });
    vRecyclerView.setAdapter(receivingAdapter);
    vRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
    vRecyclerView.addItemDecoration(
        new DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL));
    vBtnSelectDate.setOnClickListener(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads every time the fragment resumes, so drafts changed in ReceivingActivity appear on
    // return.
    reloadByDateRange(startDateMillis, endDateMillis);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Pairs with the DAO created in onViewCreated; the next view creation makes a new one.
    receivingRepository.close();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.vCreateReceiving) {
      DialogHelper.confirm(requireActivity(), null,
          getString(R.string.stockMovement_receiving_createReceivingSegment), true,
          getString(R.string.stockMovement_createSegment),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // The confirm action opens its own DAO instead of receivingRepository and closes it
              // after starting the activity. The new row gets movement type 0, the same type
              // showReceivings queries, so it shows up in this list.
              StockMovementDao stockMovementDao = new StockMovementDao(getSession());
              StockMovement receiving = new StockMovement();
              receiving.setConfirmedDate(new Date());
              receiving.setMovementType(0);
              stockMovementDao.save(receiving);
              ReceivingActivity.start(requireActivity(), receiving.getUid(), null, true);
              stockMovementDao.close();
            }
          },
          getString(R.string.general_cancel), null).show();
    } else if (v.getId() == R.id.vBtnSelectDate) {
      openDatePicker();
    }
  }

  /**
   * Turns the stored millis into whole local days. The start's time fields are set to their
   * minimums (00:00:00.000) and the end's to their maximums (23:59:59.999). A one-day selection
   * with equal from and to therefore still spans the full day.
   */
  private void reloadByDateRange(long dateFrom, long dateTo) {
    vLoadingIcon.setVisibility(View.VISIBLE);

    // get the start timestamp of the day from filtered value
    Calendar dateFromCal = Calendar.getInstance();
    dateFromCal.setTime(DateUtils.Utc.toDate(dateFrom));
    dateFromCal.set(Calendar.HOUR_OF_DAY, dateFromCal.getActualMinimum(Calendar.HOUR_OF_DAY));
    dateFromCal.set(Calendar.MINUTE, dateFromCal.getActualMinimum(Calendar.MINUTE));
    dateFromCal.set(Calendar.SECOND, dateFromCal.getActualMinimum(Calendar.SECOND));
    dateFromCal.set(Calendar.MILLISECOND, dateFromCal.getActualMinimum(Calendar.MILLISECOND));

    // get the end timestamp of the day from filter value
    Calendar dateToCal = Calendar.getInstance();
    dateToCal.setTime(DateUtils.Utc.toDate(dateTo));
    dateToCal.set(Calendar.HOUR_OF_DAY, dateToCal.getActualMaximum(Calendar.HOUR_OF_DAY));
    dateToCal.set(Calendar.MINUTE, dateToCal.getActualMaximum(Calendar.MINUTE));
    dateToCal.set(Calendar.SECOND, dateToCal.getActualMaximum(Calendar.SECOND));
    dateToCal.set(Calendar.MILLISECOND, dateToCal.getActualMaximum(Calendar.MILLISECOND));

    updateFilterInfo(dateFromCal.getTime(), dateToCal.getTime());
    showReceivings(dateFromCal.getTime(), dateToCal.getTime());
  }

  private void updateFilterInfo(Date dateFrom, Date dateTo) {
    String strDateFrom = DateUtils.format(dateFrom);
    String strDateTo = DateUtils.format(dateTo);
    // When both ends format to the same text, ignoring case, the single-day label is shown;
    // otherwise the from–to label is shown.
    String dateFilterInfo = strDateFrom.equalsIgnoreCase(strDateTo) ? getString(
        R.string.stockMovement_receiving_dateSpecific, strDateFrom) :
        getString(R.string.stockMovement_receiving_dateRange, strDateFrom, strDateTo);
    vCurrentFilterInfo.setText(dateFilterInfo);
  }

  private void openDatePicker() {
    MaterialDatePicker.Builder<Pair<Long, Long>> datePickerBuilder = MaterialDatePicker.Builder.dateRangePicker();
    // Preselects the current range so the picker opens on what is already applied.
    datePickerBuilder.setSelection(new Pair<>(startDateMillis, endDateMillis));
    MaterialDatePicker<Pair<Long, Long>> picker = datePickerBuilder.build();
    picker.show(getChildFragmentManager(), picker.toString());
    picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
      @Override
      public void onPositiveButtonClick(Pair<Long, Long> selection) {
        // Stores the raw selection before reloading, so the next onResume and the next picker
        // opening both use it.
        startDateMillis = selection.first;
        endDateMillis = selection.second;
        reloadByDateRange(selection.first, selection.second);
      }
    });
  }

  /**
   * The query runs synchronously on the calling thread, so the loading icon shown by
   * reloadByDateRange is hidden again in the same pass. The adapter is updated even when the
   * result is empty, which clears any rows from the last range.
   */
  private void showReceivings(Date dateFrom, Date dateTo) {
    List<StockMovement> result = receivingRepository.findByTypeAndDateRange(0,
        dateFrom, dateTo);
    if (result.size() == 0) {
      vErrorRetryView.setErrorDescription(getString(R.string.general_search_resultNotFound));
      vErrorRetryView.setVisibility(View.VISIBLE);
      vRecyclerView.setVisibility(View.GONE);
    } else {
      vErrorRetryView.setVisibility(View.GONE);
      vRecyclerView.setVisibility(View.VISIBLE);
    }
    receivingAdapter.updateItems(result);
    vLoadingIcon.setVisibility(View.GONE);
  }
}
