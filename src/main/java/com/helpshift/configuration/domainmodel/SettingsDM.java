/*
 * Answers setting lookups from two maps: the app's options, replaced whole on each call, and the
 * fetched configuration, refilled on each fetch. getString checks the options first, so an option
 * hides the configuration's value for the same key. Both maps are read and written under the
 * instance lock, while the review flag is volatile instead.
 */
package com.helpshift.configuration.domainmodel;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SDK's settings: the options the app passed with its last screen (they win), over the app's
 * configuration fetched from the support backend.
 */
public class SettingsDM {
    /** Hides the support logo on the campaign screen when true. */
    public Boolean hideLogo;

    /** The user was sent to review the app. */
    public volatile boolean reviewRequested;

    private Map<String, Object> apiOptions = new HashMap<>();
    private final Map<String, String> serverConfig = new HashMap<>();

    public synchronized void setApiOptions(Map<String, Object> options) {
        // Copies the map, so later changes to the caller's map do not show here; null clears all
        // options.
        apiOptions = options != null ? new HashMap<>(options) : new HashMap<String, Object>();
    }

    public synchronized void setServerConfig(JSONObject config) {
        // Cleared first, so keys that are missing from the new configuration stop answering.
        serverConfig.clear();
        Iterator<String> keys = config.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            serverConfig.put(key, config.optString(key));
        }
    }

    /**
     * The setting as text (an option's own toString), or null when unset.
     */
    public synchronized String getString(String key) {
        Object value = apiOptions.get(key);
        // For example, an option "enableLiveUpdates" set to Boolean.FALSE gives "false" here even
        // when the configuration says "true".
        return value != null ? value.toString() : serverConfig.get(key);
    }

    public boolean getBoolean(String key) {
        // parseBoolean ignores case and gives false for null, so an unset key reads false.
        return Boolean.parseBoolean(getString(key));
    }

    public void setReviewRequested(boolean reviewRequested) {
        this.reviewRequested = reviewRequested;
    }

    /** Live updates are on unless the options or the configuration turn "enableLiveUpdates" off. */
    public boolean isLiveUpdateEnabled() {
        // Only the exact text "false" turns them off; unset, "False" or any other text leaves them
        // on.
        return !"false".equals(getString("enableLiveUpdates"));
    }

    /**
     * The custom metadata the app passed ("hs-custom-metadata", its tags under "hs-tags"), or null.
     */
    @SuppressWarnings("unchecked")
    public synchronized Map<String, Object> getCustomMetadata() {
        return (Map<String, Object>) apiOptions.get("hs-custom-metadata");
    }
}
