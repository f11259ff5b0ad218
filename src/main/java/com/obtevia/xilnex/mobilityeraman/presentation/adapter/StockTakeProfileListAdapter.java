/*
 * Lists stock-take profiles with a checkbox each and keeps the user's picks in selectedProfiles,
 * which getSelectedProfiles returns by reference. A profile flagged as selected is added to the
 * picks the first time it is bound, and seededProfiles records this so that later binds do not
 * re-add a profile the user has unticked. Clicks on the row and on the checkbox both go through
 * ProfileVH.onClick, which brings the list in line with the checkbox.
 */
package com.obtevia.xilnex.mobilityeraman.presentation.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.stocktake.profile.StockTakeProfile;

import com.obtevia.xilnex.mobilityeraman.R;

import java.util.ArrayList;
import java.util.List;

public class StockTakeProfileListAdapter extends RecyclerView.Adapter<StockTakeProfileListAdapter.ProfileVH> {

    private List<StockTakeProfile> profiles;
    /**
     * Created once by assignProfiles and kept across updateProfiles, so the picks survive a
     * refresh of the list.
     */
    private List<StockTakeProfile> selectedProfiles;
    /**
     * Flagged profiles already added to selectedProfiles once on bind.
     */
    private List<StockTakeProfile> seededProfiles = new ArrayList<>();

    /**
     * The profiles field is still null here, so the adapter starts with an empty list and gets its
     * data through updateProfiles.
     */
    public StockTakeProfileListAdapter() {
        assignProfiles(profiles);
    }

    private void assignProfiles(List<StockTakeProfile> profiles) {
        this.profiles = profiles == null ? new ArrayList<StockTakeProfile>() : profiles;

        if(this.selectedProfiles==null)
            this.selectedProfiles = new ArrayList<>();
    }

    public List<StockTakeProfile> getSelectedProfiles() {
        return selectedProfiles;
    }

    @Override
    public void onBindViewHolder(ProfileVH vh, int position) {
        vh.bind(profiles.get(position));
    }

    @Override
    public ProfileVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns the layout id, so viewType is inflated directly.
        return new ProfileVH(LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false));
    }

    public void updateProfiles(List<StockTakeProfile> profiles) {
        assignProfiles(profiles);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_stock_take_profile;
    }

    public class ProfileVH extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.vCheckBox)
        CheckBox vCheckBox;
        @BindView(R.id.vProfileName)
        TextView vProfileName;

        private StockTakeProfile profile;

        public ProfileVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            vCheckBox.setOnClickListener(this);
        }

        private void bind(StockTakeProfile profile) {
            this.profile = profile;
            vProfileName.setText(profile.getName());

            // Example: a flagged profile P is bound and added to both lists, and the user then
            // unticks it; on the next bind P is already seeded, so it stays out of
            // selectedProfiles.
            if(profile.isSelected() && !seededProfiles.contains(profile)) {
                seededProfiles.add(profile);
                if(!selectedProfiles.contains(profile))
                    selectedProfiles.add(profile);
            }
            // A recycled row shows this profile's own state, not the previous one's.
            vCheckBox.setChecked(selectedProfiles.contains(profile));
        }

        @Override
        public void onClick(View v) {
            // A tap on the row toggles the box here, and a tap on the box has already toggled it,
            // so both paths reach the sync below with the new state.
            if(v == itemView){
                if(vCheckBox.isChecked())
                    vCheckBox.setChecked(false);
                else
                    vCheckBox.setChecked(true);
            }

            if(!vCheckBox.isChecked()){
                selectedProfiles.remove(profile);
            }else {
                // The contains check keeps a profile from being listed twice.
                if(!selectedProfiles.contains(profile))
                    selectedProfiles.add(profile);
            }
        }
    }
}
