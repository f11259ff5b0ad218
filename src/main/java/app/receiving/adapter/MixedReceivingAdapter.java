/*
 * Shows receiving sessions followed by receiving summaries in one RecyclerView list, using the
 * same row layout for both kinds of row. Positions below the session count map to sessions and the
 * rest map to summaries, offset by that count. getItemViewType picks the holder class, and
 * onBindViewHolder dispatches on the holder's class to bind the matching entry. Each holder fills
 * the shared fields, totals quantities, colours the status text from theme attributes and forwards
 * clicks to the single optional listener. updateData swaps both lists and redraws the whole list.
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
import app.base.platform.modules.summary.model.ReceivingSummary;
import app.base.platform.modules.summary.model.SummaryLine;
import util.DateUtils;
import util.NumberFormatter;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MixedReceivingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Sessions take the first positions. After any setData this is never null, because null input
     * is replaced by an empty list.
     */
    private List<ReceivingSession> receivingList;
    /**
     * Summaries follow the sessions, so summary i sits at adapter position receivingList.size() +
     * i.
     */
    private List<ReceivingSummary> summaryList;
    /**
     * May be null, in which case row clicks are dropped by both holders.
     */
    private OnMixedClickListener listener;

    public MixedReceivingAdapter() {
        this.setData(null, null);
    }

    /**
     * Keeps the caller's lists themselves rather than copies. This method does not notify
     * RecyclerView, so calling it alone leaves the screen stale until some later notify;
     * updateData adds that step.
     */
    public void setData(List<ReceivingSession> receivingList, List<ReceivingSummary> summaryList) {
        this.receivingList = null == receivingList ? new ArrayList<ReceivingSession>() : receivingList;
        this.summaryList = null == summaryList ? new ArrayList<ReceivingSummary>() : summaryList;
    }

    public void setListener(OnMixedClickListener listener) {
        this.listener = listener;
    }

    public void updateData(List<ReceivingSession> receivingList, List<ReceivingSummary> summaryList) {
        // Replaces both lists together before the full refresh, so counts and positions stay
        // consistent with each other.
        this.setData(receivingList, summaryList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Sum of both lists, e.g. 3 sessions and 2 summaries give 5 rows.
        return receivingList.size() + summaryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 sessions and 2 summaries, positions 0 to 2 give type 0 and positions 3 and 4 give
        // type 1.
        if(position < receivingList.size()) return 0;
        if(position - receivingList.size() < summaryList.size()) return 1;
        // Only reached for positions past both lists.
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches by holder class rather than view type; a summary's index is position minus
        // the session count, so position 4 with 3 sessions reads summary 1.
        if(holder instanceof ReceivingViewHolder)
            ((ReceivingViewHolder) holder).bind(receivingList.get(position));

        if(holder instanceof SummaryViewHolder)
            ((SummaryViewHolder) holder).bind(summaryList.get(position - receivingList.size()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Both view types inflate this one layout, so summary rows reuse the session row's text
        // fields.
        View rowView = layoutInflater.inflate(R.layout.com_obtevia_xilnex_module_receiving_item_receiving_listing, parent, false);
        // Any viewType other than 0 produces a SummaryViewHolder.
        if(viewType == 0)
        return new ReceivingViewHolder(rowView);
        return new SummaryViewHolder(rowView);
    }

    class ReceivingViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView id;
        private final TextView date;
        private final TextView invoiceNo;
        private final TextView vendorName;
        private final TextView totalValue;
        private final TextView status;
        private final TextView documentType;
        private final int positiveColor;
        private final int negativeColor;
        private final int neutralColor;
        /**
         * Last bound session, read by onClick so the click reports the row's current data after
         * recycling.
         */
        private ReceivingSession receivingSession;

        public ReceivingViewHolder(View itemView) {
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
            // getColor returns the resource fallback when the theme does not define the attribute.
            positiveColor = statusAttrs.getColor(0, ContextCompat.getColor(itemView.getContext(), R.color.green_A400));
            negativeColor = statusAttrs.getColor(1, ContextCompat.getColor(itemView.getContext(), R.color.red_400));
            neutralColor = statusAttrs.getColor(2, ContextCompat.getColor(itemView.getContext(), R.color.colorOnPrimary));
            // Returns the TypedArray to the framework; it must come after all reads from it.
            statusAttrs.recycle();
        }

        public void bind(ReceivingSession receivingSession) {
            this.receivingSession = receivingSession;

            // A reference such as "R1" shows as "# R1"; a missing one shows "-".
            this.id.setText(receivingSession.getReference() == null ? "-" : String.format("# %s", receivingSession.getReference()));
            this.documentType.setText(ReceivingSession.getTypeName(receivingSession.getType()));
            this.date.setText(receivingSession.getStartDate() == null ? " - " : DateUtils.formatDate(receivingSession.getStartDate()));
            this.invoiceNo.setText(TextUtils.isEmpty(receivingSession.getInvoiceNo()) ? " - " : receivingSession.getInvoiceNo());
            this.vendorName.setText(TextUtils.isEmpty(receivingSession.getSupplierName()) ? " - " : receivingSession.getSupplierName());

            double totalValue = 0;
            // requireNonNull throws NullPointerException when no settings are loaded, failing this
            // bind.
            Settings settings = Objects.requireNonNull(SettingsProvider.getInstance().getSettings());
            // The decimal count is stored as a double and cast to int when formatting, so 2.0
            // gives 2 places and 2.9 also gives 2.
            double decimalPoint = settings.getSetting("receivingQuantityDecimalPoint", 0.0);

            // A positive copied quantity wins; otherwise item quantities are summed over all
            // batches, e.g. items of 2 and 3.5 give 5.5.
            if(receivingSession.getReceivedQuantityCopy() > 0){
                totalValue = receivingSession.getReceivedQuantityCopy();
            }else {
                for (ReceivingBatch batch : receivingSession.getOrCreateItemsList()) {
                    // Null batches and null items are skipped rather than failing the sum.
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
            // neutral one; the colour is set on every bind so recycled rows never keep a stale
            // one.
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
            // Clicks before the first bind, or with no listener, do nothing.
            if(listener != null && receivingSession != null) {
                listener.onReceivingClick(receivingSession);
            }
        }
    }

    /**
     * Fills the session row layout from a summary; fields the summary does not supply get
     * placeholders.
     */
    class SummaryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final TextView id;
        private final TextView date;
        private final TextView invoiceNo;
        private final TextView vendorName;
        private final TextView totalValue;
        private final TextView status;
        private final TextView documentType;
        private final int positiveColor;
        private final int negativeColor;
        private final int neutralColor;
        private ReceivingSummary summary;

        public SummaryViewHolder(View itemView) {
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
            TypedArray statusAttrs = itemView.getContext().obtainStyledAttributes(typedValue.data, new int[]{
                    R.attr.colorPositive,
                    R.attr.colorNegative,
                    R.attr.colorNeutral
            });
            positiveColor = statusAttrs.getColor(0, ContextCompat.getColor(itemView.getContext(), R.color.green_A400));
            negativeColor = statusAttrs.getColor(1, ContextCompat.getColor(itemView.getContext(), R.color.red_400));
            neutralColor = statusAttrs.getColor(2, ContextCompat.getColor(itemView.getContext(), R.color.colorOnPrimary));
            statusAttrs.recycle();
        }

        public void bind(ReceivingSummary summary) {
            this.summary = summary;
            this.id.setText(summary.getId() == null ? "-" : String.format("# %s", summary.getId()));
            this.date.setText(summary.getDate() == null ? " - " : DateUtils.formatDate(summary.getDate()));
            // Invoice and vendor are fixed placeholders for summary rows.
            this.invoiceNo.setText(" - ");
            this.vendorName.setText(" - ");
            this.documentType.setText(summary.getDocumentType());

            double totalValue = 0;
            Settings settings = Objects.requireNonNull(SettingsProvider.getInstance().getSettings());
            double decimalPoint = settings.getSetting("receivingQuantityDecimalPoint", 0.0);

            // The total is always the sum of line quantities, e.g. lines of 4 and 6 give 10; no
            // copied total is consulted here.
            for (SummaryLine line : summary.getLines()) {
                totalValue += line.getQuantity();
            }

            this.totalValue.setText(NumberFormatter.format(totalValue, (int) decimalPoint));
            this.status.setText(summary.getStatus());

            // Status strings are matched ignoring case, so "Cancelled" also gets the negative
            // colour.
            if("CANCELLED".equalsIgnoreCase(summary.getStatus())){
                this.status.setTextColor(negativeColor);
            }else if("COMPLETED".equalsIgnoreCase(summary.getStatus())){
                this.status.setTextColor(positiveColor);
            }else{
                this.status.setTextColor(neutralColor);
            }
        }

        @Override
        public void onClick(View v) {
            // Only summary clicks reach onSummaryClick; session rows use onReceivingClick.
            if(listener != null && summary != null) {
                listener.onSummaryClick(summary);
            }
        }
    }

    /**
     * Implemented by the screen to tell a click on a session row apart from one on a summary row.
     */
    public interface OnMixedClickListener {
        void onReceivingClick(ReceivingSession receiving);
        void onSummaryClick(ReceivingSummary summary);
    }
}
