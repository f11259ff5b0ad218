/*
 * Shows the variants of one matrix item in a list backed by MatrixModuleAdapter and turns the
 * quantities that adapter holds into receiving lines. onCreateDialog looks the item up through a
 * DataManager built from the session, turns each variant into a MatrixModuleItem row and feeds the
 * rows and a quantity map to the adapter. Two spinners, one per matrix axis, narrow the rows
 * through filterItems, pulling the adapter's current quantities before each refresh so they are
 * passed back with the new rows. Confirm converts the quantity map with buildSelections and sends
 * the lines, with the share code from the arguments, to the host activity, which onAttach requires
 * to implement MatrixModuleCallback.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import common.core.feature.item.model.Item;
import app.core.inventory.stock.model.ItemType;
import model.ReceivingLine;
import app.stock.item.DataManager;
import app.stock.item.MatrixItem;
import app.stock.item.MatrixVariantItem;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.adapter.MatrixModuleAdapter;
import com.obtevia.xilnex.mobilityeraman.presentation.fragment.BaseSessionFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MatrixModuleDialogFragment extends BaseSessionFragment implements View.OnClickListener {

    @BindView(R.id.vRootContainer)
    View vRootContainer;
    @BindView(R.id.vMatrixGroupView)
    View vMatrixGroupView;
    @BindView(R.id.vSpinnerMatrixGroupXView)
    View vSpinnerMatrixGroupXView;
    @BindView(R.id.vSpinnerMatrixGroupXName)
    TextView vSpinnerMatrixGroupXName;
    @BindView(R.id.vSpinnerMatrixGroupX)
    Spinner vSpinnerMatrixGroupX;
    @BindView(R.id.vSpinnerMatrixGroupYView)
    View vSpinnerMatrixGroupYView;
    @BindView(R.id.vSpinnerMatrixGroupYName)
    TextView vSpinnerMatrixGroupYName;
    @BindView(R.id.vSpinnerMatrixGroupY)
    Spinner vSpinnerMatrixGroupY;
    @BindView(R.id.vRecyclerView)
    RecyclerView vRecyclerView;

    @BindView(R.id.vEmptyListText)
    TextView vEmptyListText;

    private MatrixModuleAdapter adapter;
    /**
     * Quantities keyed by variant barcode, since buildSelections matches keys against barcodes;
     * first the map handed to the adapter, later replaced by whatever adapter.getQuantities()
     * returns on a spinner change, and read by the confirm button.
     */
    private HashMap<String, Double> selectedQuantities;
    /**
     * allItems holds one row per non-null variant; visibleItems is the subset the spinners
     * currently allow and may be the same list object as allItems.
     */
    private List<MatrixModuleItem> allItems;
    private List<MatrixModuleItem> visibleItems;
    /**
     * The loaded matrix item, or null when the id was absent or did not resolve to a matrix item;
     * while it is null, confirm only dismisses.
     */
    private MatrixItem matrixGroup;

    private MatrixModuleCallback callback;
    /**
     * Null unless the arguments carried "sh.ce"; passed back unchanged with the selections.
     */
    private String shareCode = null;

    /**
     * Produces one line for each pair of a positive quantity entry and a variant whose barcode
     * equals the key ignoring case. Null inputs, zero or negative quantities and variants without
     * a barcode are skipped, so the result may be empty but is never null. Example: {"A1"=2.0,
     * "A2"=0.0} with variants A1 and A2 gives a single line for A1 with quantity 2.0. Lines follow
     * the HashMap's iteration order, not variant order.
     */
    private List<ReceivingLine> buildSelections(MatrixItem matrixGroup, HashMap<String, Double> selectedQuantities) {
        List<ReceivingLine> selections = new ArrayList<>();

        if (selectedQuantities != null && matrixGroup != null) {
            for (Map.Entry<String, Double> entry : selectedQuantities.entrySet()) {
                if (entry != null && entry.getKey() != null && entry.getValue() != null && entry.getValue() > 0) {
                    for (MatrixVariantItem variant : matrixGroup.getVariants()) {
                        if (variant != null && !TextUtils.isEmpty(variant.getBarcode()))
                            if (variant.getBarcode().equalsIgnoreCase(entry.getKey())) {
                                selections.add(
                                        new ReceivingLine(matrixGroup, null, variant, null, null, entry.getValue()));
                            }

                    }
                }
            }
        }

        return selections;
    }

    /**
     * Treats an empty value or the literal "ALL" on either axis as no constraint, then keeps rows
     * whose group on each constrained axis equals the value ignoring case; rows with an empty
     * group on a constrained axis are dropped. Example: X "red" and Y "ALL" keep rows with groupX
     * "Red" whatever their groupY. With no constraint the input list itself is returned, not a
     * copy, and a null input becomes an empty list.
     */
    private List<MatrixModuleItem> filterItems(String matrixXValue, String matrixYValue, List<MatrixModuleItem> items) {
        if (items == null) {
            items = new ArrayList<>();
        }

        List<MatrixModuleItem> filteredItems = new ArrayList<>();

        if (TextUtils.isEmpty(matrixXValue) || matrixXValue.equals("ALL")) {
            matrixXValue = null;
        }

        if (TextUtils.isEmpty(matrixYValue) || matrixYValue.equals("ALL")) {
            matrixYValue = null;
        }

        if (matrixXValue != null && matrixYValue != null) {
            for (MatrixModuleItem item : items) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getGroupX())) {
                        if (matrixXValue.equalsIgnoreCase(item.getGroupX())) {
                            if (!TextUtils.isEmpty(item.getGroupY())) {
                                if (matrixYValue.equalsIgnoreCase(item.getGroupY())) {
                                    filteredItems.add(item);
                                }
                            }
                        }

                    }
                }
            }

            return filteredItems;
        } else if (matrixXValue != null) {
            for (MatrixModuleItem item : items) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getGroupX())) {
                        if (matrixXValue.equalsIgnoreCase(item.getGroupX())) {
                            filteredItems.add(item);
                        }
                    }
                }
            }

            return filteredItems;
        } else if (matrixYValue != null) {
            for (MatrixModuleItem item : items) {
                if (item != null) {
                    if (!TextUtils.isEmpty(item.getGroupY())) {
                        if (matrixYValue.equalsIgnoreCase(item.getGroupY())) {
                            filteredItems.add(item);
                        }
                    }
                }
            }

            return filteredItems;
        }

        return items;
    }

    /**
     * The share code and item id go in the arguments under "sh.ce" and "im.id"; onCreateDialog
     * reads them back, and an id of 0 or below loads nothing.
     */
    public static MatrixModuleDialogFragment newInstance(String shareCode, long matrixItemId) {
        MatrixModuleDialogFragment fragment = new MatrixModuleDialogFragment();
        Bundle args = new Bundle();
        args.putString("sh.ce", shareCode);
        args.putLong("im.id", matrixItemId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds each spinner's values from the variants' distinct non-empty axis values in first-seen
     * order, with "ALL" inserted at index 0; a null item leaves both spinners with only "ALL". The
     * listeners call adapter.getQuantities(), so the adapter must exist before this runs.
     */
    private void setupSpinners(MatrixItem matrixItem) {
        vSpinnerMatrixGroupXName.setText(getString(R.string.matrixGroupItem_selection_dialog_matrix_x));
        vSpinnerMatrixGroupYName.setText(getString(R.string.matrixGroupItem_selection_dialog_matrix_y));

        List<String> matrixXList = new ArrayList<>();
        List<String> matrixYList = new ArrayList<>();

        if (matrixItem != null) {
            for (MatrixVariantItem matrixVariant : matrixItem.getVariants()) {
                if (matrixVariant != null && !TextUtils.isEmpty(matrixVariant.getMatrixX())) {
                    boolean isDuplicated = false;
                    for (String matrixX : matrixXList) {
                        if (!TextUtils.isEmpty(matrixX) && matrixX.equals(matrixVariant.getMatrixX())) {
                            isDuplicated = true;
                        }
                    }
                    if (!isDuplicated) {
                        matrixXList.add(matrixVariant.getMatrixX());
                    }
                }
            }

            for (MatrixVariantItem matrixVariant : matrixItem.getVariants()) {
                if (matrixVariant != null && !TextUtils.isEmpty(matrixVariant.getMatrixY())) {
                    boolean isDuplicated = false;
                    for (String matrixY : matrixYList) {
                        if (!TextUtils.isEmpty(matrixY) && matrixY.equals(matrixVariant.getMatrixY())) {
                            isDuplicated = true;
                        }
                    }
                    if (!isDuplicated) {
                        matrixYList.add(matrixVariant.getMatrixY());
                    }
                }
            }
        }

        // Index 0 is always "ALL", which the listeners rely on: position 0 means this axis is
        // unfiltered.
        matrixXList.add(0, "ALL");
        matrixYList.add(0, "ALL");
        vSpinnerMatrixGroupX.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, matrixXList));
        vSpinnerMatrixGroupX.setSelection(0);
        vSpinnerMatrixGroupX.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                // Takes the adapter's current quantities first so that the quantities held before
                // the change are passed back in with the new row set.
                selectedQuantities = adapter.getQuantities();
                String matrixXValue = null;
                String matrixYValue = null;
                // Reads the Y spinner's current choice so that changing X keeps any Y filter in
                // force; "ALL" or an empty value leaves it null.
                if (vSpinnerMatrixGroupY.getSelectedItem() != null && !TextUtils.isEmpty(vSpinnerMatrixGroupY.getSelectedItem().toString())
                        && !vSpinnerMatrixGroupY.getSelectedItem().toString().equals("ALL")) {
                    matrixYValue = vSpinnerMatrixGroupY.getSelectedItem().toString();
                }
                // At position 0 (ALL) the X value stays null; both branches then filter the same
                // way, differing only in whether an X value was read.
                if (position != 0) {
                    if (vSpinnerMatrixGroupX.getSelectedItem() != null && !TextUtils.isEmpty(vSpinnerMatrixGroupX.getSelectedItem().toString())
                            && !vSpinnerMatrixGroupX.getSelectedItem().toString().equals("ALL")) {
                        matrixXValue = vSpinnerMatrixGroupX.getSelectedItem().toString();
                    }
                    visibleItems = filterItems(matrixXValue, matrixYValue, allItems);
                    adapter.updateData(selectedQuantities, visibleItems);

                } else {
                    visibleItems = filterItems(matrixXValue, matrixYValue, allItems);
                    adapter.updateData(selectedQuantities, visibleItems);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        vSpinnerMatrixGroupY.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, matrixYList));
        vSpinnerMatrixGroupY.setSelection(0);
        vSpinnerMatrixGroupY.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {
                selectedQuantities = adapter.getQuantities();
                String matrixXValue = null;
                String matrixYValue = null;
                // Mirror of the X listener with the axes swapped: X comes from the other spinner,
                // and Y is read only when position is not 0.
                if (vSpinnerMatrixGroupX.getSelectedItem() != null && !TextUtils.isEmpty(vSpinnerMatrixGroupX.getSelectedItem().toString())
                        && !vSpinnerMatrixGroupX.getSelectedItem().toString().equals("ALL")) {
                    matrixXValue = vSpinnerMatrixGroupX.getSelectedItem().toString();
                }
                if (position != 0) {
                    if (vSpinnerMatrixGroupY.getSelectedItem() != null && !TextUtils.isEmpty(vSpinnerMatrixGroupY.getSelectedItem().toString())
                            && !vSpinnerMatrixGroupY.getSelectedItem().toString().equals("ALL")) {
                        matrixYValue = vSpinnerMatrixGroupY.getSelectedItem().toString();
                    }

                    visibleItems = filterItems(matrixXValue, matrixYValue, allItems);
                    adapter.updateData(selectedQuantities, visibleItems);
                } else {
                    visibleItems = filterItems(matrixXValue, matrixYValue, allItems);
                    adapter.updateData(selectedQuantities, visibleItems);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * One row of the list: the variant's item id and barcode plus its X and Y axis values, which
     * filterItems compares against the spinner choices.
     */
    public class MatrixModuleItem {
        private long itemId;
        private String barcode;
        private String groupX;
        private String groupY;

        private MatrixModuleItem(long itemId, String barcode, String groupX, String groupY) {
            this.itemId = itemId;
            this.barcode = barcode;
            this.groupX = groupX;
            this.groupY = groupY;
        }

        public String getBarcode() {
            return barcode;
        }

        public String getGroupX() {
            return groupX;
        }

        public String getGroupY() {
            return groupY;
        }

        @Override
        public String toString() {
            return "MatrixModuleItem{" +
                    "itemId='" + itemId +
                    "', \nbarcode='" + barcode +
                    "', \nx='" + groupX +
                    "', \ny='" + groupY +
                    "}";
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_fragment_matrix_module, null);
        ButterKnife.bind(this, dialogView);

        // State is reset on every call, since the same fragment can build its dialog more than
        // once; the map created here is the same object handed to the adapter below.
        shareCode = null;
        DataManager dataManager = new DataManager(getSession());
        long matrixItemId = 0;
        matrixGroup = null;
        selectedQuantities = new HashMap<>();

        allItems = new ArrayList<>();
        visibleItems = new ArrayList<>();

        // Without arguments the id stays 0, so no item is loaded and both spinners show only
        // "ALL".
        if (getArguments() != null) {
            shareCode = getArguments().getString("sh.ce");
            matrixItemId = getArguments().getLong("im.id");
        }

        // The adapter is created before setupSpinners because the spinner listeners read from it.
        adapter = new MatrixModuleAdapter(dialogView.getContext(), selectedQuantities, null);

        vRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        vRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        vRecyclerView.setHasFixedSize(true);
        vRecyclerView.setAdapter(adapter);

        if (matrixItemId > 0) {
            Item item = dataManager.findItem(matrixItemId);
            // Only an item whose stock type is MATRIX and whose class is MatrixItem is used;
            // anything else leaves matrixGroup null and the list empty.
            if (item != null && item.getStockType() == ItemType.MATRIX && item instanceof MatrixItem) {
                matrixGroup = (MatrixItem) item;

                if (matrixGroup.getVariants().size() > 0) {

                    for (MatrixVariantItem variant : matrixGroup.getVariants()) {
                        if (variant != null) {
                            // Null variants are skipped; each row takes the variant's item id,
                            // barcode and both axis values.
                            MatrixModuleItem matrixModuleItem = new MatrixModuleItem(variant.getItemId(), variant.getBarcode(), variant.getMatrixX(), variant.getMatrixY());
                            allItems.add(matrixModuleItem);
                        }
                    }
                }
            }
            // Shares the allItems list object rather than copying it.
            visibleItems = allItems;
        }

        setupSpinners(matrixGroup);
        adapter.updateData(selectedQuantities, visibleItems);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.stockTake_addItem));
        builder.setView(dialogView);
        builder.setCancelable(false);
        // Passing null still creates the button; its real handler is set in onShow, because
        // getButton returns null until the dialog is shown, and a handler set there is not
        // followed by the automatic dismiss.
        builder.setPositiveButton(R.string.general_confirm, null);
        // The AlertDialog closes itself after this handler, so onCancel only needs to inform the
        // host.
        builder.setNegativeButton(R.string.general_cancel, new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MatrixModuleDialogFragment.this.callback.onCancel();
            }
        });


        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                //modify behaviour to add button
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no loaded item nothing is sent; an empty selection also skips the
                        // callback, but the dialog is dismissed in every case.
                        if (matrixGroup != null && allItems != null) {
                            final List<ReceivingLine> selections = buildSelections(matrixGroup, selectedQuantities);
                            // normal add functionality
                            if (selections.size() > 0) {
                                MatrixModuleDialogFragment.this.callback.onItemsSelected(selections, shareCode);
                            }
                        }
                        dismiss();
                    }
                });
            }
        });


        return dialog;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Fails fast when the host does not implement MatrixModuleCallback, since both buttons
        // call it without a null check.
        if (!(context instanceof MatrixModuleCallback)) {
            throw new IllegalStateException("context need instanceof MatrixModuleDialogFragmentCallback");
        }
        callback = (MatrixModuleCallback) context;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
    }

    @Override
    public void onDetach() {
        // Dropped on detach so the fragment no longer holds a reference to the activity.
        callback = null;
        super.onDetach();
    }

    /**
     * Implemented by the host activity; onItemsSelected receives only non-empty lists and the
     * share code from newInstance, which may be null.
     */
    public interface MatrixModuleCallback {
        void onItemsSelected(List<ReceivingLine> selections, String shareCode);

        void onCancel();
    }

}
