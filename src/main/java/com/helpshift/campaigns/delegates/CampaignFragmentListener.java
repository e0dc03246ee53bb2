/*
 * Declares the calls an inbox uses to open or close a campaign by id.
 */
package com.helpshift.campaigns.delegates;

/**
 * The campaign screen, as its inbox sees it: opens and closes a campaign.
 */
public interface CampaignFragmentListener {
    void selectCampaign(String campaignId);

    void closeCampaign(String campaignId);
}
