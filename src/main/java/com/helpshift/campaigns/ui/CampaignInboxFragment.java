/*
 * Shows the manager's campaigns in a RecyclerView and refreshes them from the manager on every
 * ready, updated or changed event. Selection is kept as a campaign id, not a row, so it survives
 * reloads. Opening and closing are forwarded to the parent CampaignFragment. The fragment listens
 * to the manager only between creating and destroying its view.
 */
package com.helpshift.campaigns.ui;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.helpshift.R;
import com.helpshift.campaign.adapters.InboxAdapter;
import com.helpshift.campaigns.controllers.CampaignController;
import com.helpshift.campaigns.data.CampaignManager;
import com.helpshift.campaigns.listeners.CampaignEventListener;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.swipe.SwipeToDeleteCallback;
import com.helpshift.sync.CoreContext;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of the user's campaigns, fetched when it opens. A click opens a campaign (its row stays
 * selected); a swipe toward the start dismisses one.
 */
public class CampaignInboxFragment extends BaseCampaignFragment implements CampaignEventListener,
        MenuItem.OnMenuItemClickListener {
    /**
     * The adapter is given this very list. reload refills it in place rather than replacing it, so
     * the adapter never holds a stale list.
     */
    private final List<Campaign> campaigns = new ArrayList<>();
    private InboxAdapter adapter;
    private String selectedCampaignId;

    public static CampaignInboxFragment newInstance() {
        return new CampaignInboxFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        adapter = new InboxAdapter(this, campaigns);
        list.setAdapter(adapter);
        new ItemTouchHelper(new SwipeToDeleteCallback(inflater.getContext(), this)).attachToRecyclerView(list);
        return list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listening starts before the snapshot and the fetch, so no event between them is missed.
        // The snapshot shows held campaigns while the fetch is in flight.
        manager().addListener(this);
        reload();
        manager().fetchCampaigns();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set each time the inbox resumes, so the inbox title comes back after another screen has
        // changed it.
        parent().setTitle(getString(R.string.hs__campaigns_title));
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener, so the manager stops calling into a fragment whose view is gone.
        manager().removeListener(this);
        super.onDestroyView();
    }

    /**
     * Adds "Refresh", which fetches the campaigns again.
     */
    public void addMenuItems(Menu menu) {
        menu.add(R.string.hs__refresh).setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        manager().fetchCampaigns();
        // Returning true marks the click as handled.
        return true;
    }

    /**
     * The selected row, or -1.
     */
    public int getSelectedPosition() {
        // Matches by id, so the selection follows its campaign through reloads. A null selection
        // or a campaign that is gone yields -1.
        for (int i = 0; i < campaigns.size(); i++) {
            if (campaigns.get(i).getIdentifier().equals(selectedCampaignId)) {
                return i;
            }
        }
        return -1;
    }

    public void selectCampaign(int position) {
        selectedCampaignId = campaigns.get(position).getIdentifier();
        // Redraws every row, so both the previously selected row and the new one update.
        adapter.notifyDataSetChanged();
        parent().selectCampaign(selectedCampaignId);
    }

    /**
     * Takes the campaign's row out, and closes the campaign if it is open; with dismiss, the
     * campaign is dismissed.
     */
    public void deleteCampaign(int position, boolean dismiss) {
        // The position must be within the list. The adapter is told of the exact removed position,
        // so it can animate that row alone.
        String campaignId = campaigns.remove(position).getIdentifier();
        adapter.notifyItemRemoved(position);
        if (dismiss) {
            // The row is already gone, so a closed event for this id that reaches the inbox again
            // finds nothing more to delete.
            CampaignController controller = CampaignController.createIfAvailable(campaignId, manager(), manager());
            if (controller != null) {
                controller.dismissCampaign();
            }
        }
        // Called for every deletion, whether or not it was dismissed.
        parent().closeCampaign(campaignId);
    }

    private void reload() {
        campaigns.clear();
        // Copies the manager's current list, and the whole list is redrawn.
        campaigns.addAll(manager().getCampaigns());
        adapter.notifyDataSetChanged();
    }

    private CampaignManager manager() {
        return CoreContext.getInstance().campaignManager;
    }

    private CampaignFragment parent() {
        return (CampaignFragment) getParentFragment();
    }

    @Override
    public void onCampaignReady(String campaignId) {
        reload();
    }

    @Override
    public void onCampaignUpdated(String campaignId) {
        reload();
    }

    @Override
    public void onCampaignChanged(Campaign campaign) {
        reload();
    }

    @Override
    public void onCampaignFailed(String campaignId) {
    }

    @Override
    public void onCampaignExpired(String campaignId) {
        // An expired campaign leaves the inbox as a closed one does.
        onCampaignClosed(campaignId);
    }

    /**
     * A campaign dismissed elsewhere leaves the inbox too.
     */
    @Override
    public void onCampaignClosed(String campaignId) {
        for (int i = 0; i < campaigns.size(); i++) {
            if (campaigns.get(i).getIdentifier().equals(campaignId)) {
                // Passes false so the campaign is not dismissed a second time. Only the first row
                // with the id is removed.
                deleteCampaign(i, false);
                return;
            }
        }
    }
}
