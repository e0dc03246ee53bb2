/*
 * Connects one campaign, picked by its id, to a list of UI observers by listening to the
 * CampaignManager. Instances are built only through createIfAvailable, because the constructor is
 * private. After register, each manager callback is checked against the stored id. On a match, the
 * campaign is read again from the manager and every observer is notified. unregister stops the
 * callbacks. Observers are held in a plain list, so adding the same one twice notifies it twice.
 */
package com.helpshift.campaigns.controllers;

import android.app.Activity;

import com.helpshift.sync.CoreContext;
import com.helpshift.campaigns.data.CampaignLookup;
import com.helpshift.campaigns.data.CampaignManager;
import com.helpshift.campaigns.listeners.CampaignEventListener;
import com.helpshift.campaigns.listeners.CampaignObserver;
import com.helpshift.campaigns.models.AnalyticsEvent;
import com.helpshift.campaigns.models.Campaign;

import java.util.ArrayList;
import java.util.List;

public class CampaignController implements CampaignEventListener {

    /**
     * This is read from the manager when the controller is built and again on each matching ready,
     * updated or changed callback. It can be null when only the lookup knew the campaign at
     * creation.
     */
    private Campaign campaign;
    private String campaignId;
    private CampaignManager campaignManager;
    private List<CampaignObserver> observers;

    private CampaignController(String campaignId, CampaignManager campaignManager) {
        this.campaignManager = campaignManager;
        this.campaignId = campaignId;
        this.campaign = campaignManager.getCampaign(campaignId);
        observers = new ArrayList<CampaignObserver>();
    }

    /**
     * A campaign counts as available when the manager already has it, or when the lookup finds it
     * for the active user's identifier. The lookup is asked only if the manager returns null. If
     * neither finds it, the result is null and no controller exists.
     */
    public static CampaignController createIfAvailable(String campaignId, CampaignManager campaignManager, CampaignLookup campaignLookup) {
        boolean isAvailable = campaignManager.getCampaign(campaignId) != null ||
                campaignLookup.findCampaign(campaignId, CoreContext.getInstance().userManager.getActiveUser().identifier) != null;

        if (isAvailable) {
            return new CampaignController(campaignId, campaignManager);
        }
        return null;
    }

    public Campaign getCampaign() {
        return this.campaign;
    }

    /**
     * Callbacks only arrive between register and unregister. Call them in pairs so the manager's
     * listener list does not keep this controller.
     */
    public void register() {
        this.campaignManager.addListener(this);
    }

    public void unregister() {
        this.campaignManager.removeListener(this);
    }

    public void addObserver(CampaignObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(CampaignObserver observer) {
        observers.remove(observer);
    }

    public void show(int activityId, Activity activity) {
        campaign.show(activityId, activity);
    }

    public void dismissCampaign() {
        campaignManager.dismissCampaign(campaignId);
        // The analytics event is recorded after the manager has handled the dismissal.
        CoreContext.getInstance().analytics.recordEvent(AnalyticsEvent.Type.DISMISSED, campaignId, Boolean.FALSE);
    }

    @Override
    public void onCampaignReady(String campaignId) {
        // Events for other campaigns are ignored. The field is refreshed before observers run so
        // that getCampaign already returns the new state.
        if (campaignId.equals(this.campaignId)) {
            this.campaign = campaignManager.getCampaign(campaignId);
            for (CampaignObserver observer : observers) {
                observer.onCampaignReady();
            }
        }
    }

    @Override
    public void onCampaignUpdated(String campaignId) {
        if (campaignId.equals(this.campaignId)) {
            this.campaign = campaignManager.getCampaign(campaignId);
            for (CampaignObserver observer : observers) {
                observer.onCampaignUpdated();
            }
        }
    }

    @Override
    public void onCampaignChanged(Campaign campaign) {
        // Only the changed campaign's identifier is compared. The stored value is still fetched
        // from the manager rather than taken from the argument.
        if (campaign.getIdentifier().equals(this.campaignId)) {
            this.campaign = campaignManager.getCampaign(campaignId);
            for (CampaignObserver observer : observers) {
                observer.onCampaignChanged();
            }
        }
    }

    @Override
    public void onCampaignFailed(String campaignId) {

    }

    @Override
    public void onCampaignExpired(String campaignId) {

    }

    @Override
    public void onCampaignClosed(String campaignId) {

    }
}
