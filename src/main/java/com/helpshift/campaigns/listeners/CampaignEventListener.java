/*
 * Declares the callbacks for campaign events. Most carry the campaign's id; a change carries the
 * campaign itself.
 */
package com.helpshift.campaigns.listeners;

import com.helpshift.campaigns.models.Campaign;

/**
 * What happens to the campaigns of the CampaignManager, told on the UI thread.
 */
public interface CampaignEventListener {
    void onCampaignReady(String campaignId);

    void onCampaignUpdated(String campaignId);

    /**
     * Unlike the other callbacks, it receives the whole campaign rather than its id.
     */
    void onCampaignChanged(Campaign campaign);

    void onCampaignFailed(String campaignId);

    void onCampaignExpired(String campaignId);

    void onCampaignClosed(String campaignId);
}
