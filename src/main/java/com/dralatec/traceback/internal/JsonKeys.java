package com.dralatec.traceback.internal;

/**
 * Keys of the SDK's event and payload JSON.
 */
public final class JsonKeys {

    public static final String AD_KEY = "ad_key";
    public static final String AD_TYPE = "ad_type";
    public static final String AD_UNIT_ID = "ad_unit_id";
    public static final String ADS_ID = "ads_id";
    public static final String ADVERTISER_ID = "advertiser_id";
    public static final String ADVERTISER_ID_TYPE = "advertiser_id_type";
    public static final String APP_LINK = "app_link";
    public static final String APP_PACKAGE = "app_package";
    public static final String CONNECTOR_VERSION = "connector_version";
    public static final String CREATIVE_TYPE = "creative_type";
    public static final String DEST_URL = "dest_url";
    public static final String DEST_URLS = "dest_urls";
    public static final String END_CARD_IMAGE_URLS = "end_card_image_urls";
    public static final String EVENT_AD_ADVERTISER_ID = "advertiser_id";
    public static final String EVENT_AD_ADVERTISER_TYPE = "advertiser_id_type";
    public static final String EVENT_AD_KEY = "ad_key";
    public static final String EVENT_AD_TYPE = "ad_type";
    public static final String FINAL_URL = "final_url";
    public static final String FINAL_URLS = "final_urls";
    public static final String ICON_URLS = "icon_urls";
    public static final String IMAGE_URLS = "image_urls";
    public static final String SOURCE_URLS = "source_urls";
    public static final String VIDEO_URLS = "video_urls";
    public static final String DUPLICATE = "duplicate";
    public static final String ELAPSED_TIME = "elapsed_time";
    public static final String EVENT_TIME = "event_time";
    public static final String FALLBACK_LABEL = "fallback_label";
    public static final String FALLBACK_TARGET = "fallback_target";
    public static final String FORCE_DISPLAY = "force_display";
    public static final String HEADER_FIELD_FIRST = "header_first";
    public static final String HEADER_FIELD_SECOND = "header_second";
    public static final String LABEL = "label";
    public static final String NEW_ADVERTISER = "new_advertiser";
    public static final String PASSTHROUGH = "passthrough";
    public static final String RECORD_DISPLAY = "record_display";
    public static final String RESOLVED_LABEL = "resolved_label";
    public static final String SDK_VERSION = "sdk_version";
    public static final String SKIP_DISPLAY_EVENT = "skip_display_event";
    public static final String TARGET = "target";
    public static final String TIMESTAMP = "timestamp";

    // Local events, ad WebViews and their script's messages
    public static final String ACTION = "action";
    public static final String ARGS_KEY = "args";
    public static final String ATTACHED_TO_WINDOW = "attached_to_window";
    public static final String CHROME_EVENT = "chrome_event";
    public static final String CLICK_FLAG = "redirect";
    public static final String CLICK_TYPE = "click_type";
    public static final String EVENT_TYPE = "event_type";
    public static final String EXCLUDED_EXTRA_KEY = "excluded";
    public static final String ORIGINAL_URL = "original_url";
    public static final String PAGE_URL = "page_url";
    public static final String PAYLOAD_KEY_PREFIX = "payload_";
    public static final String SERIALIZED_AD = "serialized_ad";
    public static final String URL = "url";
    public static final String URL_EVENT = "url_event";

    // Ad handler descriptors: the activity class (a pattern), the ad view's class (a prefix), its ids
    public static final String HANDLER_ACTIVITY = "activity";
    public static final String HANDLER_VIEW = "view";
    public static final String HANDLER_VIEW_IDS = "ids";
}
