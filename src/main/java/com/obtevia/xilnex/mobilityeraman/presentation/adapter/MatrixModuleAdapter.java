/*
 * Shows one row per matrix item with its X and Y group, its barcode and an editable quantity, and
 * records typed quantities in a barcode-keyed map that the caller passes in and reads back through
 * getQuantities. Each holder fills its row in bind, adds its TextWatcher when its view attaches to
 * the window and removes it on detach, so only rows on screen write into the map. The adapter-wide
 * selectedPosition remembers the last row whose quantity field took focus. That row gets focus
 * back when it re-attaches and hides the keyboard when it detaches.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.dialog.MatrixModuleDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MatrixModuleAdapter extends RecyclerView.Adapter<MatrixModuleAdapter.MatrixModuleVH> {

    private List<MatrixModuleDialogFragment.MatrixModuleItem> items;
    /**
     * Barcode to quantity. Not checked for null, so bind needs a map to be passed in; rows add or
     * drop entries as their field changes.
     */
    private HashMap<String, Double> quantities;
    private InputMethodManager inputMethodManager;
    /**
     * Adapter position of the row whose quantity field last gained focus; -1 until one does.
     */
    private int selectedPosition = -1;

    public MatrixModuleAdapter(Context context, HashMap<String,Double> quantities ,List<MatrixModuleDialogFragment.MatrixModuleItem> items) {
        // Fetched once so detachListeners can hide the soft keyboard.
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.items = items==null?new ArrayList<MatrixModuleDialogFragment.MatrixModuleItem>():items;
        this.quantities = quantities;
    }

    public HashMap<String,Double> getQuantities(){
        return quantities;
    }

    @Override
    public void onBindViewHolder(MatrixModuleVH vh, int position) {
        vh.bind(position, items.get(position));
    }

    @Override
    public MatrixModuleVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MatrixModuleVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_matrix_module, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(MatrixModuleVH holder) {
        super.onViewAttachedToWindow(holder);
        // The watcher only runs while the row is on screen; detach removes it, so a recycled
        // holder stops writing under its old barcode.
        holder.attachListeners();
    }

    @Override
    public void onViewDetachedFromWindow(MatrixModuleVH holder) {
        super.onViewDetachedFromWindow(holder);
        holder.detachListeners();
    }

    /**
     * Replaces both the list and the map and redraws every row, so the watchers then write into
     * the new map.
     */
    public void updateData(HashMap<String,Double> quantities,List<MatrixModuleDialogFragment.MatrixModuleItem> items) {
        this.items = items==null?new ArrayList<MatrixModuleDialogFragment.MatrixModuleItem>():items;
        this.quantities = quantities;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class MatrixModuleVH extends RecyclerView.ViewHolder {

        @BindView(R.id.vRootContainer)
        View vRootContainer;
        @BindView(R.id.vHideView)
        View vHideView;
        @BindView(R.id.vMatrixX)
        TextView vMatrixX;
        @BindView(R.id.vMatrixY)
        TextView vMatrixY;
        @BindView(R.id.vInputQty)
        EditText vInputQty;
        @BindView(R.id.vBarcode)
        TextView vBarcode;

        private MatrixModuleDialogFragment.MatrixModuleItem item;

        private TextWatcher quantityWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "3" in the row for barcode "A1" stores A1 -> 3.0; clearing the
                // field or typing "0" takes the else branch and removes A1. The key comes from the
                // vBarcode text, which bind sets from item.getBarcode(), so put and remove use the
                // same key.
                if(s!=null && !TextUtils.isEmpty(s.toString()) && Integer.parseInt(s.toString())>0 && vBarcode.getText()!=null){
                    Double quantity = (double) Integer.parseInt(s.toString());
                    quantities.put(vBarcode.getText().toString(),quantity);
                }else {
                    if(quantities.get(item.getBarcode())!=null)
                        quantities.remove(item.getBarcode());
                }
            }
        };

        private void attachListeners() {
            vInputQty.addTextChangedListener(quantityWatcher);
            // Only the row that last had focus takes it back, with the cursor at the end of its
            // text.
            if (selectedPosition == getAdapterPosition()) {
                vInputQty.requestFocus();
                vInputQty.setSelection(vInputQty.getText().length());
            }
        }

        private void detachListeners() {
            vInputQty.removeTextChangedListener(quantityWatcher);
            vInputQty.clearFocus();
            // Only the focused row hides the soft keyboard, using this field's window token.
            if (selectedPosition == getAdapterPosition()) {
                inputMethodManager.hideSoftInputFromWindow(vInputQty.getWindowToken(), 0);
            }
        }

        public void bind(final int position, MatrixModuleDialogFragment.MatrixModuleItem item) {
            this.item = item;
            vMatrixX.setText(item.getGroupX());
            vMatrixY.setText(item.getGroupY());
            vBarcode.setText(item.getBarcode());

            vHideView.setVisibility(View.GONE);

            // Empty barcodes and missing or non-positive stored quantities show 0; a stored 2.7
            // shows 2 because intValue truncates.
            int quantity = (!TextUtils.isEmpty(item.getBarcode()) && quantities.get(item.getBarcode())!=null && quantities.get(item.getBarcode())>0) ? quantities.get(item.getBarcode()).intValue() : 0;
            // If the watcher is attached during a rebind, this setText runs it as well, which
            // rewrites the entry as the shown whole number or removes it when the text is 0.
            vInputQty.setText(String.valueOf(quantity));
            // Set again on every bind so the captured position matches the item now shown.
            vInputQty.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        selectedPosition = position;
                    }
                }
            });
        }

        /**
         * Private, so holders are only created through onCreateViewHolder.
         */
        private MatrixModuleVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
