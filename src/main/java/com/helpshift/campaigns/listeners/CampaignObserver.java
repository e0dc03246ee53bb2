/*
 * Declares a follower's callbacks, with no arguments, for one followed campaign.
 */
package com.helpshift.campaigns.listeners;

/**
 * Hears of the campaign a CampaignController follows.
 */
public interface CampaignObserver {
    void onCampaignReady();

    void onCampaignUpdated();

    void onCampaignChanged();
}
