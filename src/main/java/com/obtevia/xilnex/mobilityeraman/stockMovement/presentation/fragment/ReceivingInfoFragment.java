/*
 * Edits the header of a receiving movement held in ReceivingActivity's segment state and keeps the
 * form and the stored movement in step. onViewCreated binds the views, reads the editable flag,
 * opens the realm, wires the scanner icon and, when editable, the date and location taps, then
 * fills the form through bindReceiving. onResume fills the form again before attaching the two
 * text watchers, and onPause detaches them. Typing in the external document field or scanning sets
 * remarks, the Borang 8 field sets toLocation, the date picker sets confirmedDate and the outlet
 * dialog sets sourceRef. A location tap fetches outlets through OutletLoader and shows a retry
 * view when the fetch fails.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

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
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.ReceivingActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import core.common.net.ErrorMessageHelper;
import app.inventory.api.OutletLoader;
import app.inventory.model.Outlet;
import util.DateUtils;
import app.core.util.LogHelper;

/**
 * Screen for a receiving's header fields: date, external document number, Borang 8 and location.
 * Each edit is written straight into the movement held by the ReceivingActivity segment state, inside
 * a realm transaction that is always closed with commitTransaction().
 */
public class ReceivingInfoFragment extends BaseSessionFragment implements View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = LogHelper.tag("ReceivingInfoFragment");
    /**
     * Key under which newInstance stores the editable flag and onViewCreated reads it back; both
     * must use this same constant.
     */
    private static final String ARG_IS_IN_EDITABLE_MODE = "arg.rg.io.is.ee";
    /**
     * Created in onViewCreated and used by loadLocations, which calls load on it again on every
     * tap of the location field and on every retry.
     */
    private OutletLoader presenter;
    /**
     * False unless the arguments say otherwise. When true, bindReceiving enables the four input
     * layouts and onViewCreated wires taps on the date and location fields; when false, the
     * layouts stay disabled and those taps do nothing.
     */
    private boolean editable;
    /**
     * Opened in onViewCreated and closed in onDestroyView. Every write to the movement runs
     * between beginTransaction and commitTransaction on this instance, whether it comes from the
     * watchers, the outlet dialog, the date picker or the scan result, so the realm must be open
     * while the view exists.
     */
    private Realm realm;
    /**
     * Filled by ButterKnife.bind in onViewCreated through the generated binding class; none of
     * these views may be touched before that call.
     */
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
    @BindView(R.id.vBorang8Layout)
    TextInputLayout vBorang8Layout;
    @BindView(R.id.vBorang8)
    TextInputEditText vBorang8;
    @BindView(R.id.vLocationLayout)
    TextInputLayout vLocationLayout;
    @BindView(R.id.vLocation)
    TextInputEditText vLocation;
    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;
    /**
     * Writes the external document field into the movement's remarks after each change, trimmed,
     * so typing "  AB12 " stores "AB12". Empty or whitespace-only text stores null instead of an
     * empty string.
     */
    private TextWatcher externalDocNoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // The movement is checked before beginTransaction, so with no movement no transaction
            // is opened and the edit only shows in the field.
            if (getViewModel().getMovement() != null) {
                realm.beginTransaction();
                if (vExternalDocNo.getText() != null && !TextUtils.isEmpty(vExternalDocNo.getText().toString().trim())) {

                    getViewModel().getMovement().setRemarks(vExternalDocNo.getText().toString().trim());

                } else {
                    getViewModel().getMovement().setRemarks(null);
                }
                realm.commitTransaction();
            }
        }
    };
    /**
     * Does for the Borang 8 field what the watcher above does for the external document field, but
     * the trimmed text, or null when blank, goes into the movement's toLocation.
     */
    private TextWatcher borang8Watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getViewModel().getMovement() != null) {
                realm.beginTransaction();
                if (vBorang8.getText() != null && !TextUtils.isEmpty(vBorang8.getText().toString().trim())) {
                    getViewModel().getMovement().setToLocation(vBorang8.getText().toString().trim());
                } else {
                    getViewModel().getMovement().setToLocation(null);
                }
                realm.commitTransaction();
            }
        }
    };

    /**
     * onResume adds these only after bindReceiving has filled the fields. That way the setText calls
     * there do not write the same values back into the movement.
     */
    private void addTextWatchers() {
        vExternalDocNo.addTextChangedListener(externalDocNoWatcher);
        vBorang8.addTextChangedListener(borang8Watcher);
    }

    /**
     * Called from onPause. After pausing, text set on these two fields, such as by bindReceiving
     * in the next onResume, is not copied into the movement.
     */
    private void removeTextWatchers() {
        vExternalDocNo.removeTextChangedListener(externalDocNoWatcher);
        vBorang8.removeTextChangedListener(borang8Watcher);
    }

    /**
     * The object returned by requireActivity() is cast to ReceivingActivity, so any other host throws
     * ClassCastException.
     */
    private LineItemMerger getViewModel() {
        return ((ReceivingActivity) requireActivity()).getSegmentState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_receiving_info, container, false);
    }

    /**
     * The scan result comes back through onActivityResult, where IntentIntegrator reads it.
     */
    private void openBarcodeScanner() {
        // forSupportFragment routes the scanner's result to this fragment's onActivityResult
        // rather than only to the host activity.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setCaptureActivity(BarcodeScannerActivity.class);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    /**
     * onViewCreated reads the flag back from the arguments. Without arguments, editable stays false.
     */
    public static ReceivingInfoFragment newInstance(boolean isInEditableMode) {
        ReceivingInfoFragment fragment = new ReceivingInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_IN_EDITABLE_MODE, isInEditableMode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Wraps the outlets in a new ArrayList for the dialog. On selection, only the outlet's name is
     * stored, as the movement's sourceRef, and then shown in vLocation; the id is not kept.
     */
    private void showOutletSelectionDialog(final List<core.lib.app.common.outlet.Outlet> outlets) {
        FilterableOutletSelectionDialog.newInstance(new ArrayList<>(outlets), new FilterableOutletSelectionDialog.OutletSelectionListener() {
            @Override
            public void onOutletSelected(core.lib.app.common.outlet.Outlet outlet) {
                realm.beginTransaction();
                getViewModel().getMovement().setSourceRef(outlet.getName());
                realm.commitTransaction();
                // vLocation has no text watcher, so this setText only updates the display; the
                // write to the movement happens in the transaction above.
                vLocation.setText(outlet.getName());
            }
        }).show(getParentFragmentManager(), "tg.ot.sn.dg");
    }

    /**
     * defaultValue must not be null, since its getTime is read at once; onClick passes the
     * movement's confirmedDate.
     */
    private void showDatePicker(Date defaultValue) {


        // The picker selection is in UTC milliseconds, so the default date's local day is set on a
        // UTC calendar.
        Calendar utcCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Adding the device zone's offset moves the instant so that its UTC fields show the local
        // day. At 01:00 local in UTC+8 the instant is 17:00 UTC on the previous day, and adding 8
        // hours gives 01:00 UTC on the local day, which the picker then highlights.
        utcCal.setTimeInMillis(defaultValue.getTime() + TimeZone.getDefault().getOffset(defaultValue.getTime()));


        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();

        builder.setSelection(utcCal.getTimeInMillis());

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();

        // setEnd stops month navigation at the current month, while the validator below disables
        // the later days within it.
        constraintsBuilder.setEnd(MaterialDatePicker.thisMonthInUtcMilliseconds());
        // Dates after today cannot be picked.
        constraintsBuilder.setValidator(DateValidatorPointBackward.before(MaterialDatePicker.todayInUtcMilliseconds()));

        builder.setCalendarConstraints(constraintsBuilder.build());

        final MaterialDatePicker<Long> picker = builder.build();

        // The listener is added right after show; a positive click can only come later, once the
        // dialog is on screen.
        picker.show(getParentFragmentManager(), picker.toString());

        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {

                // The day is taken from the UTC selection and the time of day from the device-default
                // calendar. In UTC+8, a selected day at 00:00 UTC is stored as 08:00 local on the same day.
                realm.beginTransaction();
                Calendar utcSelection = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                utcSelection.setTimeInMillis(selection);
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(selection);
                cal.set(utcSelection.get(Calendar.YEAR), utcSelection.get(Calendar.MONTH), utcSelection.get(Calendar.DAY_OF_MONTH));

                getViewModel().getMovement().setConfirmedDate(cal.getTime());
                realm.commitTransaction();
                // vDate has no text watcher, so setting the formatted date here does not write it
                // again; the movement already holds the date from the transaction above.
                vDate.setText(DateUtils.formatDate(cal.getTime()));
            }
        });
    }

    /**
     * Outlets are fetched on every tap of the location field. The vLoadingIcon.show() here is matched
     * by hide() in both callbacks.
     */
    private void loadLocations() {
        vLoadingIcon.show();
        vErrorRetryView.setVisibility(View.GONE);
        presenter.load(new Response.Listener<List<Outlet>>() {
            @Override
            public void onResponse(List<Outlet> response) {

                // Each loaded outlet is converted to the dialog's outlet type, keeping only its id
                // and name.
                List<core.lib.app.common.outlet.Outlet> items = new ArrayList<>();
                for (Outlet outlet : response) {
                    items.add(new core.lib.app.common.outlet.Outlet(outlet.getId(), outlet.getName()));
                }
                showOutletSelectionDialog(items);
                vLoadingIcon.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                vLoadingIcon.hide();
                // On failure the retry view shows the error message. A tap on it calls
                // loadLocations again, which first hides this view and shows the loading icon.
                vErrorRetryView.setVisibility(View.VISIBLE);
                vErrorRetryView.setRetryText(ErrorMessageHelper.getErrorMessage(error));
                vErrorRetryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadLocations();
                    }
                });
            }
        }, "tg.rg.gt.os", true);
    }

    @Override
    public void onClick(View v) {
        // Reached only for vDate and vLocation, and only when editable, because onViewCreated sets these
        // listeners only then.
        switch (v.getId()) {
            case R.id.vDate: {
                showDatePicker(getViewModel().getMovement().getConfirmedDate());
                break;
            }
            case R.id.vLocation: {
                loadLocations();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * All four layouts are disabled first and enabled again only when editable, so repeated calls
     * never leave a stale enabled state. A null movement leaves the field texts as they were and
     * only hides the loading icon.
     */
    private void bindReceiving(StockMovement movement) {

        vDateLayout.setEnabled(false);
        vExternalDocNoLayout.setEnabled(false);
        vBorang8Layout.setEnabled(false);
        vLocationLayout.setEnabled(false);

        if (editable) {
            vDateLayout.setEnabled(true);
            vExternalDocNoLayout.setEnabled(true);
            vBorang8Layout.setEnabled(true);
            vLocationLayout.setEnabled(true);
        }
        if (movement != null) {
            // The date field is set only when a date exists, so a null date leaves the previous
            // text. The other three fields are set even when the value is null, which empties
            // them.
            if (movement.getConfirmedDate() != null) {
                vDate.setText(DateUtils.formatDate(movement.getConfirmedDate()));
            }
            vExternalDocNo.setText(movement.getRemarks());
            vBorang8.setText(movement.getToLocation());
            vLocation.setText(movement.getSourceRef());
        }
        vLoadingIcon.setVisibility(View.GONE);
    }

    /**
     * Results that IntentIntegrator does not recognise, or that are not RESULT_OK, are ignored. A non-empty
     * barcode is stored trimmed in remarks, while an empty one clears remarks to null. Without a
     * movement nothing is stored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && Activity.RESULT_OK == resultCode) {
            String barcode = result.getContents();
            if (!TextUtils.isEmpty(barcode) && getViewModel().getMovement() != null) {
                realm.beginTransaction();
                // The field shows the barcode as scanned while the movement stores it trimmed, so
                // " X1 " is shown with its spaces but stored as "X1".
                vExternalDocNo.setText(barcode);
                getViewModel().getMovement().setRemarks(barcode.trim());
                realm.commitTransaction();
            } else if (getViewModel().getMovement() != null) {
                realm.beginTransaction();
                vExternalDocNo.setText(barcode);
                getViewModel().getMovement().setRemarks(null);
                realm.commitTransaction();
            }
        }
    }

    /**
     * Reads the editable flag, then opens the session realm, which onDestroyView closes. The scanner icon is
     * wired whether or not the screen is editable.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first, since every step below uses the bound views.
        ButterKnife.bind(this, view);

        // Needed so that onPrepareOptionsMenu runs for this fragment and hides the camera action.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            editable = getArguments().getBoolean(ARG_IS_IN_EDITABLE_MODE);
        }

        presenter = new OutletLoader();

        // Opened before the listeners are wired and before bindReceiving, since every later write
        // to the movement runs in a transaction on this realm.
        realm = StockMovementRealmProvider.openRealm(getSession());

        vExternalDocNoLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarcodeScanner();
            }
        });

        if (editable) {
            vDate.setOnClickListener(this);
            vLocation.setOnClickListener(this);
        }
        bindReceiving(getViewModel().getMovement());
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the action_useCamera item if the current menu has one; the null check covers menus
        // without it.
        MenuItem configureItem = menu.findItem(R.id.action_useCamera);
        if (configureItem != null) {
            configureItem.setVisible(false);
        }
    }

    /**
     * The realm opened in onViewCreated is closed before calling super.
     */
    @Override
    public void onDestroyView() {
        realm.close();
        super.onDestroyView();
    }

    /**
     * Removed here and added back in onResume, so each watcher is attached at most once.
     */
    @Override
    public void onPause() {
        super.onPause();
        removeTextWatchers();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding again on each resume shows changes made to the movement while this fragment was
        // paused; the watchers are attached only afterwards.
        bindReceiving(getViewModel().getMovement());
        addTextWatchers();
    }
}
