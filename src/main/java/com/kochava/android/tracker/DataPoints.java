/*
 * getDataPointValue maps a DataPoint to a value through a switch on DataPointOrdinalMap's case
 * numbers. Most cases read the device; the tracker's own points come from the Bundle's entries.
 * Tracker calls it once per point on a collector thread, so the blocking reads (advertising id,
 * content queries, location) run in parallel. The location case calls getLocationSub, which hands
 * a request to a looper thread and waits on a lock until a helper wakes it and stores the fix in
 * the shared location field.
 */
package com.kochava.android.tracker;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.Location;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import java.util.Locale;

/**
 * Reads the data points' values on the device. The tracker's own values (the state, the referrer,
 * the location settings) come in the Bundle. A value that can't be had is null.
 */
class DataPoints {
    /**
     * Bundle keys for the location request's accuracy and timeout; they carry settings, not point
     * values.
     */
    static final String LOCATION_ACCURACY = "location_accuracy";
    static final String LOCATION_TIMEOUT = "location_timeout";
    /**
     * Indexed by BatteryManager's status minus one, as its codes run from 1 (unknown) to 5 (full).
     */
    private static final String[] BATTERY_STATUSES = {"unknown", "charging", "discharging", "not_charging", "full"};

    final Context context;
    /** The last fix a location request got (see LocationUpdateListener). */
    volatile Location location;

    DataPoints(Context context) {
        this.context = context;
    }

    Object getDataPointValue(Constants.DataPoint dataPoint, Bundle bundle) throws Exception {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The switch uses the case number CASE_NUMBERS holds for the point's ordinal, not the
        // ordinal itself.
        switch (DataPointOrdinalMap.CASE_NUMBERS[dataPoint.ordinal()]) {
            case 3:
                return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                        ? "landscape" : "portrait";
            case 4:
                NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Locale.US keeps the lower-casing independent of the device language. A missing
                // or disconnected network gives "none".
                return network == null || !network.isConnected() ? "none" : network.getTypeName().toLowerCase(Locale.US);
            case 5:
                return wifi().getConnectionInfo().getSSID();
            case 6:
                return wifi().getConnectionInfo().getBSSID();
            case 7:
                return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            case 8:
                // This call blocks; Tracker makes it from a collector thread.
                return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            case 9:
                return "android";
            case 10:
                return Build.MODEL;
            case 11:
                return context.getPackageName();
            case 12:
                return packageInfo().versionCode;
            case 13:
                return packageInfo().versionName;
            case 14:
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            case 15:
                return "Android " + Build.VERSION.RELEASE;
            case 16:
                return facebookAttributionId();
            case 18:
                return Utils.asJsonObject(bundle.get(dataPoint.key));
            case 20:
                return Locale.getDefault().getLanguage();
            case 21:
                return Build.MANUFACTURER;
            case 22:
                return Build.PRODUCT;
            case 23:
                return System.getProperty("os.arch");
            case 24:
                Intent battery = battery();
                int status = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                // Example: EXTRA_STATUS 2 gives "charging". A status of 0 (no battery intent or no
                // extra) or a code above 5 gives null.
                return status < 1 || status > BATTERY_STATUSES.length ? null : BATTERY_STATUSES[status - 1];
            case 25:
                AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                // The cast keeps the ratio fractional: 7 of 15 steps gives about 0.467 instead of
                // 0.
                return (double) audio.getStreamVolume(AudioManager.STREAM_MUSIC) / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            case 26:
                return metrics.heightPixels;
            case 27:
                return metrics.widthPixels;
            case 28:
                return metrics.densityDpi;
            case 29:
                Intent level = battery();
                // Integer percent: level 37 of scale 100 gives 37, and 150 of 200 gives 75. The
                // scale is kept at least 1, so a zero scale cannot divide by zero.
                return level == null ? null
                        : 100 * level.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) / Math.max(1, level.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
            case 30:
                return Runtime.getRuntime().availableProcessors();
            case 32:
                return AdvertisingIdClient.getAdvertisingIdInfo(context).isLimitAdTrackingEnabled();
            case 33:
                int brightness = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
                // Brightness runs from 0 to 255, so 128 gives about 0.502. The -1 default means
                // the setting is absent and gives null.
                return brightness < 0 ? null : brightness / 255.0;
            case 34:
                // Width and height in inches, then the diagonal: 1080 px at 400 dpi is 2.7 and
                // 1920 px is 4.8, so the diagonal is about 5.507.
                double inches = Math.hypot(metrics.widthPixels / metrics.xdpi, metrics.heightPixels / metrics.ydpi);
                // Rounded to one decimal: 55.07 rounds to 55, giving 5.5.
                return Math.round(inches * 10) / 10.0;
            case 36:
                // Bundle.getInt gives 0 for a missing setting.
                Location fix = getLocationSub(bundle.getInt(LOCATION_ACCURACY), bundle.getInt(LOCATION_TIMEOUT));
                return fix == null ? null : new JSONObject().put("latitude", fix.getLatitude())
                        .put("longitude", fix.getLongitude()).put("accuracy", fix.getAccuracy());
            case 37:
                return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
            default:
                // The tracker's own values: state, partner name, conversion type, ids, limit tracking, identity link
                return bundle.get(dataPoint.key);
        }
    }

    /**
     * One fused-location fix: the request runs on a looper thread of its own, and this waits until
     * the listener has a fix or the request's timeout hits. Null when no fix came.
     */
    Location getLocationSub(int accuracy, int timeoutSec) throws InterruptedException {
        HandlerThread thread = new HandlerThread("KochavaLocation");
        thread.start();
        Object lock = new Object();
        // Cleared first, so a fix left over from an earlier request is not returned.
        location = null;
        // Holding the lock while posting means a wake-up cannot be lost: any notify on lock needs
        // its monitor, and this thread gives it up only inside wait.
        synchronized (lock) {
            new Handler(thread.getLooper()).post(new LocationRequester(this, accuracy, new GoogleApiClient.Builder(context).build(),
                    new LocationUpdateListener(this, lock), new TimeoutResultCallback(this, lock), timeoutSec));
            // the listener or the timeout wakes this; the extra second covers a request that never started
            lock.wait(timeoutSec * 1000L + 1000L);
        }
        // The looper thread is quit once the wait ends, whether or not a fix came.
        thread.quit();
        // Read from the volatile field, so a fix stored by the looper thread is seen here.
        return location;
    }

    private WifiManager wifi() {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private PackageInfo packageInfo() throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    private Intent battery() {
        // A null receiver returns the current sticky battery intent without registering anything,
        // or null when there is none.
        return context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    private String facebookAttributionId() {
        Cursor cursor = context.getContentResolver().query(Uri.parse("content://com.facebook.katana.provider.AttributionIdProvider"),
                new String[] {"aid"}, null, null, null);
        // A null cursor, for example when the provider is not installed, gives null.
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
