/*
 * Edits the header of a stock return: its confirmed date, its remarks (entered as an external
 * document number, typed or scanned) and its source outlet. The movement belongs to the hosting
 * StockReturnActivity's current segment session. Every edit writes to that movement inside a
 * transaction on the Realm opened in onViewCreated and closed in onDestroy, then shows the value
 * in the matching field. onResume fills the fields from the movement before attaching the remarks
 * watcher, and onPause detaches it. Outlets are fetched over the network each time the location
 * field is tapped, then offered in a filterable dialog.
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
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.BarcodeScannerActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.dialog.FilterableOutletSelectionDialog;
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.StockReturnActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class StockReturnInfoFragment extends BaseSessionFragment implements View.OnClickListener {

    /**
     * Bundle key for the edit-mode flag written by newInstance and read in onViewCreated.
     */
    private static final String ARG_IS_EDIT_MODE = "arg.sk.rn.io.is.ee";
    private OutletLoader outletRepository;
    /**
     * Opened for the session in onViewCreated; every write to the movement is wrapped in
     * begin/commit on this instance.
     */
    private Realm realm;
    /**
     * When false, the three layouts stay disabled and the date and location fields get no click
     * listener, so the movement cannot be changed from this screen.
     */
    private boolean editMode;
    @BindView(R.id.vDate)
    TextInputEditText vDate;
    @BindView(R.id.vExternalDocNo)
    TextInputEditText vExternalDocNo;
    @BindView(R.id.vLocation)
    TextInputEditText vLocation;
    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;
    @BindView(R.id.vContentContainer)
    LinearLayout vContentContainer;
    @BindView(R.id.vDateLayout)
    TextInputLayout vDateLayout;
    @BindView(R.id.vExternalDocNoLayout)
    TextInputLayout vExternalDocNoLayout;
    @BindView(R.id.vLocationLayout)
    TextInputLayout vLocationLayout;


    /**
     * Mirrors the document-number field into the movement's remarks on every edit, trimmed, with
     * blank text stored as null. For example, "  INV-1 " is saved as "INV-1" and "   " as null.
     * Nothing is written while the session has no movement.
     */
    private TextWatcher docNoWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getStockReturnHolder().getMovement() != null) {
                realm.beginTransaction();
                if (vExternalDocNo.getText() == null || TextUtils.isEmpty(vExternalDocNo.getText().toString().trim())) {
                    getStockReturnHolder().getMovement().setRemarks(null);
                } else {
                    getStockReturnHolder().getMovement()
                            .setRemarks(vExternalDocNo.getText().toString().trim());
                }
                realm.commitTransaction();
            }
        }
    };

    private void addDocNoWatcher() {
        vExternalDocNo.addTextChangedListener(docNoWatcher);
    }

    private void removeDocNoWatcher() {
        vExternalDocNo.removeTextChangedListener(docNoWatcher);
    }

    /**
     * The host must be a StockReturnActivity; any other host fails the cast, and calling this
     * while detached fails in requireActivity.
     */
    private LineItemMerger getStockReturnHolder() {
        return ((StockReturnActivity) requireActivity()).getCurrentSegmentSession();
    }

    private void openBarcodeScanner() {
        // forSupportFragment routes the scan result back to this fragment's onActivityResult
        // rather than the activity's.
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setCaptureActivity(BarcodeScannerActivity.class);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    /**
     * Edit mode is passed through arguments so the fragment can be recreated by the framework
     * without losing it.
     */
    public static StockReturnInfoFragment newInstance(boolean isEditModeEnabled) {
        StockReturnInfoFragment fragment = new StockReturnInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_EDIT_MODE, isEditModeEnabled);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Only the outlet's name, not its id, is stored as the movement's source reference and shown
     * in the location field.
     */
    private void showOutletSelection(List<Outlet> outlets) {
        FilterableOutletSelectionDialog.newInstance(new ArrayList<>(outlets), new FilterableOutletSelectionDialog.OutletSelectionListener() {
            @Override
            public void onOutletSelected(Outlet outlet) {
                realm.beginTransaction();
                getStockReturnHolder().getMovement()
                        .setSourceRef(outlet.getName());
                realm.commitTransaction();

                vLocation.setText(outlet.getName());
            }
        }).show(getParentFragmentManager(), "tg.ot.sn.dg");
    }

    private void showDatePicker(Date startDate) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The picker shows the UTC day of its selection, so the local day is given as UTC.
        calendar.setTimeInMillis(startDate.getTime() + TimeZone.getDefault().getOffset(startDate.getTime()));
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        // Example at UTC+8: local midnight of the 5th is 16:00 UTC on the 4th; adding the 8-hour
        // offset gives 00:00 UTC on the 5th, so the picker preselects the 5th.
        builder.setSelection(calendar.getTimeInMillis());

        CalendarConstraints.Builder calendarBuilder = new CalendarConstraints.Builder();
        // Limits month navigation to the current month, while the validator below greys out the
        // remaining days after now.
        calendarBuilder.setEnd(MaterialDatePicker.thisMonthInUtcMilliseconds());
        // Future dates cannot be picked
        calendarBuilder.setValidator(DateValidatorPointBackward.now());
        builder.setCalendarConstraints(calendarBuilder.build());

        MaterialDatePicker<Long> picker = builder.build();
        // The positive listener is attached after show; it still fires because it only runs on a
        // later user click.
        picker.show(getParentFragmentManager(), picker.toString());

        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                realm.beginTransaction();
                // selection is the chosen day's start in UTC milliseconds. That day is stored as
                // its local start.
                Calendar calendar2 = Calendar.getInstance();
                calendar2.setTime(DateUtils.Utc.toDate(selection));
                getStockReturnHolder().getMovement().setConfirmedDate(calendar2.getTime());
                realm.commitTransaction();

                // The field shows the stored local date, so the text and the movement agree.
                vDate.setText(DateUtils.format(calendar2.getTime()));
            }
        });
    }

    /**
     * Shows the spinner and clears any earlier error before each attempt. On success the outlet
     * records are reduced to id and name before the dialog opens. On failure, the error message is
     * shown, and tapping the error view calls this method again, so retries repeat until one
     * succeeds.
     */
    private void loadOutlets() {
        vLoadingIcon.show();
        vErrorRetryView.setVisibility(View.GONE);
        outletRepository.load(new Response.Listener<List<app.inventory.model.Outlet>>() {
            @Override
            public void onResponse(List<app.inventory.model.Outlet> response) {
                List<Outlet> outlets = new ArrayList<>();
                for (app.inventory.model.Outlet outletDto : response) {
                    outlets.add(new Outlet(outletDto.getId(), outletDto.getName()));
                }
                showOutletSelection(outlets);
                vLoadingIcon.hide();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                vLoadingIcon.hide();
                vErrorRetryView.setVisibility(View.VISIBLE);
                vErrorRetryView.setRetryText(ErrorMessageHelper.getErrorMessage(error));
                vErrorRetryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadOutlets();
                    }
                });
            }
        }, "tg.rg.gt.os", true);
    }

    private void populateFields(StockMovement movement) {
        // Starts from all fields disabled so a read-only screen never inherits an enabled state;
        // edit mode then re-enables them.
        vDateLayout.setEnabled(false);
        vExternalDocNoLayout.setEnabled(false);
        vLocationLayout.setEnabled(false);
        if (editMode) {
            vDateLayout.setEnabled(true);
            vExternalDocNoLayout.setEnabled(true);
            vLocationLayout.setEnabled(true);
        }
        if (movement != null) {
            // A missing confirmed date leaves the date field untouched rather than clearing it.
            if (movement.getConfirmedDate() != null) {
                vDate.setText(DateUtils.format(movement.getConfirmedDate()));
            }
            vExternalDocNo.setText(movement.getRemarks());
            vLocation.setText(movement.getSourceRef());
        }
        // Hides the spinner in case it was left visible by an outlet load.
        vLoadingIcon.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here means text restored or set while paused does not open a Realm write.
        removeDocNoWatcher();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Hides the activity's camera action on this screen; scanning is offered through the
        // document-number end icon instead.
        MenuItem barcode = menu.findItem(R.id.action_useCamera);
        if (barcode != null) {
            barcode.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fields are filled before the watcher is attached, so setting the remarks text here does
        // not write it straight back to the movement.
        populateFields(getStockReturnHolder().getMovement());
        addDocNoWatcher();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, since the view fields are used by the listener setup below.
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            editMode = getArguments().getBoolean(ARG_IS_EDIT_MODE);
        }
        outletRepository = new OutletLoader();
        realm = StockMovementRealmProvider.openRealm(getSession());
        vExternalDocNoLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarcodeScanner();
            }
        });
        if (editMode) {
            vDate.setOnClickListener(this);
            vLocation.setOnClickListener(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returns null for request codes that are not scanner requests, so unrelated results are
        // ignored; a cancelled scan is ignored by the result-code check.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && Activity.RESULT_OK == resultCode) {
            String docNo = result.getContents();
            // A non-empty scan is shown as scanned but stored trimmed; an empty scan clears the
            // stored remarks.
            if (!TextUtils.isEmpty(docNo) && getStockReturnHolder().getMovement() != null) {
                realm.beginTransaction();
                vExternalDocNo.setText(docNo);
                getStockReturnHolder().getMovement()
                        .setRemarks(docNo.trim());
                realm.commitTransaction();
            } else if (getStockReturnHolder().getMovement() != null) {
                realm.beginTransaction();
                vExternalDocNo.setText(docNo);
                getStockReturnHolder().getMovement()
                        .setRemarks(null);
                realm.commitTransaction();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only reached in edit mode, as the listener is registered just then for these two ids.
        switch (v.getId()) {
            case R.id.vDate:
                showDatePicker(getStockReturnHolder().getMovement()
                        .getConfirmedDate());
                break;
            case R.id.vLocation:
                loadOutlets();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock_return_info, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the openRealm call in onViewCreated.
        realm.close();
    }

}
