/*
 * Shows and edits the header of a write-off stock movement held by the hosting WriteOffActivity:
 * its confirmed date, a document number stored as the movement's remarks, and a source location
 * stored as its source reference. Each edit opens a transaction on a Realm that the fragment opens
 * in onViewCreated and closes in onDestroyView, changes the shared movement, commits, and updates
 * the on-screen text. The date comes from a Material date picker, the location from an outlet list
 * fetched over the network and shown in a filterable dialog, and the document number from typing
 * or a barcode scan. onResume fills the fields from the movement before attaching the text
 * watcher, and onPause removes the watcher again. The editable flag passed to newInstance decides
 * whether the fields are enabled and whether taps on date and location do anything.
 */
package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import util.DateUtils;
import core.common.net.ErrorMessageHelper;

import app.inventory.api.OutletLoader;
import core.lib.app.common.outlet.Outlet;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.BarcodeScannerActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.dialog.FilterableOutletSelectionDialog;
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.WriteOffActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class WriteOffInfoFragment extends BaseSessionFragment implements View.OnClickListener {

  /**
   * Bundle key under which newInstance stores the editable flag and onViewCreated reads it back.
   */
  private static final String ARG_EDITABLE = "arg.we.of.io.is.ee";
  @BindView(R.id.vContentContainer)
  LinearLayout vContentContainer;
  @BindView(R.id.vDateLayout)
  TextInputLayout vDateLayout;
  @BindView(R.id.vDate)
  TextInputEditText vDate;
  @BindView(R.id.vExternalDocNoLayout)
  TextInputLayout vExternalDocNoLayout;
  @BindView(R.id.vExternalDocNo)
  TextInputEditText vExternalDocNo;
  @BindView(R.id.vLocationLayout)
  TextInputLayout vLocationLayout;
  @BindView(R.id.vLocation)
  TextInputEditText vLocation;
  @BindView(R.id.vLoadingIcon)
  ContentLoadingProgressBar vLoadingIcon;
  @BindView(R.id.vErrorRetryView)
  ErrorRetryView vErrorRetryView;
  private OutletLoader outletLoader;
  /**
   * Every write to the movement in this fragment runs inside a transaction on this instance.
   */
  private Realm realm;
  /**
   * Stays false unless the arguments carry true; it gates enabling the layouts, the date and
   * location click handlers, and hiding the camera menu item.
   */
  private boolean editable;
  /**
   * Copies the document-number field into the movement's remarks after each change, trimmed, with
   * blank text stored as null; for example "  A12 " is saved as "A12" and "   " as null.
   */
  private TextWatcher docNoWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int min, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int min, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Nothing is written while the holder has no movement.
      if (getWriteOffHolder().getMovement() != null) {
        realm.beginTransaction();
        if (vExternalDocNo.getText() != null && !TextUtils
            .isEmpty(vExternalDocNo.getText().toString().trim())) {
          getWriteOffHolder().getMovement().setRemarks(vExternalDocNo.getText().toString().trim());
        } else {
          getWriteOffHolder().getMovement().setRemarks(null);
        }
        realm.commitTransaction();
      }
    }
  };

  private void attachDocNoWatcher() {
    vExternalDocNo.addTextChangedListener(docNoWatcher);
  }

  /**
   * Paired with attachDocNoWatcher. Without removal, each pass through onResume would stack one more
   * listener on the field.
   */
  private void detachDocNoWatcher() {
    vExternalDocNo.removeTextChangedListener(docNoWatcher);
  }

  /**
   * The object returned by requireActivity() must be a WriteOffActivity; any other host throws
   * ClassCastException.
   */
  private LineItemMerger getWriteOffHolder() {
    return ((WriteOffActivity) requireActivity()).getSegmentManager();
  }

  private void launchBarcodeScanner() {
    // The scan result comes back through onActivityResult, which parses it with
    // IntentIntegrator.parseActivityResult.
    IntentIntegrator scan = IntentIntegrator.forSupportFragment(this);
    scan.setCaptureActivity(BarcodeScannerActivity.class);
    scan.setOrientationLocked(true);
    scan.setBeepEnabled(false);
    scan.initiateScan();
  }

  /**
   * The flag goes into the arguments bundle, which Android keeps when it recreates the fragment,
   * rather than into a field.
   */
  public static WriteOffInfoFragment newInstance(boolean isEditable) {
    WriteOffInfoFragment exportInfoFragment = new WriteOffInfoFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_EDITABLE, isEditable);
    exportInfoFragment.setArguments(args);

    return exportInfoFragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_write_off_info, container, false);
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    // Runs only because onViewCreated calls setHasOptionsMenu(true); in editable mode the camera
    // action is hidden.
    if (editable) {
      menu.findItem(R.id.action_useCamera).setVisible(false);
    }
  }

  private void showOutletPicker(List<Outlet> outletList) {
    FilterableOutletSelectionDialog.newInstance(new ArrayList<>(outletList),
        new FilterableOutletSelectionDialog.OutletSelectionListener() {
          @Override
          public void onOutletSelected(Outlet outlet) {
            realm.beginTransaction();
            // The outlet's name, not its id, is what the movement keeps as its source reference.
            getWriteOffHolder().getMovement().setSourceRef(outlet.getName());
            realm.commitTransaction();
            vLocation.setText(outlet.getName());
          }
        }).show(getParentFragmentManager(), "tg.ot.sn.dg");
  }

  private void showDatePicker(Date dateToOpen) {
    // For a local zone of UTC+8, local midnight of 5 January is 16:00 UTC on 4 January; adding the
    // 8-hour offset gives 00:00 UTC on 5 January, so the picker opens on the 5th.
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    // The picker shows the UTC day of its selection, so the local day is given as UTC.
    utc.setTimeInMillis(dateToOpen.getTime() + TimeZone.getDefault().getOffset(dateToOpen.getTime()));
    MaterialDatePicker.Builder<Long> datePickerBuilder = MaterialDatePicker.Builder
        .datePicker();
    datePickerBuilder
        .setSelection(utc.getTimeInMillis());

    // Create a constraints builder with a date validator
    CalendarConstraints.Builder constraintsBuilder =
        new CalendarConstraints.Builder();
    // Month navigation stops at the current month, matching the validator that rejects days after
    // today.
    constraintsBuilder
        .setEnd(MaterialDatePicker.thisMonthInUtcMilliseconds());
    // Accepts only points up to today, and that same bound is what gets written to the parcel.
    constraintsBuilder.setValidator(
        DateValidatorPointBackward.before(MaterialDatePicker.todayInUtcMilliseconds()));

    datePickerBuilder.setCalendarConstraints(constraintsBuilder.build());
    final MaterialDatePicker<Long> datePicker = datePickerBuilder.build();

    datePicker.show(getParentFragmentManager(), datePicker.toString());
    datePicker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
      @Override
      public void onPositiveButtonClick(Long selection) {
        // The selected day's local start becomes the confirmed date before the field text is updated.
        realm.beginTransaction();
        Calendar cal = Calendar.getInstance();
        cal.setTime(DateUtils.Utc.toDate(selection));
        getWriteOffHolder().getMovement().setConfirmedDate(cal.getTime());
        realm.commitTransaction();
        vDate.setText(DateUtils.formatDate(cal.getTime()));
      }
    });
  }

  private void loadOutlets() {
    vLoadingIcon.show();
    vErrorRetryView.setVisibility(View.GONE);
    outletLoader.load(new Response.Listener<List<app.inventory.model.Outlet>>() {
      @Override
      public void onResponse(
          List<app.inventory.model.Outlet> outletList) {
        // Converts the loader's outlet model into the id-and-name Outlet type that the selection
        // dialog takes.
        List<Outlet> sourceOutletList = new ArrayList<>();
        for (app.inventory.model.Outlet outlet : outletList) {
          sourceOutletList.add(new Outlet(outlet.getId(), outlet.getName()));
        }
        showOutletPicker(sourceOutletList);
        // The spinner is hidden only after the dialog has been shown.
        vLoadingIcon.hide();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError volleyError) {
        vLoadingIcon.hide();
        vErrorRetryView.setVisibility(View.VISIBLE);
        vErrorRetryView.setRetryText(ErrorMessageHelper.getErrorMessage(volleyError));
        // Tapping the error view runs the whole load again, and that load hides the view at its
        // start.
        vErrorRetryView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            loadOutlets();
          }
        });
      }
    }, "tg.we.of.gt.os", true);
  }

  private void bindWriteOff(StockMovement movement) {
    // All three layouts are disabled first and re-enabled only in editable mode, so the enabled
    // state always follows the flag on every bind.
    vDateLayout.setEnabled(false);
    vExternalDocNoLayout.setEnabled(false);
    vLocationLayout.setEnabled(false);
    if (editable) {
      vDateLayout.setEnabled(true);
      vExternalDocNoLayout.setEnabled(true);
      vLocationLayout.setEnabled(true);
    }

    if (movement != null) {
      // A missing confirmed date leaves the date text as it was instead of clearing it.
      if (movement.getConfirmedDate() != null) {
        vDate.setText(DateUtils.formatDate(movement.getConfirmedDate()));
      }
      vExternalDocNo.setText(movement.getRemarks());
      vLocation.setText(movement.getSourceRef());
    }
    // Hidden outright here, whereas loadOutlets uses show and hide.
    vLoadingIcon.setVisibility(View.GONE);
  }

  @Override
  public void onPause() {
    super.onPause();
    detachDocNoWatcher();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Binding runs before the watcher is attached, so filling the document-number field here does
    // not write back into the movement.
    bindWriteOff(getWriteOffHolder().getMovement());
    attachDocNoWatcher();
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Closes the realm this fragment opened in onViewCreated; the instance is owned only here.
    realm.close();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ButterKnife.bind(this, view);
    setHasOptionsMenu(true);
    // Without arguments the fragment stays read-only.
    if (getArguments() != null) {
      editable = getArguments().getBoolean(ARG_EDITABLE);
    }

    outletLoader = new OutletLoader();
    // The realm is opened for the current session each time a view is created, pairing with the
    // close in onDestroyView.
    realm = StockMovementRealmProvider.openRealm(getSession());
    // The scan icon is wired in both modes, so a scan can still set the document number when the
    // fields are not editable.
    vExternalDocNoLayout.setEndIconOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        launchBarcodeScanner();
      }
    });
    // In read-only mode no click listener is set, so taps on date and location are ignored.
    if (editable) {
      vDate.setOnClickListener(this);
      vLocation.setOnClickListener(this);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // parseActivityResult returns null when the result did not come from a scan, so other results
    // fall through untouched.
    IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
    if (result != null && Activity.RESULT_OK == resultCode) {
      final String barCodeReturned = result.getContents();
      // A non-empty scan is saved trimmed, while an empty or missing one clears the remarks; both
      // branches require a movement, and a cancelled scan fails the RESULT_OK check and changes
      // nothing.
      if (!TextUtils.isEmpty(barCodeReturned)
          && getWriteOffHolder().getMovement() != null) {
        realm.beginTransaction();
        vExternalDocNo.setText(barCodeReturned);
        getWriteOffHolder().getMovement().setRemarks(barCodeReturned.trim());
        realm.commitTransaction();
      } else if (getWriteOffHolder().getMovement() != null) {
        realm.beginTransaction();
        vExternalDocNo.setText(barCodeReturned);
        getWriteOffHolder().getMovement().setRemarks(null);
        realm.commitTransaction();
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Only the date and location fields are registered with this listener, and only in editable
    // mode.
    switch (view.getId()) {
      case R.id.vDate:
        showDatePicker(getWriteOffHolder().getMovement().getConfirmedDate());
        break;
      case R.id.vLocation:
        loadOutlets();
        break;
    }
  }
}
