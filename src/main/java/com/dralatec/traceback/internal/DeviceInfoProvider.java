/*
 * Assembles a JSON object of device and app data. The caller's object, or an empty one, is
 * normalized, and the URL from the ConnectorState given at construction is always added. When the
 * second flag is set, the method also adds the token, readiness, time zone, identifiers, hardware,
 * OS, country, network, battery, memory, location and display fields, taken from DeviceInfo and
 * AppInfoHelper. Each key name comes from decode, which reads a slice of a static char table.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Build;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSON payload of device and application metadata.
 */
public class DeviceInfoProvider {

    public DeviceInfoProvider(Context context, ConnectorState connectorState) {
        this.context = context;
        config = connectorState;
        preferences = new PackageHelper(context);
    }

    /**
     * flag is stored as a field, flag2 decides whether the device fields are added at all, and
     * flag3 is passed on to the network info.
     */
    public JSONObject buildPayload(JSONObject obj, boolean flag, boolean flag2, boolean flag3) throws JSONException {
        JSONObject rawObj = obj != null ? obj : new JSONObject();
        JSONObject payload = JsonUtils.normalize(rawObj);
        payload.put(decode(0, '\u2a1c', 6).intern(), config.getUrl());

        // When flag2 is false, the result holds only the normalized input plus the URL.
        if (flag2) {
            payload.put(decode(6, '\0', 3).intern(), config.getToken());
            payload.put(decode(9, '\0', 2).intern(), config.isReady());

            // The raw offset in milliseconds divided by 3,600,000 gives hours. For example,
            // 19,800,000 ms gives 5.5. Daylight saving time is not included.
            double diff = (double) Calendar.getInstance().getTimeZone().getRawOffset() / (double) 3600000;
            payload.put(decode(11, '\0', 2).intern(), diff);
            payload.put(decode(13, '\0', 5).intern(), decode(18, '\ufa79', 5).intern());
            payload.put(decode(23, '\0', 1).intern(), AppInfoHelper.detectPlatform());

            boolean flag4 = config.isRunning();
            if (flag4) {
                String advId = DeviceInfo.getAdvertisingId(this.context);
                payload.put(decode(24, '\u3ffc', 3).intern(), advId);
                // The Android ID is added only when the connector is running and no advertising ID
                // was found.
                if (advId == null) {
                    payload.put(decode(27, '\0', 3).intern(), DeviceInfo.getAndroidId(this.context));
                }
            }

            payload.put(decode(30, '\0', 5).intern(), PrefsTokenReader.getStoredValue(this.context));
            payload.put(decode(35, '\0', 5).intern(), Build.MODEL);
            payload.put(decode(40, '\0', 12).intern(), Build.MANUFACTURER);
            payload.put(decode(52, '\0', 8).intern(), decode(60, '\u6347', 7).intern());
            payload.put(decode(67, '\0', 3).intern(), DeviceInfo.getOsVersion());
            payload.put(decode(70, '\u207b', 2).intern(), DeviceInfo.getCountryCode2(this.context));
            payload.put(decode(72, '\0', 3).intern(), this.config.getPageTitle());
            AppInfoHelper.addAppInfo(this.context, payload);

            DeviceInfo.putWifiInfo(this.context, payload);
            DeviceInfo.putNetworkInfo(this.context, payload, flag3);
            DeviceInfo.putBatteryInfo(payload);
            this.preferences.getUid();
            DeviceInfo.putTrafficInfo(payload);

            payload.put(decode(75, '\0', 4).intern(), flag);
            DeviceInfo.putMemoryInfo(this.context, payload);
            DeviceInfo.putLocationInfo(this.context, payload);
            DeviceInfo.putDisplayInfo(payload);
        }

        return payload;
    }

    public final ConnectorState getConfig() {
        return this.config;
    }

    private Context context;
    private ConnectorState config;
    private PackageHelper preferences;

    // Decodes the obfuscated string of the given length starting at the given offset.
    private static String decode(int offset, char key, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is the table entry XORed with the index times cipherKey and with key. The
            // cast keeps only the low 16 bits.
            chars[i] = (char) (cipherChars[offset + i] ^ i * cipherKey ^ key);
        }
        return new String(chars);
    }

    private static char[] cipherChars = {};
    private static long cipherKey = 2552605381829306587L;

}
