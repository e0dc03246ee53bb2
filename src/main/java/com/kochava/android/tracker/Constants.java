/*
 * Static definitions the tracker shares. DataPoint gives each value its wire key, whether it is
 * needed once per install, and which permission gates it. Payload splits a list of points by that
 * permission, and Event ties an action name to its Payload. Tracker builds request bodies from the
 * Event payloads, DataPoints reads values by DataPoint, and ReferralCapture and Tracker share the
 * preference keys.
 */
package com.kochava.android.tracker;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracker's data points and events, and the preferences it keeps its state in.
 */
final class Constants {

    /** The preferences of the tracker and ReferralCapture, and their keys. */
    static final String PREFS = "kochava_tracker";
    /**
     * Holds the generated device id, so it survives restarts.
     */
    static final String PREF_DEVICE_ID = "kochava_device_id";
    /** Events the server has not taken yet, oldest first. */
    static final String PREF_QUEUE = "queue";
    /** The keys of the once-points the server has taken. */
    static final String PREF_SENT = "sent_points";
    /**
     * Set once the install event is queued, so later launches do not queue it twice.
     */
    static final String PREF_INSTALL_QUEUED = "install_queued";
    /** The install referrer's parameters. */
    static final String PREF_REFERRER = "referrer";

    /**
     * A value the tracker reads on the device or supplies itself, sent under its key. A once-point
     * does not change for the install: the server needs it only once. A point with a permission is
     * collected only while the app holds that permission.
     */
    enum DataPoint {
        STATE("state"),
        PARTNER_NAME("partner_name", true),
        DEVICE_ORIENTATION("device_orientation"),
        NETWORK_CONN_TYPE("network_conn_type"),
        SSID("ssid", Manifest.permission.ACCESS_WIFI_STATE),
        BSSID("bssid", Manifest.permission.ACCESS_WIFI_STATE),
        CARRIER_NAME("carrier_name"),
        ADID("adid"),
        PLATFORM("platform", true),
        DEVICE("device", true),
        PACKAGE("package", true),
        APP_VERSION("app_version"),
        APP_SHORT_STRING("app_short_string"),
        ANDROID_ID("android_id", true),
        OS_VERSION("os_version"),
        FB_ATTRIBUTION_ID("fb_attribution_id", true),
        /**
         * The conversion points are once-points that SESSION also carries. They are collected
         * again only after ReferralCapture drops them from the sent list for a new referrer.
         */
        CONVERSION_TYPE("conversion_type", true),
        CONVERSION_DATA("conversion_data", true),
        IDS("ids"),
        LANGUAGE("language"),
        MANUFACTURER("manufacturer", true),
        PRODUCT_NAME("product_name", true),
        ARCHITECTURE("architecture", true),
        BATTERY_STATUS("battery_status"),
        VOLUME("volume"),
        DISP_H("disp_h", true),
        DISP_W("disp_w", true),
        SCREEN_DPI("screen_dpi", true),
        BATTERY_LEVEL("battery_level"),
        DEVICE_CORES("device_cores", true),
        APP_LIMIT_TRACKING("app_limit_tracking"),
        DEVICE_LIMIT_TRACKING("device_limit_tracking"),
        SCREEN_BRIGHTNESS("screen_brightness"),
        SCREEN_INCHES("screen_inches", true),
        IDENTITY_LINK("identity_link"),
        LOCATION("location", Manifest.permission.ACCESS_COARSE_LOCATION),
        FIRE_ADID("fire_adid");

        final String key;
        final boolean once;
        final String permission;

        /**
         * These chain to the full constructor: a point is not once and has no permission unless
         * given one. No point has both.
         */
        DataPoint(String key) {
            this(key, false, null);
        }

        DataPoint(String key, boolean once) {
            this(key, once, null);
        }

        DataPoint(String key, String permission) {
            this(key, false, permission);
        }

        DataPoint(String key, boolean once, String permission) {
            this.key = key;
            this.once = once;
            this.permission = permission;
        }

        /**
         * The points a name hits: the one with that key; with childHits, also its children, the
         * points whose key continues the name after an underscore ("battery" hits battery_status
         * and battery_level). An unknown name or null hits none.
         */
        static List<DataPoint> fromString(String name, boolean childHits) {
            // Hits follow declaration order. "device" with childHits gives device,
            // device_orientation, device_cores and device_limit_tracking; without childHits it
            // gives only device.
            List<DataPoint> hits = new ArrayList<>();
            for (DataPoint point : values()) {
                // The added underscore keeps a name from hitting a key that only shares its start:
                // "disp" hits disp_h and disp_w, but "dis" hits nothing.
                if (name != null && (point.key.equals(name) || (childHits && point.key.startsWith(name + "_")))) {
                    hits.add(point);
                }
            }
            return hits;
        }
    }

    /** What the events carry: the primary points always, the whitelistable ones when allowed. */
    static final class Payload {
        final DataPoint[] primary;
        final DataPoint[] whitelistable;

        /** A point that needs a permission is whitelistable, the others primary. */
        Payload(DataPoint... points) {
            // Both lists keep the order of the given points.
            List<DataPoint> primary = new ArrayList<>();
            List<DataPoint> whitelistable = new ArrayList<>();
            for (DataPoint point : points) {
                (point.permission == null ? primary : whitelistable).add(point);
            }
            this.primary = primary.toArray(new DataPoint[primary.size()]);
            this.whitelistable = whitelistable.toArray(new DataPoint[whitelistable.size()]);
        }
    }

    /** The tracker's events: the install, once, with every point; a session on each resume and pause. */
    enum Event {
        /**
         * All 37 points. SSID, BSSID and location need a permission, so 34 are primary and 3 are
         * whitelistable.
         */
        INITIAL("initial", new Payload(DataPoint.values())),
        /**
         * Nineteen points, of which SSID, BSSID and location are whitelistable. The only
         * once-points here are the two conversion points.
         */
        SESSION("session", new Payload(DataPoint.STATE, DataPoint.CONVERSION_TYPE, DataPoint.CONVERSION_DATA,
                DataPoint.DEVICE_ORIENTATION, DataPoint.NETWORK_CONN_TYPE, DataPoint.SSID, DataPoint.BSSID,
                DataPoint.CARRIER_NAME, DataPoint.ADID, DataPoint.APP_VERSION, DataPoint.OS_VERSION,
                DataPoint.LANGUAGE, DataPoint.BATTERY_STATUS, DataPoint.VOLUME, DataPoint.BATTERY_LEVEL,
                DataPoint.APP_LIMIT_TRACKING, DataPoint.DEVICE_LIMIT_TRACKING, DataPoint.SCREEN_BRIGHTNESS,
                DataPoint.LOCATION));

        /**
         * Sent as the body's action field.
         */
        final String action;
        final Payload payload;

        Event(String action, Payload payload) {
            this.action = action;
            this.payload = payload;
        }
    }
}
