/*
 * Shows one row per stock-take segment with its issuer, formatted creation date, outlet and
 * remark, and opens that segment's scan screen when a row is tapped. The list is held by reference
 * and replaced whole through updateSegments, which redraws every row. A null list becomes an empty
 * one, so getItemCount and onBindViewHolder need no null checks. Each holder keeps the segment it
 * last bound, and its click handler passes that segment's uid.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import util.DateUtils;
import app.storage.model.StockTakeSegment;

import com.obtevia.xilnex.mobilityeraman.R;
import com.obtevia.xilnex.mobilityeraman.presentation.activity.StockTakeSegmentScanActivity;

import java.util.ArrayList;
import java.util.List;

public class StockTakeSegmentAdapter extends RecyclerView.Adapter<StockTakeSegmentAdapter.StockTakeSegmentVH> {

    /**
     * Never null after construction or updateSegments.
     */
    private List<StockTakeSegment> segments;

    public StockTakeSegmentAdapter(List<StockTakeSegment> segments) {
        assignSegments(segments);
    }

    private void assignSegments(List<StockTakeSegment> segments) {
        this.segments = segments == null ? new ArrayList<StockTakeSegment>() : segments;
    }

    @Override
    public void onBindViewHolder(StockTakeSegmentVH vh, int position) {
        vh.bind(segments.get(position));
    }

    @Override
    public StockTakeSegmentVH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StockTakeSegmentVH(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_stock_take_segment, parent, false));
    }

    public void updateSegments(List<StockTakeSegment> segments) {
        assignSegments(segments);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return segments.size();
    }

    /**
     * Static, because holders need nothing from the adapter: a click goes straight to the
     * activity.
     */
    static class StockTakeSegmentVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.vStockTakePerson)
        TextView vStockTakePerson;
        @BindView(R.id.vStockTakeCreationDate)
        TextView vStockTakeCreationDate;
        @BindView(R.id.vOutletName)
        TextView vOutlet;
        @BindView(R.id.vSegmentSessionRemark)
        TextView vSegmentSessionRemark;

        private StockTakeSegment segment;

        public StockTakeSegmentVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        public void bind(StockTakeSegment segment) {
            this.segment = segment;
            vStockTakePerson.setText(segment.getIssuer());
            vStockTakeCreationDate.setText(DateUtils.DateFormatter.format(segment.getCreatedDate()));
            vOutlet.setText(segment.getOutletName());
            vSegmentSessionRemark.setText(segment.getRemark());
        }

        @Override
        public void onClick(View v) {
            // Uses the segment bound last, so a recycled row opens the segment it shows now.
            StockTakeSegmentScanActivity.start(itemView.getContext(), segment.getUid());
        }
    }
}
