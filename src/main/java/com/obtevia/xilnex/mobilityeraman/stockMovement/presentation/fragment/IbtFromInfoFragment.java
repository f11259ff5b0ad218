/*
 * Shows and edits the header of the stock movement held by the host IbtFromActivity. The header is
 * the confirmed date, the external document number kept as remarks, the location kept as source
 * ref, and the transfer type kept as reason code. onViewCreated reads the editable flag, opens the
 * realm and wires the inputs. onResume fills the fields through bindTransfer and then attaches the
 * document number watcher. Each user change writes to the movement inside a transaction on that
 * realm, and picking a location first loads outlets over the network.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import androidx.core.widget.ContentLoadingProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.datepicker.CalendarConstraints;
import com.google.android.material.datepicker.DateValidatorPointBackward;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import app.inventory.api.OutletLoader;
import core.lib.app.common.outlet.Outlet;
import core.common.net.ErrorMessageHelper;
import util.DateUtils;
import com.obtevia.widget.ErrorRetryView;
import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.entry.data.StockMovement;
import com.obtevia.xilnex.mobilityeraman.entry.form.input.LineItemMerger;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.BarcodeScannerActivity;
import com.obtevia.xilnex.mobilityeraman.presentation.dialog.FilterableOutletSelectionDialog;
import com.obtevia.xilnex.mobilityeraman.stockMovement.internal.StockMovementRealmProvider;
import com.obtevia.xilnex.mobilityeraman.stockMovement.presentation.activity.IbtFromActivity;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class IbtFromInfoFragment extends BaseSessionFragment implements View.OnClickListener {

    @BindView(R.id.vLoadingIcon)
    ContentLoadingProgressBar vLoadingIcon;
    @BindView(R.id.vErrorRetryView)
    ErrorRetryView vErrorRetryView;

    @BindView(R.id.vDate)
    TextInputEditText vDate;

    @BindView(R.id.vDateLayout)
    TextInputLayout vDateLayout;

    @BindView(R.id.vExternalDocNo)
    TextInputEditText vExternalDocNo;

    @BindView(R.id.vExternalDocNoLayout)
    TextInputLayout vExternalDocNoLayout;

    @BindView(R.id.vLocation)
    TextInputEditText vLocation;

    @BindView(R.id.vLocationLayout)
    TextInputLayout vLocationLayout;

    @BindView(R.id.vContentContainer)
    LinearLayout vContentContainer;

    @BindView(R.id.vTransferType)
    AutoCompleteTextView vTransferType;

    /**
     * Set from the newInstance argument in onViewCreated. Without arguments it stays false, so the
     * inputs stay disabled and no click handlers are set on the date and location fields.
     */
    private boolean editable;
    private OutletLoader outletRepository;
    /**
     * Opened in onViewCreated and closed in onDestroyView. Every write to the movement here sits
     * between beginTransaction and commitTransaction on this instance.
     */
    private Realm realm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ibt_from_info, container, false);
    }

    /**
     * Copies the document number into the movement's remarks after each edit. The text is trimmed,
     * and empty or whitespace-only text stores null, so "  AB12 " becomes "AB12" and "   " becomes
     * null. It does nothing while the activity holds no movement.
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
            if (getTransferStore().getMovement() == null) {
                return;
            }
            realm.beginTransaction();
            if (vExternalDocNo.getText() != null && !TextUtils.isEmpty(vExternalDocNo.getText().toString().trim())) {
                getTransferStore().getMovement().setRemarks(vExternalDocNo.getText().toString().trim());
            } else {
                getTransferStore().getMovement().setRemarks(null);
            }
            realm.commitTransaction();
        }
    };

    /**
     * Added in onResume and removed in onPause, so the watcher is attached only between those calls.
     */
    private void addDocNoWatcher() {
        vExternalDocNo.addTextChangedListener(docNoWatcher);
    }

    private void removeDocNoWatcher() {
        vExternalDocNo.removeTextChangedListener(docNoWatcher);
    }

    /**
     * Reads the movement holder from the host activity. requireActivity throws when the fragment
     * is detached, and any host other than IbtFromActivity fails the cast.
     */
    private LineItemMerger getTransferStore() {
        return ((IbtFromActivity) requireActivity()).getSegmentHolder();
    }

    private void openBarcodeScanner() {
        // forSupportFragment routes the scan result back to this fragment's onActivityResult,
        // where it becomes the document number.
        final IntentIntegrator integrator = IntentIntegrator.forSupportFragment(this);
        integrator.setCaptureActivity(BarcodeScannerActivity.class);
        integrator.setOrientationLocked(true);
        integrator.setBeepEnabled(false);
        integrator.initiateScan();
    }

    /**
     * The flag is stored in the arguments bundle, so it survives recreation of the fragment and is
     * read again in onViewCreated.
     */
    public static IbtFromInfoFragment newInstance(boolean editable) {
        IbtFromInfoFragment fragment = new IbtFromInfoFragment();
        Bundle args = new Bundle();
        args.putBoolean("arg.it.fm.io.is.ee", editable);
        fragment.setArguments(args);
        return fragment;
    }

    private void showOutletDialog(List<Outlet> outlets) {
        // The dialog gets its own copy of the list. On selection, the outlet's name rather than
        // its id is written as the source ref, and the field shows that name.
        FilterableOutletSelectionDialog dialog = FilterableOutletSelectionDialog.newInstance(new ArrayList<>(outlets), new FilterableOutletSelectionDialog.OutletSelectionListener() {
            @Override
            public void onOutletSelected(Outlet outlet) {
                realm.beginTransaction();
                getTransferStore().getMovement().setSourceRef(outlet.getName());
                realm.commitTransaction();
                vLocation.setText(outlet.getName());
            }
        });
        dialog.show(getParentFragmentManager(), "tg.ot.sn.dg");
    }


    private void setupTransferTypes() {
        // These are the fixed transfer type choices, and the chosen text itself is saved as the
        // reason code.
        String[] transfers = new String[]{
                "BizAreaToBizArea",
                "LocAreaToLocArea",
                "BadGoodsArea",
        };
        ArrayAdapter adapter = new ArrayAdapter(
                requireContext(),
                R.layout.dropdown_menu_popup_item,
                transfers
        );
        vTransferType.setAdapter(adapter);
        vTransferType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realm.beginTransaction();
                // AutoCompleteTextView has already replaced its text with the chosen item when
                // this listener runs, so the text read here is the picked entry.
                getTransferStore().getMovement().setReasonCode(vTransferType.getText().toString());
                realm.commitTransaction();
            }
        });
    }

    /**
     * Preselects the movement's current confirmed date. The validator lets through only days whose
     * millis are not after MaterialDatePicker.todayInUtcMilliseconds().
     */
    private void showDatePicker(Date date) {
        // Example: in UTC+8, local midnight is 16:00 UTC of the previous day. Adding the 8-hour
        // offset gives 00:00 UTC of the local day, so the picker highlights the day the user sees.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The picker shows the UTC day of its selection, so the local day is given as UTC.
        calendar.setTimeInMillis(date.getTime() + TimeZone.getDefault().getOffset(date.getTime()));
        MaterialDatePicker.Builder<Long> builder = MaterialDatePicker.Builder.datePicker();
        builder.setSelection(calendar.getTimeInMillis());
        CalendarConstraints.Builder constraintsBuilder = new CalendarConstraints.Builder();
        // setEnd stops the calendar at the current month, and the validator then blocks this
        // month's days after today.
        constraintsBuilder.setEnd(MaterialDatePicker.thisMonthInUtcMilliseconds());
        constraintsBuilder.setValidator(DateValidatorPointBackward.now());
        builder.setCalendarConstraints(constraintsBuilder.build());

        final MaterialDatePicker<Long> picker = builder.build();
        picker.show(getParentFragmentManager(), picker.toString());
        picker.addOnPositiveButtonClickListener(new MaterialPickerOnPositiveButtonClickListener<Long>() {
            @Override
            public void onPositiveButtonClick(Long aLong) {
                realm.beginTransaction();
                Calendar selectedDate = Calendar.getInstance();
                selectedDate.setTime(DateUtils.Utc.toDate(aLong));
                // The picked day's local start is stored as the confirmed date, and the field
                // shows it formatted by DateUtils.
                getTransferStore().getMovement().setConfirmedDate(selectedDate.getTime());
                realm.commitTransaction();
                vDate.setText(DateUtils.formatDate(selectedDate.getTime()));
            }
        });
    }

    private void loadOutlets() {
        // Each load clears an earlier error view and shows the spinner. On success, the API
        // outlets are converted to core Outlet objects carrying only id and name before the
        // selection dialog opens.
        vLoadingIcon.show();
        vErrorRetryView.setVisibility(View.GONE);
        outletRepository.load(
                new Response.Listener<List<app.inventory.model.Outlet>>() {
                    @Override
                    public void onResponse(List<app.inventory.model.Outlet> response) {
                        List<Outlet> outlets = new ArrayList<>();
                        for (app.inventory.model.Outlet outlet : response) {
                            outlets.add(new Outlet(outlet.getId(), outlet.getName()));
                        }
                        showOutletDialog(outlets);
                        vLoadingIcon.hide();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure, the retry view shows the error text. Tapping it runs the
                        // whole load again, which hides the view once more.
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
                },
                "tg.it.fm.gt.os",
                true
        );
    }

    /**
     * Enables the four inputs only when editable, by disabling all of them first and then
     * re-enabling. A null movement leaves every field's text as it was, and a null confirmed date
     * leaves the date field unchanged. Passing false to setText on the transfer type stops its
     * dropdown filter from running, so binding does not pop up the list.
     */
    private void bindTransfer(StockMovement transfer) {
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
        if (transfer != null) {
            if (transfer.getConfirmedDate() != null) {
                vDate.setText(DateUtils.formatDate(transfer.getConfirmedDate()));
            }
            vExternalDocNo.setText(transfer.getRemarks());
            vLocation.setText(transfer.getSourceRef());
            vTransferType.setText(transfer.getReasonCode(), false);
        }
        vLoadingIcon.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        removeDocNoWatcher();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // When editable, the menu must contain action_useCamera, because the found item is used
        // without a null check.
        if (editable) {
            menu.findItem(R.id.action_useCamera).setVisible(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // bindTransfer runs before the watcher is added, so filling the document number field does
        // not trigger a remarks write back into the movement.
        bindTransfer(getTransferStore().getMovement());
        addDocNoWatcher();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Without this call, onPrepareOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        if (getArguments() != null) {
            editable = getArguments().getBoolean("arg.it.fm.io.is.ee");
        }
        outletRepository = new OutletLoader();
        realm = StockMovementRealmProvider.openRealm(getSession());
        vExternalDocNoLayout.setEndIconOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBarcodeScanner();
            }
        });
        // Only editable screens react to taps on the date and location fields. Both open pickers
        // whose choices are written to the movement.
        if (editable) {
            vDate.setOnClickListener(this);
            vLocation.setOnClickListener(this);
        }
        setupTransferTypes();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for results that did not come from the scanner, so
        // those results change nothing here.
        final IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && Activity.RESULT_OK == resultCode) {
            String resultStr = scanResult.getContents();
            // An empty scan result clears the remarks. Otherwise the field shows the raw contents
            // and the remarks get the trimmed text.
            if (TextUtils.isEmpty(resultStr) || getTransferStore().getMovement() == null) {
                realm.beginTransaction();
                vExternalDocNo.setText(resultStr);
                getTransferStore().getMovement().setRemarks(null);
                realm.commitTransaction();
            } else {
                realm.beginTransaction();
                vExternalDocNo.setText(resultStr);
                getTransferStore().getMovement().setRemarks(resultStr.trim());
                realm.commitTransaction();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The date picker opens on the movement's stored confirmed date. A location tap first
        // loads outlets, and the dialog opens only once they arrive.
        switch (v.getId()) {
            case R.id.vDate:
                showDatePicker(getTransferStore().getMovement().getConfirmedDate());
                break;
            case R.id.vLocation:
                loadOutlets();
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the realm opened in onViewCreated; no movement writes may follow onDestroyView.
        realm.close();
    }
}
