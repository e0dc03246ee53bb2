/*
 * Builds a padded TextView in code and asks a CampaignController for the campaign named in its
 * arguments. When a campaign is available, the fragment observes the controller and draws at once.
 * Every later event redraws the message and pushes the title to the parent CampaignFragment. The
 * controller is registered while the view exists and unregistered when it is destroyed.
 */
package com.helpshift.campaigns.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.helpshift.campaigns.controllers.CampaignController;
import com.helpshift.campaigns.listeners.CampaignObserver;
import com.helpshift.sync.CoreContext;

/**
 * One campaign (argument "campaignId"): its message, and its title as the screen's title; shown
 * again when the campaign arrives or changes.
 */
public class CampaignDetailFragment extends BaseCampaignFragment implements CampaignObserver {
    private CampaignController controller;

    public static CampaignDetailFragment newInstance(Bundle arguments) {
        CampaignDetailFragment fragment = new CampaignDetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView message = new TextView(inflater.getContext());
        // A generated id lets the controller find this view through the activity by id, the way
        // Campaign.show looks it up.
        message.setId(View.generateViewId());
        // 16dp of padding on every side, converted to pixels, for example 48px at density 3.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        message.setPadding(padding, padding, padding, padding);
        return message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CoreContext core = CoreContext.getInstance();
        // The manager serves as both arguments. A null result leaves the view empty, with nothing
        // observed or registered.
        controller = CampaignController.createIfAvailable(getArguments().getString("campaignId"),
                core.campaignManager, core.campaignManager);
        if (controller != null) {
            controller.addObserver(this);
            controller.register();
            // Draws at once, so a campaign the manager already holds appears without waiting for
            // an event.
            onCampaignReady();
        }
    }

    @Override
    public void onDestroyView() {
        if (controller != null) {
            // Pairs with the register call above, so events stop once the view is gone.
            controller.unregister();
        }
        super.onDestroyView();
    }

    @Override
    public void onCampaignReady() {
        // Both checks are needed: the campaign may not have arrived yet, and an event may come
        // after the view was destroyed. The parent must be a CampaignFragment for the title cast
        // that follows.
        if (controller.getCampaign() != null && getView() != null) {
            controller.show(getView().getId(), getActivity(this));
            ((CampaignFragment) getParentFragment()).setTitle(controller.getCampaign().title);
        }
    }

    @Override
    public void onCampaignUpdated() {
        // An update and a change redraw the same way as a first arrival.
        onCampaignReady();
    }

    @Override
    public void onCampaignChanged() {
        onCampaignReady();
    }
}
