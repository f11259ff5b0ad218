/*
 * Shows receiving sessions as rows with a reference, document type, date, invoice, supplier, total
 * quantity and coloured status. Each holder resolves its three status colours from the theme once,
 * when it is created, and recolours the status text on every bind. updateData replaces the list
 * and redraws every row. Row clicks pass the bound session to the optional listener.
 */
package app.receiving.adapter;

import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.core.settings.Settings;
import app.core.settings.SettingsProvider;
import com.obtevia.xilnex.mobilityeraman.R;
import receiving.session.ReceivingBatch;
import receiving.session.ReceivingItem;
import receiving.session.ReceivingSession;
import util.DateUtils;
import util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ReceivingListingAdapter extends RecyclerView.Adapter<ReceivingListingAdapter.ListingViewHolder> {

    /**
     * Never null after setData, which replaces null with an empty list.
     */
    private List<ReceivingSession> receivingList;
    private OnListingClickListener listener;

    public ReceivingListingAdapter() {
        this.setData(null);
    }

    /**
     * Private; updateData is the only way to change the list after construction, and it always
     * notifies RecyclerView.
     */
    private void setData(List<ReceivingSession> receiving) {
        this.receivingList = null == receiving ? new ArrayList<ReceivingSession>() : receiving;
    }

    @Override
    public void onBindViewHolder(ListingViewHolder holder, int position) {
        holder.bind(receivingList.get(position));
    }

    @Override
    public ListingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // This row layout is the same one the mixed adapter uses for its session and summary rows.
        View rowView = layoutInflater.inflate(R.layout.com_obtevia_xilnex_module_receiving_item_receiving_listing, parent, false);
        return new ListingViewHolder(rowView);
    }

    public void setListener(OnListingClickListener listener) {
        this.listener = listener;
    }

    public void updateData(List<ReceivingSession> dataList) {
        this.setData(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return receivingList.size();
    }

    class ListingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView id;
        private TextView date;
        private TextView invoiceNo;
        private TextView vendorName;
        private TextView totalValue;
        private TextView status;
        private TextView documentType;
        private int positiveColor;
        private int negativeColor;
        private int neutralColor;
        private ReceivingSession receivingSession;

        public ListingViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            id = itemView.findViewById(R.id.vId);
            date = itemView.findViewById(R.id.vDate);
            invoiceNo = itemView.findViewById(R.id.vInvoiceNo);
            vendorName = itemView.findViewById(R.id.vVendorName);
            totalValue = itemView.findViewById(R.id.vTotalValue);
            status = itemView.findViewById(R.id.vStatus);
            documentType = itemView.findViewById(R.id.vDocumentType);
            // Colors
            TypedValue typedValue = new TypedValue();
            // Resolves the three status colour attributes from the context's theme.
            TypedArray statusAttrs = itemView.getContext().obtainStyledAttributes(typedValue.data, new int[]{
                    R.attr.colorPositive,
                    R.attr.colorNegative,
                    R.attr.colorNeutral
            });
            // Each getColor falls back to a resource colour when the theme does not define the
            // attribute.
            positiveColor = statusAttrs.getColor(0, ContextCompat.getColor(itemView.getContext(), R.color.green_A400));
            negativeColor = statusAttrs.getColor(1, ContextCompat.getColor(itemView.getContext(), R.color.red_400));
            neutralColor = statusAttrs.getColor(2, ContextCompat.getColor(itemView.getContext(), R.color.colorOnPrimary));
            // Returns the TypedArray to the framework once all three colours are read.
            statusAttrs.recycle();
        }

        public void bind(ReceivingSession receivingSession) {
            this.receivingSession = receivingSession;

            this.id.setText(receivingSession.getReference() == null ? "-" : String.format("# %s", receivingSession.getReference()));
            this.documentType.setText(ReceivingSession.getTypeName(receivingSession.getType()));
            this.date.setText(receivingSession.getStartDate() == null ? " - " : DateUtils.formatDate(receivingSession.getStartDate()));
            this.invoiceNo.setText(TextUtils.isEmpty(receivingSession.getInvoiceNo()) ? " - " : receivingSession.getInvoiceNo());
            this.vendorName.setText(TextUtils.isEmpty(receivingSession.getSupplierName()) ? " - " : receivingSession.getSupplierName());

            double totalValue = 0;
            // Throws NullPointerException when no settings are loaded, failing this bind.
            Settings settings = Objects.requireNonNull(SettingsProvider.getInstance().getSettings());
            double decimalPoint = settings.getSetting("receivingQuantityDecimalPoint", 0.0);

            // A positive copied quantity is used as is. Otherwise item quantities are summed
            // across batches, skipping nulls, e.g. batches holding 1 and 4 give 5.
            if(receivingSession.getReceivedQuantityCopy() > 0){
                totalValue = receivingSession.getReceivedQuantityCopy();
            }else {
                for (ReceivingBatch batch : receivingSession.getOrCreateItemsList()) {
                    if (batch != null) {
                        for (ReceivingItem item : batch.getItems()) {
                            if (item != null) {
                                totalValue = totalValue + item.getQuantity();
                            }
                        }
                    }
                }
            }

            this.totalValue.setText(NumberFormatter.format(totalValue, (int) decimalPoint));
            this.status.setText(ReceivingSession.getStatusName(receivingSession.getStatus()));

            // Status 4 uses the negative colour, 3 the positive one and every other value the
            // neutral one.
            if(4 == receivingSession.getStatus()){
                this.status.setTextColor(negativeColor);
            }else if(3 == receivingSession.getStatus()){
                this.status.setTextColor(positiveColor);
            }else{
                this.status.setTextColor(neutralColor);
            }
        }

        @Override
        public void onClick(View v) {
            // Forwards the session from the latest bind whenever a listener is set.
            if(listener != null) {
                listener.onReceivingClick(receivingSession);
            }
        }
    }

    /**
     * Implemented by the screen to open the session of a tapped row.
     */
    public interface OnListingClickListener {
        void onReceivingClick(ReceivingSession receiving);
    }
}
