package com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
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

import c.a.a.p;
import c.a.a.u;
import c.shared.util.DateUtils;
import c.shared.network.ErrorMessageHelper;

import app.inventory.api.OutletLoader;
import c.shared.inventory.data.remote.api.model.OutletResponse;
import c.shared.inventory.presentation.model.Outlet;

import com.google.android.material.datepicker.j;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.WriteOffInfoHolder;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.BarcodeScannerActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.dialog.FilterableOutletSelectionDialog;
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.WriteOffActivity;

import io.realm.y;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Host screen for a write-off's date, external document number and location. Edits go straight
 * into the holder's movement, each inside a transaction on this fragment's realm.
 */
public class WriteOffInfoFragment extends BaseSessionFragment implements View.OnClickListener {

  /**
   * Key for the editable flag. If the arguments are missing, editable stays false and every field
   * remains disabled.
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
  private y realm;
  private boolean editable;
  private TextWatcher docNoWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int min, int before, int count) {
    }

    @Override
    public void onTextChanged(CharSequence s, int min, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
      // Nothing is written while the holder has no movement. The text is stored trimmed, and blank
      // or whitespace-only text is stored as null. For example, "  AB12 " is stored as "AB12".
      if (getWriteOffHolder().getMovement() != null) {
        realm.beginTransaction();
        if (vExternalDocNo.getText() != null && !TextUtils
            .isEmpty(vExternalDocNo.getText().toString().trim())) {
          getWriteOffHolder().getMovement().setRemarks(vExternalDocNo.getText().toString().trim());
        } else {
          getWriteOffHolder().getMovement().setRemarks(null);
        }
        realm.h();
      }
    }
  };

  /**
   * Called only after bindWriteOff has filled the field, so loading the movement's remarks is not
   * written back as an edit.
   */
  private void attachDocNoWatcher() {
    vExternalDocNo.addTextChangedListener(docNoWatcher);
  }

  /**
   * Paired with attachDocNoWatcher. Without removal, each pass through I1 would stack one more
   * listener on the field.
   */
  private void detachDocNoWatcher() {
    vExternalDocNo.removeTextChangedListener(docNoWatcher);
  }

  /**
   * The object returned by m2() must be a WriteOffActivity; any other host throws
   * ClassCastException.
   */
  private WriteOffInfoHolder getWriteOffHolder() {
    return ((WriteOffActivity) m2()).getSegmentManager();
  }

  private void launchBarcodeScanner() {
    // The scan result comes back through i1, which parses it with a_2.i.
    c.e.e.v.a.a_2 scan = c.e.e.v.a.a_2.d(this);
    scan.l(BarcodeScannerActivity.class);
    scan.k(true);
    scan.m(false);
    scan.g();
  }

  public static WriteOffInfoFragment newInstance(boolean isEditable) {
    WriteOffInfoFragment exportInfoFragment = new WriteOffInfoFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_EDITABLE, isEditable);
    exportInfoFragment.t2(args);

    return exportInfoFragment;
  }

  @Override
  public View r1(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_write_off_info, container, false);
  }

  @Override
  public void F1(Menu menu) {
    // The camera item is hidden only in editable mode. In read-only mode it keeps the visibility
    // set by the menu.
    if (editable) {
      menu.findItem(R.id.action_useCamera).setVisible(false);
    }
  }

  private void showOutletPicker(List<Outlet> outletList) {
    // The outlet's name, not its id, is stored as the source ref and also shown in the location
    // field.
    FilterableOutletSelectionDialog.newInstance(new ArrayList<>(outletList),
        new FilterableOutletSelectionDialog.OutletSelectionListener() {
          @Override
          public void onOutletSelected(Outlet outlet) {
            realm.beginTransaction();
            getWriteOffHolder().getMovement().setSourceRef(outlet.getName());
            realm.h();
            vLocation.setText(outlet.getName());
          }
        }).S2(x0(), "tg.ot.sn.dg");
  }

  private void showDatePicker(Date dateToOpen) {
    Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    utc.setTime(dateToOpen);
    j.e_2<Long> datePickerBuilder = j.e_2
        .b();
    datePickerBuilder
        .e(utc.getTimeInMillis());

    // Create a constraints builder with a date validator
    com.google.android.material.datepicker.a_2.b_2 constraintsBuilder =
        new com.google.android.material.datepicker.a_2.b_2();
    constraintsBuilder
        .b(j.m3());
    // Accepts only points up to j.n3(), and that same bound is what gets written to the parcel.
    constraintsBuilder.d(new com.google.android.material.datepicker.a_2.c_2() {
      @Override
      public boolean K(long point) {
        return point <= j.n3();
      }

      @Override
      public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(j.n3());
      }

      @Override
      public int describeContents() {
        return 0;
      }
    });

    datePickerBuilder.d(constraintsBuilder.a());
    final j<Long> datePicker = datePickerBuilder.a();

    datePicker.S2(x0(), datePicker.toString());
    datePicker.b3(new com.google.android.material.datepicker.k<Long>() {
      @Override
      public void a(Long selection) {
        // The selected millis become the confirmed date before the field text is updated.
        realm.beginTransaction();
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(selection);
        getWriteOffHolder().getMovement().setConfirmedDate(cal.getTime());
        realm.h();
        vDate.setText(DateUtils.formatDate(cal.getTime()));
      }
    });
  }

  private void loadOutlets() {
    vLoadingIcon.c();
    // Clears an earlier error before retrying. A retry click re-runs this method, which hides the
    // view again.
    vErrorRetryView.setVisibility(View.GONE);
    outletLoader.fetchOutlets(new p.b_2<List<OutletResponse>>() {
      @Override
      public void a(
          List<OutletResponse> outletList) {
        List<Outlet> sourceOutletList = new ArrayList<>();
        for (OutletResponse outlet : outletList) {
          // Only id and name are kept from each response.
          sourceOutletList.add(new Outlet(outlet.getId(), outlet.getName()));
        }
        showOutletPicker(sourceOutletList);
        vLoadingIcon.a();
      }
    }, new p.a_2() {
      @Override
      public void a(u volleyError) {
        vLoadingIcon.a();
        vErrorRetryView.setVisibility(View.VISIBLE);
        vErrorRetryView.setRetryText(ErrorMessageHelper.getErrorMessage(volleyError));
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
    // Everything is disabled first and then enabled only in editable mode, so a reused view never
    // keeps an earlier enabled state.
    vDateLayout.setEnabled(false);
    vExternalDocNoLayout.setEnabled(false);
    vLocationLayout.setEnabled(false);
    if (editable) {
      vDateLayout.setEnabled(true);
      vExternalDocNoLayout.setEnabled(true);
      vLocationLayout.setEnabled(true);
    }

    // With a null movement the fields keep whatever text they already had. A null confirmed date
    // leaves the date text untouched.
    if (movement != null) {
      if (movement.getConfirmedDate() != null) {
        vDate.setText(DateUtils.formatDate(movement.getConfirmedDate()));
      }
      vExternalDocNo.setText(movement.getRemarks());
      vLocation.setText(movement.getSourceRef());
    }
    vLoadingIcon.setVisibility(View.GONE);
  }

  @Override
  public void D1() {
    super.D1();
    detachDocNoWatcher();
  }

  @Override
  public void I1() {
    super.I1();
    bindWriteOff(getWriteOffHolder().getMovement());
    attachDocNoWatcher();
  }

  @Override
  public void s1() {
    super.s1();
    // Closes the realm this fragment opened in M1; the instance is owned only here.
    realm.close();
  }

  @Override
  public void M1(View view, Bundle savedInstanceState) {
    super.M1(view, savedInstanceState);
    ButterKnife.b(this, view);
    u2(true);
    if (w0() != null) {
      editable = w0().getBoolean(ARG_EDITABLE);
    }

    outletLoader = new OutletLoader();
    realm = StockMovementRealmProvider.openRealm(getSession());
    // Set regardless of editable, so scanning into the document number is possible even when date
    // and location are locked.
    vExternalDocNoLayout.setEndIconOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        launchBarcodeScanner();
      }
    });
    if (editable) {
      vDate.setOnClickListener(this);
      vLocation.setOnClickListener(this);
    }
  }

  @Override
  public void i1(int requestCode, int resultCode, Intent data) {
    super.i1(requestCode, resultCode, data);
    c.e.e.v.a.b_2 result = c.e.e.v.a.a_2.i(requestCode, resultCode, data);
    // Only a parsed result with RESULT_OK is handled. A non-empty code is shown as scanned but
    // stored trimmed, while an empty one clears the remarks.
    if (result != null && Activity.RESULT_OK == resultCode) {
      final String barCodeReturned = result.a();
      if (!TextUtils.isEmpty(barCodeReturned)
          && getWriteOffHolder().getMovement() != null) {
        realm.beginTransaction();
        vExternalDocNo.setText(barCodeReturned);
        getWriteOffHolder().getMovement().setRemarks(barCodeReturned.trim());
        realm.h();
      } else {
        realm.beginTransaction();
        vExternalDocNo.setText(barCodeReturned);
        getWriteOffHolder().getMovement().setRemarks(null);
        realm.h();
      }
    }
  }

  @Override
  public void onClick(View view) {
    // Only vDate and vLocation are registered with this listener, and only in editable mode.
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
