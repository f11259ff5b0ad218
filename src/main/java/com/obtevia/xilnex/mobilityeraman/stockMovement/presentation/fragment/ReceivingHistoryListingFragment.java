/*
 * Shows receiving movements fetched from the server through MovementApi for a chosen date range.
 * It also lets the user start a new local receiving draft. Range handling matches the draft list:
 * onResume and the range picker call reloadByDateRange, which widens the UTC-day millis to whole
 * local days and calls loadReceivings. loadReceivings starts an asynchronous search tagged
 * "tg.gt.rg.ls". Its static success and error listeners hold the fragment and the range, so either
 * one can re-run the same search from a click on the error view. onDestroyView cancels by that
 * same tag.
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementDao;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovementMapper;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.ReceivingActivity;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.adapter.ReceivingListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import core.common.net.ErrorMessageHelper;
import app.network.EventBus;
import app.inventory.api.MovementApi;
import app.inventory.model.MovementHeader;
import util.DateUtils;
import common.lib.util.DialogHelper;

public class ReceivingHistoryListingFragment extends BaseSessionFragment implements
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
   * Package-private because LoadSuccessListener writes results into it through its owner
   * reference.
   */
  ReceivingListAdapter receivingAdapter;

  /**
   * Created in onViewCreated; loadReceivings issues every search through it.
   */
  private MovementApi receivingService;

  /**
   * Zero means unset; onViewCreated then fills in today in the picker's UTC-day form.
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
    ButterKnife.bind(this, view);
    final Calendar today = Calendar.getInstance();
    // Today's local year, month and day, rebuilt on a UTC calendar with hour, minute and second
    // zeroed to match the range picker's values.
    Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    now.set(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DATE), 0, 0, 0);
    // Defaults only while zero, so a range already chosen survives recreation of the view on the
    // same fragment instance.
    if (startDateMillis == 0) {
      startDateMillis = now.getTimeInMillis();
    }
    if (endDateMillis == 0) {
      endDateMillis = now.getTimeInMillis();
    }
    vCreateReceiving.setOnClickListener(this);
    receivingService = new MovementApi();
    receivingAdapter = new ReceivingListAdapter();
    receivingAdapter.setClickListener(new ReceivingListAdapter.ReceivingClickListener() {
      @Override
      public void onItemClick(StockMovement model) {
        // Server rows open by local id, with a null uid and the flag false, unlike draft rows,
        // which pass a uid and true.
        ReceivingActivity.start(requireActivity(),  null, model.getLocalId(), false);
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
    // Each resume sends a new network search for the stored range.
    reloadByDateRange(startDateMillis, endDateMillis);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // This tag must stay equal to the one loadReceivings passes to searchMovements, or pending
    // searches are not matched here.
    EventBus.getInstance().cancel("tg.gt.rg.ls");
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
              // Creating a receiving still makes a local draft with movement type 0 through a
              // short-lived DAO, exactly as the draft list does.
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
   * Clamps the start to 00:00:00.000 and the end to 23:59:59.999 on local calendars, so equal from
   * and to still cover the whole day.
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
    loadReceivings(dateFromCal.getTime(), dateToCal.getTime());
  }

  private void updateFilterInfo(Date dateFrom, Date dateTo) {
    String strDateFrom = DateUtils.format(dateFrom);
    String strDateTo = DateUtils.format(dateTo);
    // The single-day label is used when both ends format to the same text, ignoring case;
    // otherwise the range label is used.
    String dateFilterInfo = strDateFrom.equalsIgnoreCase(strDateTo) ? getString(
        R.string.stockMovement_receiving_dateSpecific,
        strDateFrom) : getString(R.string.stockMovement_receiving_dateRange,
        strDateFrom, strDateTo);
    vCurrentFilterInfo.setText(dateFilterInfo);
  }

  private void openDatePicker() {
    MaterialDatePicker.Builder<Pair<Long, Long>> datePickerBuilder = MaterialDatePicker.Builder.dateRangePicker();
    // Opens the picker on the range currently applied.
    datePickerBuilder.setSelection(new Pair<>(startDateMillis, endDateMillis));
    MaterialDatePicker<Pair<Long, Long>> picker = datePickerBuilder.build();
    picker.show(getChildFragmentManager(), picker.toString());
    picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Pair<Long, Long>>() {
      @Override
      public void onPositiveButtonClick(Pair<Long, Long> selection) {
        // Saves the selection before reloading, so onResume and the next picker use the new range.
        startDateMillis = selection.first;
        endDateMillis = selection.second;
        reloadByDateRange(selection.first, selection.second);
      }
    });
  }

  /**
   * Searches for receiving-type movements for the session's outlet in the given range. Both
   * listeners carry the same two dates, so a retry from either repeats this exact query. The error
   * view is hidden first so a stale message does not stay while the request runs.
   */
  final void loadReceivings(final Date dateFrom, final Date dateTo) {
    vLoadingIcon.show();
    vErrorRetryView.setVisibility(View.GONE);
    receivingService.searchMovements(MovementHeader.movementTypeLabel(MovementHeader.MovementType.RECEIVING), null,
        dateFrom, dateTo, getSession().getOutlet().getId(),
        new LoadSuccessListener(this, dateFrom, dateTo),
        new LoadErrorListener(this, dateFrom, dateTo),
        "tg.gt.rg.ls", true);
  }

  /**
   * Static, so it keeps the fragment only through the explicit owner field. The range is kept so
   * the retry click can call loadReceivings again.
   */
  private static class LoadSuccessListener implements Response.Listener<List<MovementHeader>> {

    private final ReceivingHistoryListingFragment owner;

    private final Date date;

    private final Date date1;

    LoadSuccessListener(
        ReceivingHistoryListingFragment ownerInstance, Date dateFrom, Date dateTo) {
      owner = ownerInstance;
      date = dateFrom;
      date1 = dateTo;
    }

    @Override
    public void onResponse(List<MovementHeader> response) {
      owner.vLoadingIcon.hide();
      // On an empty result the list is made INVISIBLE, not GONE, and the adapter is not updated,
      // so the last rows stay in it while hidden.
      if (response.size() == 0) {
        owner.vRecyclerView.setVisibility(View.INVISIBLE);
        owner.vErrorRetryView.setErrorDescription(owner.getString(R.string.search_noResult));
        owner.vErrorRetryView.setOnClickListener(new RetryClickListener(this));
        owner.vErrorRetryView.setVisibility(View.VISIBLE);
      } else {
        // Converts the response headers into StockMovement rows with StockMovementMapper before
        // they reach the adapter.
        StockMovementMapper receivingMapper = new StockMovementMapper();
        owner.receivingAdapter.updateItems(receivingMapper.toRealmList(response));
        owner.vRecyclerView.setVisibility(View.VISIBLE);
        owner.vErrorRetryView.setVisibility(View.GONE);
      }
    }

    /**
     * Reads the outer listener's private owner and dates, which Java allows between classes nested
     * in the same top-level class.
     */
    private static class RetryClickListener implements View.OnClickListener {

      final LoadSuccessListener loadSuccessListener;

      RetryClickListener(LoadSuccessListener loadSuccessListenerInstance) {
        loadSuccessListener = loadSuccessListenerInstance;
      }

      @Override
      public void onClick(View v) {
        loadSuccessListener.owner.loadReceivings(loadSuccessListener.date, loadSuccessListener.date1);
      }
    }
  }

  /**
   * Mirrors LoadSuccessListener for failures: it hides the loading icon and the list, and shows
   * the error text with a retry for the same range.
   */
  private static class LoadErrorListener implements Response.ErrorListener {

    private final ReceivingHistoryListingFragment owner;

    private final Date date;

    private final Date date1;

    LoadErrorListener(
        ReceivingHistoryListingFragment ownerInstance, Date dateFrom, Date dateTo) {
      owner = ownerInstance;
      date = dateFrom;
      date1 = dateTo;
    }

    @Override
    public void onErrorResponse(VolleyError errorResponse) {
      owner.vLoadingIcon.hide();
      owner.vRecyclerView.setVisibility(View.INVISIBLE);
      // The message text comes from ErrorMessageHelper for the given VolleyError.
      owner.vErrorRetryView.setErrorDescription(ErrorMessageHelper.getErrorMessage(errorResponse));
      owner.vErrorRetryView.setOnClickListener(new ErrorRetryClickListener(this));
      owner.vErrorRetryView.setVisibility(View.VISIBLE);
    }

    /**
     * Re-runs loadReceivings with the range the failed request used, not the fragment's current
     * fields.
     */
    private static class ErrorRetryClickListener implements View.OnClickListener {

      final LoadErrorListener loadErrorListener;

      ErrorRetryClickListener(LoadErrorListener loadErrorListenerInstance) {
        loadErrorListener = loadErrorListenerInstance;
      }

      @Override
      public void onClick(View v) {
        loadErrorListener.owner.loadReceivings(loadErrorListener.date, loadErrorListener.date1);
      }
    }
  }
}
