/*
 * Shared vocabulary between connectors and the SDK. It holds the names of events a connector
 * sends, the local event names it registers for, the keys of event data and the section names of a
 * connector's remote config. Only the string values are used, so renaming a constant is harmless,
 * while changing a value changes the name every user of the constant sees.
 */
package com.dralatec.traceback;

import com.dralatec.traceback.internal.JsonKeys;

/**
 * The names a connector and the SDK share: events a connector sends, local events it registers for,
 * keys of its event data and of its remote config.
 */
public abstract class LocalEventConsts {

    // Events a connector sends (AdEventHolder.sendEvent)
    public static final String EVENT_RESET = "reset";
    /**
     * Events for one ad's life from request through load or failure, display, impression, click
     * and close, each sent under its string value.
     */
    public static final String EVENT_AD_REQUESTED = "ad_requested";
    public static final String EVENT_AD_LOADED = "ad_loaded";
    public static final String EVENT_AD_LOAD_FAILED = "ad_load_failed";
    public static final String EVENT_AD_DISPLAYED = "ad_displayed";
    public static final String EVENT_AD_CLICKED = "ad_clicked";
    public static final String EVENT_AD_CLOSED = "ad_closed";
    public static final String EVENT_AD_IMPRESSION = "ad_impression";
    public static final String EVENT_VIDEO_STARTED = "video_started";
    public static final String EVENT_VIDEO_COMPLETED = "video_completed";
    public static final String EVENT_VIDEO_SKIPPED = "video_skipped";
    public static final String EVENT_REWARD_GRANTED = "reward_granted";
    public static final String EVENT_AD_EXPIRED = "ad_expired";
    public static final String EVENT_AD_SHOW_FAILED = "ad_show_failed";
    public static final String EVENT_LEFT_APPLICATION = "left_application";
    public static final String EVENT_AD_EXPANDED = "ad_expanded";
    public static final String EVENT_AD_COLLAPSED = "ad_collapsed";
    public static final String EVENT_VIDEO_PAUSED = "video_paused";
    public static final String EVENT_VIDEO_RESUMED = "video_resumed";
    public static final String EVENT_VIDEO_MUTED = "video_muted";
    public static final String EVENT_VIDEO_UNMUTED = "video_unmuted";
    /**
     * Quartile and midpoint events share the video_ prefix with the other playback events; all
     * values are lower-case with underscores.
     */
    public static final String EVENT_VIDEO_FIRST_QUARTILE = "video_first_quartile";
    public static final String EVENT_VIDEO_MIDPOINT = "video_midpoint";
    public static final String EVENT_VIDEO_THIRD_QUARTILE = "video_third_quartile";
    public static final String EVENT_AD_CACHED = "ad_cached";
    public static final String EVENT_AD_PRELOADED = "ad_preloaded";
    public static final String EVENT_AD_REVENUE = "ad_revenue";
    public static final String EVENT_AD_ERROR = "ad_error";
    public static final String EVENT_CUSTOM = "custom";
    public static final String EVENT_CONFIG_UPDATED = "config_updated";
    /**
     * activity_paused and activity_resumed are events a connector sends. They are distinct from
     * on_activity_paused and on_activity_resumed below, which a connector registers to receive,
     * and differ from them only by the on_ prefix.
     */
    public static final String EVENT_ACT_PAUSED = "activity_paused";
    public static final String EVENT_ACT_RESUMED = "activity_resumed";

    // Local events a connector registers for
    public static final String EVENT_ACTIVITY_CREATED = "on_activity_created";
    /**
     * Every name in this group begins with on_, which keeps it apart from the sent event names
     * above.
     */
    public static final String EVENT_ACTIVITY_STARTED = "on_activity_started";
    public static final String EVENT_ACTIVITY_RESUMED = "on_activity_resumed";
    public static final String EVENT_ACTIVITY_PAUSED = "on_activity_paused";
    public static final String EVENT_ACTIVITY_STOPPED = "on_activity_stopped";
    public static final String EVENT_ACTIVITY_SAVE_INSTANCE_STATE = "on_activity_save_instance_state";
    public static final String EVENT_ACTIVITY_DESTROYED = "on_activity_destroyed";
    public static final String EVENT_APP_TO_FOREGROUND = "on_app_to_foreground";
    public static final String EVENT_APP_TO_BACKGROUND = "on_app_to_background";
    /**
     * The on_intg_ names follow the IAdListener callbacks (displayed, displayed extra, clicked,
     * closed, WebView attached), and on_web_chrome_client follows onWebChromeClientEvent.
     */
    public static final String EVENT_INTG_AD_DISPLAYED = "on_intg_ad_displayed";
    public static final String EVENT_INTG_AD_DISPLAYED_EXTRA = "on_intg_ad_displayed_extra";
    public static final String EVENT_INTG_AD_CLICKED = "on_intg_ad_clicked";
    public static final String EVENT_INTG_AD_CLOSED = "on_intg_ad_closed";
    public static final String EVENT_INTG_WEBVIEW_ATTACHED = "on_intg_webview_attached";
    public static final String EVENT_WEB_CHROME_CLIENT = "on_web_chrome_client";

    // Keys of event data
    public static final String EVENT_KEY_AD_HASH = JsonKeys.AD_KEY;
    public static final String EVENT_KEY_AD_TYPE = JsonKeys.AD_TYPE;
    public static final String EVENT_KEY_DESTINATION_URL = JsonKeys.DEST_URL;
    public static final String EVENT_KEY_FINAL_URL = JsonKeys.FINAL_URL;
    /**
     * The click and integration keys are plain literals defined here rather than taken from
     * JsonKeys.
     */
    public static final String EVENT_KEY_CLICK_URL = "click_url";
    public static final String EVENT_KEY_CLICK_SOURCE = "click_source";
    public static final String EVENT_KEY_INTEGRATION = "integration";
    /**
     * IV and SIV take the connector version and ad SDK version key names from JsonKeys.
     */
    public static final String EVENT_KEY_IV = JsonKeys.CONNECTOR_VERSION;
    public static final String EVENT_KEY_SIV = JsonKeys.SDK_VERSION;

    // Sections of a connector's remote config
    public static final String REMOTE_CONF_KEY_KEYS = "keys";
    public static final String REMOTE_CONF_QUERY_PARAMS_KEY = "query_params";
    public static final String REMOTE_CONF_REGEX_KEY = "regex";
}
