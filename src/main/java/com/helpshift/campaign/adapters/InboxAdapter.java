/*
 * Feeds a RecyclerView one plain TextView row per campaign in the list it was given, reads the
 * selected position from the inbox fragment and sends row clicks back to it.
 */
package com.helpshift.campaign.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.campaigns.models.Campaign;
import com.helpshift.campaigns.ui.CampaignInboxFragment;

import java.util.List;

/**
 * The inbox's rows: one per campaign, showing its title; the selected row is shaded, and a click
 * selects a row.
 */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.ItemViewHolder> {
    private final CampaignInboxFragment inbox;
    private final List<Campaign> campaigns;

    public InboxAdapter(CampaignInboxFragment inbox, List<Campaign> campaigns) {
        this.inbox = inbox;
        // The list is kept by reference, not copied, so changes to it show up in getItemCount.
        this.campaigns = campaigns;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        // Converts 16dp to pixels: at density 2.0 this gives 32 pixels on every side.
        int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setTextColor(Color.BLACK);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ItemViewHolder(row);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.title.setText(campaigns.get(position).title);
        // Both branches set a colour, so a recycled row that was selected loses its shade.
        holder.itemView.setBackgroundColor(position == inbox.getSelectedPosition() ? Color.LTGRAY : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        return campaigns.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        ItemViewHolder(TextView row) {
            super(row);
            title = row;
            row.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position is read when the click happens, so it stays correct after rows above it
            // have moved.
            inbox.selectCampaign(getAdapterPosition());
        }
    }
}
