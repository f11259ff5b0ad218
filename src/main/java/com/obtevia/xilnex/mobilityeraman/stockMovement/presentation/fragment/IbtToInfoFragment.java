/*
 * Edits the header of the transfer-to movement held by IbtToActivity: its confirmed date, source
 * location, external document number and transfer type. Each edit is written straight into that
 * movement inside a transaction on a realm the fragment opens in onViewCreated. onResume binds the
 * movement into the fields, enabling them only when the fragment was created editable, and then
 * attaches the document-number watcher that onPause removes. The location comes from a dialog over
 * outlets loaded from the network, and the date from a picker limited to today and earlier. The
 * document number can also be filled by a barcode scan.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.core.widget.ContentLoadingProgressBar;

import core.lib.app.common.outlet.Outlet;
import app.inventory.api.OutletLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import core.common.net.ErrorMessageHelper;

import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.BarcodeScannerActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.dialog.FilterableOutletSelectionDialog;
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtToActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import util.DateUtils;

public class IbtToInfoFragment extends BaseSessionFragment implements View.OnClickListener {

    @BindView(R.id.vDate)
    TextInputEditText vDate;

    @BindView(R.id.vDateLayout)
    TextInputLayout vDateLayout;

    @BindView(R.id.vLocation)
    TextInputEditText vLocation;

    @BindView(R.id.vLocationLayout)
    TextInputLayout vLocationLayout;

    @BindView(R.id.vExternalDocNo)
    TextInputEditText vExternalDocNo;

    @BindView(R.id.vExternalDocNoLayout)
    TextInputLayout vExternalDocNoLayout;

    @BindView(R.id.vTransferType)
    AutoCompleteTextView vTransferType;

    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;

    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;

    @BindView(R.id.vContentContainer)
    LinearLayout vContentContainer;

    /**
     * Loads the outlets for the location dialog; created in onViewCreated.
     */
    private OutletLoader locationRepository;

    /**
     * Read from the arguments set by newInstance; it stays false when there are no arguments or
     * the key is absent.
     */
    private boolean editable;

    private Realm realm;

    /**
     * Copies each edit of the document number into the movement's remarks, trimmed. Text that is
     * empty or only spaces stores null: for example " AB1 " becomes "AB1", while "   " becomes
     * null. Nothing is written while the activity holds no movement.
     */
    private TextWatcher externalDocWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (getTransfer().getMovement() != null) {
                realm.beginTransaction();
                if (vExternalDocNo.getText() == null || TextUtils.isEmpty(vExternalDocNo.getText().toString().trim())) {
                    getTransfer().getMovement().setRemarks(null);
                } else {
                    getTransfer().getMovement().setRemarks(vExternalDocNo.getText().toString().trim());
                }
                realm.commitTransaction();
            }
        }
    };

    private void attachDocWatcher() {
        vExternalDocNo.addTextChangedListener(externalDocWatcher);
    }

    /**
     * Removed in onPause and attached again in onResume, so the listener is never added twice.
     */
    private void detachDocWatcher() {
        vExternalDocNo.removeTextChangedListener(externalDocWatcher);
    }

    /**
     * Casts the host to IbtToActivity, so this only works inside that activity. It is called on
     * each use, so every edit goes to whichever movement the activity holds at that moment.
     */
    private LineItemMerger getTransfer() {
        return ((IbtToActivity) requireActivity()).getSegmentHolder();
    }

    /**
     * Starts the scan through this fragment, so the result comes back to this fragment's
     * onActivityResult. The scan uses the app's own capture activity, with the orientation locked
     * and no beep.
     */
    private void openBarcodeScanner() {
        IntentIntegrator integrator = IntentIntegrator.forSupportFragment(IbtToInfoFragment.this);
        integrator.setCaptureActivity(BarcodeScannerActivity.class);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    /**
     * The flag is kept in the fragment arguments, so it survives fragment recreation;
     * onViewCreated reads it back.
     */
    public static IbtToInfoFragment newInstance(boolean editable) {
        IbtToInfoFragment fragment = new IbtToInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg.it.to.io.is.ee", editable);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * On selection, stores the outlet's name, not its id, as the movement's source reference and
     * shows the name in the location field.
     */
    private void showOutletDialog(List<Outlet> outletList) {
        FilterableOutletSelectionDialog
                .newInstance(new ArrayList<>(outletList), new FilterableOutletSelectionDialog
                        .OutletSelectionListener() {

                    @Override
                    public void onOutletSelected(Outlet outlet) {
                        realm.beginTransaction();
                        getTransfer().getMovement().setSourceRef(outlet.getName());
                        realm.commitTransaction();
                        vLocation.setText(outlet.getName());
                    }
                })
                .show(getParentFragmentManager(), "tg.ot.sn.dg");
    }

    /**
     * Offers three fixed codes. Picking one writes the displayed text as the movement's reason
     * code. AutoCompleteTextView replaces the text before calling the item listener, so getText
     * already holds the chosen code.
     */
    private void setupTransferTypes() {
        String[] transferTypes = {
                "BizAreaToBizArea",
                "LocAreaToLocArea",
                "BadGoodsArea"
        };
        ArrayAdapter adp = new ArrayAdapter(
                requireContext(),
                R.layout.dropdown_menu_popup_item,
                transferTypes);
        vTransferType.setAdapter(adp);

        vTransferType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realm.beginTransaction();
                getTransfer().getMovement().setReasonCode(vTransferType.getText().toString());
                realm.commitTransaction();
            }
        });

    }

    /**
     * The picker is preselected on the movement's local day. The selected day becomes the new
     * confirmed date, at the start of that local day.
     */
    private void showDatePicker(Date date) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The picker shows the UTC day of its selection, so the local day is given as UTC.
        calendar.setTimeInMillis(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        // Example: at UTC+8, a confirmed date of 20:00 UTC (04:00 local on the next day) becomes
        // 04:00 UTC of that next day, so the picker shows the local day.
        builder.setSelection(calendar.getTimeInMillis());

        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        // Months after the current one cannot be navigated to, and days after today cannot be
        // selected.
        constraintsBuilder.setEnd(MaterialDatePicker.thisMonthInUtcMilliseconds());
        constraintsBuilder.setValidator(DateValidatorPointBackward.before(MaterialDatePicker.todayInUtcMilliseconds()));
        builder.setCalendarConstraints(constraintsBuilder.build());
        MaterialDatePicker<Long> picker = builder.build();
        picker.show(getParentFragmentManager(), picker.toString());
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long selection) {
                realm.beginTransaction();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(DateUtils.Utc.toDate(selection));
                getTransfer().getMovement().setConfirmedDate(calendar.getTime());
                realm.commitTransaction();
                vDate.setText(DateUtils.formatDate(calendar.getTime()));
            }
        });

    }

    /**
     * Loads the outlets each time the location field is tapped, maps each one to the local Outlet
     * type by id and name, and opens the selection dialog. On failure the loading icon is hidden,
     * the retry view shows the error message, and a tap on it calls this method again.
     */
    private void fetchOutlets() {
        vLoadingIcon.show();
        vErrorRetryView.setVisibility(View.GONE);
        locationRepository.load(new Response.Listener<List<app.inventory.model.Outlet>>() {
            @Override
            public void onResponse(List<app.inventory.model.Outlet> response) {
                List<Outlet> outletList = new ArrayList<>();
                for (app.inventory.model.Outlet outlet : response) {
                    outletList.add(new Outlet(outlet.getId(), outlet.getName()));
                }
                showOutletDialog(outletList);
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
                        fetchOutlets();
                    }
                });
            }
        }, "tg.it.to.gt.os", true);

    }

    /**
     * Disables every input first and then re-enables them for an editable fragment, so each bind
     * sets the enabled state from editable alone. A null movement leaves the field contents as
     * they were.
     */
    private void bindTransfer(StockMovement stockMovement) {
        vDateLayout.setEnabled(false);
        vExternalDocNoLayout.setEnabled(false);
        vLocationLayout.setEnabled(false);
        vTransferType.setEnabled(false);

        if (editable) {
            vDateLayout.setEnabled(true);
            vExternalDocNoLayout.setEnabled(true);
            vLocationLayout.setEnabled(true);
            vTransferType.setEnabled(true);
        }

        if (stockMovement != null) {

            // With no confirmed date, the date field keeps whatever text it already had.
            if (stockMovement.getConfirmedDate() != null) {
                vDate.setText(DateUtils.formatDate(stockMovement.getConfirmedDate()));
            }
            vExternalDocNo.setText(stockMovement.getRemarks());

            vLocation.setText(stockMovement.getSourceRef());
            // Passing false turns off filtering, so setting the stored code does not pop up the
            // dropdown.
            vTransferType.setText(stockMovement.getReasonCode(), false);

        }
        // The loading icon is hidden once binding is done, whether or not a movement was present.
        vLoadingIcon.setVisibility(View.GONE);

    }

    @Override
    public void onPause() {
        super.onPause();
        detachDocWatcher();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides the camera menu action while the fragment is editable; in read-only mode the
        // action is left as the menu defines it.
        if (editable) {
            MenuItem item = menu.findItem(R.id.action_useCamera);
            item.setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The movement is read again on every resume, so the fields reflect changes made while the
        // fragment was paused.
        bindTransfer(getTransfer().getMovement());

        // Attached only after bindTransfer has filled the field, so loading the stored remarks
        // does not write them back through the watcher.
        attachDocWatcher();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            editable = getArguments().getBoolean("arg.it.to.io.is.ee");
        }

        locationRepository = new OutletLoader();
        // The same realm instance is used by every listener in this fragment and is closed in onDestroyView.
        realm = StockMovementRealmProvider.openRealm(getSession());

        // The scan action on the document-number end icon is set in both editable and read-only
        // mode.
        vExternalDocNoLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarcodeScanner();
            }
        });

        // The date and location fields respond to taps only when editable; in read-only mode
        // onClick never receives them.
        if (editable) {
            vDate.setOnClickListener(this);
            vLocation.setOnClickListener(this);
        }

        setupTransferTypes();


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // parseActivityResult returns null for results that did not come from the scanner, and
        // those are ignored. A scan that does not end with RESULT_OK changes nothing.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (Activity.RESULT_OK == resultCode) {
                String contents = result.getContents();

                // A non-empty scan is shown as scanned and stored trimmed as the remarks. An empty
                // or null scan sets the field to that value and clears the remarks.
                if (!TextUtils.isEmpty(contents) && getTransfer().getMovement() != null) {
                    realm.beginTransaction();
                    vExternalDocNo.setText(contents);
                    getTransfer().getMovement().setRemarks(contents.trim());
                    realm.commitTransaction();
                } else {
                    realm.beginTransaction();
                    vExternalDocNo.setText(contents);
                    getTransfer().getMovement().setRemarks(null);
                    realm.commitTransaction();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.vDate) {
            // The movement's current confirmed date seeds the picker's preselection.
            showDatePicker(getTransfer().getMovement().getConfirmedDate());
        } else if (id == R.id.vLocation) {
            fetchOutlets();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ibt_to_info, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        realm.close();
    }
}
