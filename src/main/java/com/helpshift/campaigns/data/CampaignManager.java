/*
 * Keeps the active user's campaigns in the order they first arrived, and tells listeners when they
 * change. fetchCampaigns queues a FetchTask on the core executor, which records the active user
 * and sends a GET. A success is handed to the UI thread as a FetchedTask, which calls onFetched to
 * merge the list into the map. The map, the dismissed set and the user are guarded by the
 * manager's lock. Listeners are called outside that lock.
 */
package com.helpshift.campaigns.data;

import com.helpshift.campaigns.listeners.CampaignEventListener;
import com.helpshift.campaigns.models.Campaign;
import com.helpshift.common.domain.DomainTask;
import com.helpshift.network.errors.NetworkError;
import com.helpshift.network.request.Response;
import com.helpshift.sync.CoreContext;
import com.helpshift.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The campaigns the backend sent the active user, fetched on request; a dismissed one is gone for
 * good. Listeners hear on the UI thread of each campaign that arrives (ready), comes again
 * (updated) or is dismissed (closed).
 */
public class CampaignManager implements CampaignLookup {
    private static final String TAG = "Helpshift_Campaigns";

    private final CoreContext context;
    /**
     * Keyed by campaign identifier; insertion order is kept, so getCampaigns lists campaigns in
     * the order they first arrived, and an update keeps its place.
     */
    private final Map<String, Campaign> campaigns = new LinkedHashMap<>();
    /**
     * Never cleared, not even when the user changes, so a dismissed id is skipped in every later
     * fetch.
     */
    private final Set<String> dismissed = new HashSet<>();
    /**
     * Iteration works on a snapshot, so a listener may add or remove listeners while events are
     * dispatched without a ConcurrentModificationException.
     */
    private final List<CampaignEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The user whose campaigns the map holds; null until the first successful fetch.
     */
    private String user;

    public CampaignManager(CoreContext context) {
        this.context = context;
    }

    public synchronized Campaign getCampaign(String campaignId) {
        return campaigns.get(campaignId);
    }

    public synchronized List<Campaign> getCampaigns() {
        return new ArrayList<>(campaigns.values());
    }

    @Override
    public synchronized Campaign findCampaign(String campaignId, String userIdentifier) {
        // Returns null for any user other than the one last fetched, and always before the first
        // fetch, when user is still null.
        return userIdentifier.equals(user) ? campaigns.get(campaignId) : null;
    }

    public void addListener(CampaignEventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(CampaignEventListener listener) {
        listeners.remove(listener);
    }

    public void dismissCampaign(String campaignId) {
        synchronized (this) {
            campaigns.remove(campaignId);
            dismissed.add(campaignId);
        }
        // Listeners run after the lock is released, so no listener code runs while other threads
        // wait on the manager.
        for (CampaignEventListener listener : listeners) {
            listener.onCampaignClosed(campaignId);
        }
    }

    public void fetchCampaigns() {
        context.executor.submit(new FetchTask());
    }

    /**
     * Merges one fetched list; campaigns missing from a later fetch for the same user stay in the
     * map.
     */
    void onFetched(String userIdentifier, JSONArray list) {
        synchronized (this) {
            // A different user means the held campaigns belong to someone else, so they are
            // dropped before the new list is merged.
            if (!userIdentifier.equals(user)) {
                campaigns.clear();
                user = userIdentifier;
            }
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.optJSONObject(i);
            Campaign campaign = new Campaign(json.optString("id"), json.optString("title"), json.optString("body"));
            boolean isNew;
            synchronized (this) {
                // Checked under the same lock as dismissCampaign, so a campaign dismissed while
                // the fetch was in flight is not added back.
                if (dismissed.contains(campaign.getIdentifier())) {
                    continue;
                }
                // put returns the previous value, so null marks a first arrival. Example: with a
                // held, a fetch of a and b reports b as ready and a as updated.
                isNew = campaigns.put(campaign.getIdentifier(), campaign) == null;
            }
            for (CampaignEventListener listener : listeners) {
                if (isNew) {
                    listener.onCampaignReady(campaign.getIdentifier());
                } else {
                    listener.onCampaignUpdated(campaign.getIdentifier());
                }
            }
        }
    }

    class FetchTask implements Runnable, Response.SuccessListener<JSONArray>, Response.ErrorListener {
        String userIdentifier;

        @Override
        public void run() {
            // Captured before sending, so the answer is credited to the user who was active when
            // the request left, even if the user changes meanwhile.
            userIdentifier = context.userManager.getActiveUser().identifier;
            context.send("GET", "/campaigns/", new HashMap<String, String>(), this, this);
        }

        @Override
        public void onSuccess(JSONArray list, Integer status) {
            // Moves the merge to the UI thread, where listeners expect their events.
            context.domain.runOnUI(new FetchedTask(userIdentifier, list));
        }

        @Override
        public void onError(NetworkError error, Integer status) {
            // A failure only logs; listeners hear nothing, and the held campaigns stay as they
            // were.
            Logger.log(TAG, "Campaigns not fetched", error);
        }
    }

    class FetchedTask extends DomainTask {
        final String userIdentifier;
        final JSONArray list;

        FetchedTask(String userIdentifier, JSONArray list) {
            this.userIdentifier = userIdentifier;
            this.list = list;
        }

        @Override
        public void execute() {
            onFetched(userIdentifier, list);
        }
    }
}
