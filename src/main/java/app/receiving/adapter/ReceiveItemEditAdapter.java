/*
 * Lists receiving items in editable rows, each with a quantity selector whose bounds come from a
 * shared cap, a receiving percentage and a rounding mode set at construction. bind fills the
 * item's name, lookup codes, unit and total cost, cell and batch details, and sets the selector's
 * minimum, maximum and current value. The selector's change listener is registered only while a
 * row is attached to the window and unregistered on detach. Quantity changes and row clicks are
 * reported through OnItemEditListener. When the readOnly flag is set, the selector is locked and
 * row clicks are ignored.
 */
package app.receiving.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import com.obtevia.xilnex.mobilityeraman.R;
import receiving.session.ReceivingItem;
import util.DateUtils;
import util.NumberFormatter;

import com.obtevia.design.widget.QuantitySelectorView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class ReceiveItemEditAdapter extends RecyclerView.Adapter<ReceiveItemEditAdapter.ItemEditViewHolder> {

    private List<ReceivingItem> items;
    /**
     * Holds the allowReceiveZeroQuantity constructor argument and is passed into every bind.
     */
    private boolean editable = false;
    /**
     * Returned by isEditable. When true, bind locks the quantity selector and onClick drops row
     * clicks.
     */
    private boolean readOnly = false;
    /**
     * Percentage allowed above the cap. Null or a value of 0 or less leaves the plain cap in
     * place.
     */
    private Double receivingPercentage = null;
    /**
     * Compared as a number: 1 rounds the raised cap up, 2 rounds it down, and any other value or
     * null leaves it unrounded.
     */
    private Double roundingMode = null;
    private OnItemEditListener listener;
    /**
     * Cap in base units shared by all rows. A value of 0 or less means bind sets no maximum.
     */
    private double maxQuantity;

    public ReceiveItemEditAdapter(OnItemEditListener listener, boolean allowReceiveZeroQuantity, boolean autoCalculate, Double receivingPercentage, Double roundingMode, boolean readOnly, double maxQuantity) {
        this.listener = listener;
        this.editable = allowReceiveZeroQuantity;
        this.receivingPercentage = receivingPercentage;
        this.roundingMode = roundingMode;
        this.readOnly = readOnly;
        this.maxQuantity = maxQuantity;
        this.setData(null);
    }

    /**
     * Keeps the caller's list itself; null becomes an empty list so getItemCount never fails.
     */
    private void setData(List<ReceivingItem> items) {
        this.items = (null == items) ? new ArrayList<>() : items;
    }

    /**
     * Reports the readOnly flag, which drives the locking in bind and the click guard in onClick.
     */
    public boolean isEditable() {
        return readOnly;
    }

    @Override
    public void onBindViewHolder(ItemEditViewHolder holder, int position) {
        holder.bind(items.get(position), editable);
    }

    @Override
    public ItemEditViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View rowView = layoutInflater.inflate(R.layout.com_obtevia_xilnex_module_receiving_item_receiving_receive_item_edit, parent, false);
        return new ItemEditViewHolder(rowView);
    }

    @Override
    public void onViewAttachedToWindow(ItemEditViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The listener exists only while the row is attached. RecyclerView binds before it
        // attaches, so any change event from setCurrentValue during bind cannot reach
        // onQuantityChange.
        holder.attachListener();
    }

    @Override
    public void onViewDetachedFromWindow(ItemEditViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Unregistering on detach keeps an off-screen recycled row from reporting changes.
        holder.detachListener();
    }

    public void updateData(List<ReceivingItem> dataList) {
        this.setData(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class ItemEditViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView itemName;
        TextView itemLookup;
        TextView barcodeOrSerialNo;
        TextView uom;
        TextView cost;
        TextView cellName;
        View batchControlView;
        TextView batchNoAndExpiry;
        TextView batchRemark;
        TextView addedQty;
        QuantitySelectorView quantitySelector;
        private ReceivingItem item;

        /**
         * Reads the holder's item field when the event fires, so after a rebind it reports the
         * newly bound item.
         */
        private QuantitySelectorView.OnValueChangeListener quantityListener = new QuantitySelectorView.OnValueChangeListener() {
            @Override
            public void onValueChange(QuantitySelectorView view, double oldValue, double newValue) {
                if (listener != null) {
                    listener.onQuantityChange(itemView, item, oldValue, newValue);
                }
            }
        };

        private void attachListener() {
            quantitySelector.setOnValueChangeListener(quantityListener);
        }

        private void detachListener() {
            quantitySelector.setOnValueChangeListener(null);
        }

        private ItemEditViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemName = itemView.findViewById(R.id.vItemName);
            itemLookup = itemView.findViewById(R.id.vItemLookup);
            barcodeOrSerialNo = itemView.findViewById(R.id.vItemBarcodeOrSerialNo);
            uom = itemView.findViewById(R.id.vItemUOM);
            cost = itemView.findViewById(R.id.vCost);
            cellName = itemView.findViewById(R.id.vCellName);
            batchControlView = itemView.findViewById(R.id.vBatchControlView);
            batchNoAndExpiry = itemView.findViewById(R.id.vBatchNoAndExpiryDate);
            batchRemark = itemView.findViewById(R.id.vBatchRemark);
            addedQty = itemView.findViewById(R.id.vAddedQty);
            quantitySelector = itemView.findViewById(R.id.vAddedQtyView);
        }

        public void bind(ReceivingItem receivingItem, boolean allowReceiveZeroQuantity) {
            this.item = receivingItem;

            // Not null-checked; if getSettings returns null, the next call throws
            // NullPointerException.
            Settings settings = SettingsProvider.getInstance().getSettings();
            double decimalPointPrice = settings.getSetting("receivingPriceDecimalPoint", 0.0);
            double decimalPointQuantity = settings.getSetting("receivingQuantityDecimalPoint", 0.0);

            // These three are reset on every bind because holders are recycled from rows that may
            // have been locked or different.
            addedQty.setVisibility(View.GONE);
            quantitySelector.setTouchEditable(true);
            quantitySelector.setMinValue(1.0);

            // A null item gets placeholders and a zero quantity, and the rest of bind, including
            // the maximum, is skipped.
            if(null == item) {
                itemName.setText(" - ");
                itemLookup.setText(" - ");
                barcodeOrSerialNo.setText(" - ");
                uom.setText(" - ");
                cost.setText("");
                cellName.setText(" - ");
                addedQty.setText(NumberFormatter.format(0, (int) decimalPointQuantity));
                quantitySelector.setCurrentValue(0);
                return;
            }

            // Cap the quantity, counted in packs when the pack size is above one
            if(maxQuantity > 0){
                // With a pack size above one the cap is counted in packs, e.g. a cap of 30 with
                // pack size 4 gives a maximum of 7.5.
                if(item.getPackSize() > 1) {
                    double packSize = item.getPackSize();
                    double qty = maxQuantity;
                    double value = qty / packSize;
                    quantitySelector.setMaxValue(Math.abs(value));
                } else {
                    quantitySelector.setMaxValue(Math.abs(maxQuantity));
                }
            }

            // Raise the cap by the receiving percentage, optionally rounded up (1) or down (2)
            if (maxQuantity > 0) {
                // This block overrides the maximum set above. Example in packs: 7.5 with 25% gives
                // 1.25 × 7.5 = 9.375, which becomes 10 with mode 1 and 9 with mode 2.
                if (receivingPercentage != null && receivingPercentage > 0) {
                    if(item.getPackSize() > 1) {
                        double packSize = item.getPackSize();
                        double qty = maxQuantity;
                        double value = qty / packSize;
                        double maxQty = (receivingPercentage + 100.0) / 100.0 * value;
                        double spillValue = maxQty;
                        if (roundingMode != null) {
                            if (1 == roundingMode) {
                                // BigDecimal is built from the double's exact binary value, so a
                                // product a hair above a whole number still rounds up to the next
                                // one.
                                spillValue = new BigDecimal(spillValue).setScale(0, RoundingMode.UP).doubleValue();
                            } else if (2 == roundingMode) {
                                spillValue = new BigDecimal(spillValue).setScale(0, RoundingMode.DOWN).doubleValue();
                            }
                        }
                        quantitySelector.setMaxValue(Math.abs(spillValue));
                    } else {
                        // Without packs the cap itself is raised, e.g. 10 with 25% gives 12.5,
                        // which becomes 13 with mode 1 and 12 with mode 2.
                        double value = maxQuantity * ((receivingPercentage + 100.0) / 100.0);
                        double spillValue = value;
                        if (roundingMode != null) {
                            if (1 == roundingMode) {
                                spillValue = new BigDecimal(spillValue).setScale(0, RoundingMode.UP).doubleValue();
                            } else if (2 == roundingMode) {
                                spillValue = new BigDecimal(spillValue).setScale(0, RoundingMode.DOWN).doubleValue();
                            }
                        }
                        quantitySelector.setMaxValue(Math.abs(spillValue));
                    }
                }
            }

            itemName.setText(null == item.getItemName() ? "" : item.getItemName());
            // The row hides only when both barcode and serial number are empty.
            barcodeOrSerialNo.setVisibility(TextUtils.isEmpty(item.getBarcode()) && TextUtils.isEmpty(item.getSerialNo()) ? View.GONE : View.VISIBLE);
            // A barcode wins. Otherwise, serial "S1" with batch "B2" shows "S1(B2)", a serial
            // alone shows "S1", and with neither the text is empty.
            barcodeOrSerialNo.setText(TextUtils.isEmpty(item.getBarcode()) ? (
                    (TextUtils.isEmpty(item.getSerialNo()) || TextUtils.isEmpty(item.getBatchNo())) ?
                            (!TextUtils.isEmpty(item.getSerialNo()) ? item.getSerialNo() : "") : item.getSerialNo() + "(" + item.getBatchNo() + ")") : item.getBarcode());
            uom.setVisibility(TextUtils.isEmpty(item.getUom()) ? View.GONE : View.VISIBLE);
            // Shows the unit followed by the pack size in brackets.
            uom.setText(TextUtils.isEmpty(item.getUom()) ? "" : item.getUom() + " (" + item.getPackSize() + ")");
            double costValue = item.getPrice();
            double addedQuantity = item.getQuantity();
            // Line total = quantity × pack size × unit price, e.g. 2 × 6 × 1.5 = 18, shown in
            // brackets after the unit price.
            BigDecimal bi1 = new BigDecimal(addedQuantity);
            BigDecimal bi2 = new BigDecimal(item.getPackSize());
            BigDecimal bi3 = bi1.multiply(bi2);
            BigDecimal bi4 = new BigDecimal(costValue);
            BigDecimal costValues = bi4.multiply(bi3);
            double cValue1 = costValues.doubleValue();
            cost.setText(NumberFormatter.format(costValue, (int)decimalPointPrice) + " (" + NumberFormatter.format(cValue1, (int)decimalPointPrice) + ")");

            // Cost is shown only with the AllowCostView permission.
            cost.setVisibility(SettingsProvider.getInstance().getSettings().hasPermission("AllowCostView") ? View.VISIBLE : View.GONE);

            // The cell row needs both a positive cell id and a non-empty name.
            cellName.setVisibility(item.getCellId() > 0 && !TextUtils.isEmpty(item.getCellName()) ? View.VISIBLE : View.GONE);
            cellName.setText(TextUtils.isEmpty(item.getCellName()) ? "" : item.getCellName());
            String value = TextUtils.isEmpty(item.getItemLookup()) ? "" : String.format("#%s / ", item.getItemLookup());
            String stockCode = TextUtils.isEmpty(item.getStockCode()) ? "" : String.format("%s / ", item.getStockCode());
            // An item id of 0 is omitted. Id 12, lookup "A1" and stock code "SC" build "#12 / #A1
            // / SC / ".
            value = (item.getItemId() == 0 ? "" : String.format("#%s / ", String.valueOf(item.getItemId()))) + value + stockCode;
            // Dropping the last two characters removes the trailing "/ ", e.g. "#12 / #A1 / SC / "
            // becomes "#12 / #A1 / SC ". An all-empty value stays "".
            if(value.trim().endsWith("/")) {
                value = value.substring(0, value.length() - 2);
            }
            itemLookup.setText(value);

            batchControlView.setVisibility(TextUtils.isEmpty(item.getBatchNo()) ? View.GONE : View.VISIBLE);
            if(!TextUtils.isEmpty(item.getBatchNo())) {
                String batchNo = String.format("%s / ", item.getBatchNo());
                // An expiry adds a line break before the date, so a batch with an expiry spans two
                // lines; the trailing "/ " is then cut off as for the lookup line.
                String expiry = item.getBatchExpiry() == null ? "" : String.format("\n%s / ", DateUtils.formatDate(item.getBatchExpiry()));
                batchNo = batchNo + expiry;
                if(batchNo.trim().endsWith("/")) {
                    batchNo = batchNo.substring(0, batchNo.length() - 2);
                }
                batchNoAndExpiry.setText(batchNo);
                // The remark is set only for rows with a batch number.
                batchRemark.setText(TextUtils.isEmpty(item.getRemark()) ? "" : item.getRemark());
            }
            // Filled in, but the view stays hidden from the GONE set at the top of bind.
            addedQty.setText(NumberFormatter.format(item.getQuantity(), (int)decimalPointQuantity));
            // The selector always shows a non-negative value, e.g. -3 shows as 3.
            quantitySelector.setCurrentValue(Math.abs(item.getQuantity()));
            // Locking happens after the current value is set, so the value still shows but cannot
            // be changed by touch or the buttons.
            if (ReceiveItemEditAdapter.this.isEditable()) {
                quantitySelector.setTouchEditable(false);
                quantitySelector.getIncrementButton().setVisibility(View.GONE);
                quantitySelector.getDecrementButton().setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (listener != null && item != null) {
                // When locked, row clicks go nowhere.
                if (ReceiveItemEditAdapter.this.isEditable()) return;
                listener.onItemClick(view, item);
            }
        }
    }

    /**
     * Implemented by the screen; onQuantityChange receives the row view, the item and the
     * selector's old and new values.
     */
    public interface OnItemEditListener {
        void onItemClick(View view, ReceivingItem item);

        void onQuantityChange(View view, ReceivingItem item, double oldValue, double newValue);
    }
}
