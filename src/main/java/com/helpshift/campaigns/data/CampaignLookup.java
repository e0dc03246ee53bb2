/*
 * Declares a lookup of one campaign by its id and the identifier of its user.
 */
package com.helpshift.campaigns.data;

import com.helpshift.campaigns.models.Campaign;

/**
 * Finds a campaign among those sent to a user; null when there is none.
 */
public interface CampaignLookup {
    Campaign findCampaign(String campaignId, String userIdentifier);
}
