package com.dralatec.traceback.internal;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * The device data the SDK sends with its requests and events.
 */
public final class DeviceInfo {

    private static Context appContext;
    private static int screenWidth = -1;
    private static int screenHeight = -1;

    /** Keeps the screen size the activity shows and the app context. */
    public static synchronized void putScreenSize(Activity activity) {
        if (activity == null) {
            return;
        }
        appContext = activity.getApplicationContext();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public static long getCalendarTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    public static long getElapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /** The advertising id, or null when the user limits ad tracking or there is none. */
    public static String getAdvertisingId(Context context) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return info.isLimitAdTrackingEnabled() ? null : info.getId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The advertising id, else the Android id. */
    public static String getDeviceIdentifier(Context context) {
        String id = getAdvertisingId(context);
        return id != null ? id : getAndroidId(context);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /** The two-letter country of the mobile network, else of the locale. */
    public static String getCountryCode2(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony != null ? telephony.getNetworkCountryIso() : null;
        if (TextUtils.isEmpty(country)) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.US);
    }

    public static void putWifiInfo(Context context, JSONObject json) throws JSONException {
        if (granted(context, Manifest.permission.ACCESS_WIFI_STATE)) {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            json.put("wifi_enabled", wifi != null && wifi.isWifiEnabled());
        }
    }

    /** The network type; with details also the mobile operator. */
    public static void putNetworkInfo(Context context, JSONObject json, boolean details) throws JSONException {
        if (granted(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivity != null ? connectivity.getActiveNetworkInfo() : null;
            json.put("network", info != null && info.isConnected() ? info.getTypeName() : "none");
        }
        if (details) {
            TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephony != null) {
                json.put("operator", telephony.getNetworkOperatorName());
            }
        }
    }

    public static void putBatteryInfo(JSONObject json) throws JSONException {
        Context context = appContext;
        if (context == null) {
            return;
        }
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                json.put("battery", level * 100 / scale);
            }
        }
    }

    public static void putTrafficInfo(JSONObject json) throws JSONException {
        json.put("rx_bytes", TrafficStats.getTotalRxBytes());
        json.put("tx_bytes", TrafficStats.getTotalTxBytes());
    }

    public static void putMemoryInfo(Context context, JSONObject json) throws JSONException {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null) {
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            manager.getMemoryInfo(memory);
            json.put("mem_available", memory.availMem);
            json.put("mem_total", memory.totalMem);
        }
    }

    /** The last location the device knows, when the app may read it. */
    public static void putLocationInfo(Context context, JSONObject json) throws JSONException {
        if (!granted(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                && !granted(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager != null ? manager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER) : null;
        if (location != null) {
            json.put("lat", location.getLatitude());
            json.put("lon", location.getLongitude());
        }
    }

    public static synchronized void putDisplayInfo(JSONObject json) throws JSONException {
        json.put("screen_width", screenWidth);
        json.put("screen_height", screenHeight);
    }

    private static boolean granted(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
