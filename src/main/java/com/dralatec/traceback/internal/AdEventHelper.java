/*
 * Builds JSON objects describing an ad event and hands them to an AdTracker. buildBaseEvent
 * records the ad's identity hash as hex, the ad type value and a key; buildEvent adds the
 * advertiser id and the package-name id type. The three send methods pass the built event to the
 * matching tracker handler, and sendAdReady first passes a bare base event to recordDisplay. Key
 * names for logging and the ad key value come from decryptString, which runs BlockCipher over
 * pairs of characters with the four static key chars.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.Advertising;
import com.dralatec.traceback.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdEventHelper {
    private static char key0 = '\u9204';
    private static char key1 = '\u86d9';
    private static char key2 = '\ufae6';
    private static char key3 = '\u192d';
    private static int seed;
    private static int offset = 1;
    /**
     * Receives every event built here; the constructor does not check it, so a null tracker fails
     * on the first send.
     */
    private final AdTracker tracker;

    public AdEventHelper(AdTracker adTracker) {
        this.tracker = adTracker;
    }

    /**
     * Starts from buildBaseEvent's object and adds the two advertiser fields.
     */
    private static JSONObject buildEvent(Object ad, Advertising.AdType adType, String advertiserId) {
        int i = offset + 115;
        seed = i % 128;
        int i2 = i % 2;
        JSONObject event = buildBaseEvent(ad, adType);
        try {
            event.put(JsonKeys.EVENT_AD_ADVERTISER_ID, advertiserId);
            event.put(JsonKeys.EVENT_AD_ADVERTISER_TYPE, Advertising.AdvertiserIdType.PACKAGE_NAME.getValue());
        } catch (JSONException e) {
            // The event is still returned, holding whatever fields were added before the failure.
            LogUtils.LogError(decryptString("").intern(), decryptString("").intern(), e);
            return event;
        }
        int i3 = seed + 117;
        offset = i3 % 128;
        int i4 = i3 % 2;
        return event;
    }

    public final void sendAdClose(Object ad, Advertising.AdType adType, String advertiserId) {
        int i = offset + 99;
        seed = i % 128;
        if (i % 2 == 0) {
            this.tracker.handleAdClose(buildEvent(ad, adType, advertiserId));
        } else {
            this.tracker.handleAdClose(buildEvent(ad, adType, advertiserId));
            int i2 = 33 / 0;
        }
        int i3 = offset + 11;
        seed = i3 % 128;
        if (i3 % 2 != 0) {
            int i4 = 5 / 0;
        }
    }

    public final void sendAdResult(Object ad, Advertising.AdType adType, String advertiserId) {
        int i = seed + 105;
        offset = i % 128;
        if (i % 2 == 0) {
            this.tracker.handleAdResult(buildEvent(ad, adType, advertiserId));
            int length = ((Object[]) null).length;
        } else {
            this.tracker.handleAdResult(buildEvent(ad, adType, advertiserId));
        }
    }

    public final void sendAdReady(Object ad, Advertising.AdType adType, String advertiserId) {
        int i = offset + 49;
        seed = i % 128;
        if (i % 2 == 0) {
            // recordDisplay and handleAdReady each receive their own JSONObject: the first without
            // advertiser fields, the second with them.
            this.tracker.recordDisplay(buildBaseEvent(ad, adType));
            this.tracker.handleAdReady(buildEvent(ad, adType, advertiserId));
        } else {
            this.tracker.recordDisplay(buildBaseEvent(ad, adType));
            this.tracker.handleAdReady(buildEvent(ad, adType, advertiserId));
            int i2 = 54 / 0;
        }
        int i3 = offset + 77;
        seed = i3 % 128;
        if (i3 % 2 == 0) {
            return;
        }
        ((AdEventHelper) null).superHashCode();
    }

    private static JSONObject buildBaseEvent(Object ad, Advertising.AdType adType) {
        Integer adTypeValue;
        JSONObject event = new JSONObject();
        try {
            // Only JSONException is caught, so a null ad throws NullPointerException to the
            // caller; a hash of 255 is stored as "ff".
            event.put(JsonKeys.ADS_ID, Integer.toHexString(ad.hashCode()));
            if (adType != null) {
                int i = seed + 59;
                offset = i % 128;
                int i2 = i % 2;
                adTypeValue = Integer.valueOf(adType.getValue());
            } else {
                adTypeValue = null;
                int i = seed + 97;
                offset = i % 128;
                int i2 = i % 2;
            }
            // With org.json, putting a null value removes the key, so a null adType leaves the
            // type field out entirely rather than storing null.
            event.put(JsonKeys.EVENT_AD_TYPE, adTypeValue);
            event.put(JsonKeys.EVENT_AD_KEY, decryptString("").intern());
        } catch (JSONException e) {
            // A failure here is logged, and the partly filled event is still returned.
            LogUtils.LogError(decryptString("").intern(), decryptString("").intern(), e);
        }
        return event;
    }

    private static String decryptString(String str) {
        char[] charArray = null;
        int i = seed + 119;
        offset = i % 128;
        if (i % 2 == 0) {
            int i2 = 56 / 0;
            if (str != null) {
                charArray = str.toCharArray();
            }
        } else if (str != null) {
            charArray = str.toCharArray();
        }
        // The loop reads characters in pairs, so the input length must be even or the second read
        // goes past the end.
        char[] cArr = new char[charArray.length];
        char[] cArr2 = new char[2];
        int i3 = seed + 63;
        offset = i3 % 128;
        int i4 = i3 % 2;
        // Decrypts the input two characters at a time; the first decrypted char holds the length.
        for (int i5 = 0; i5 < charArray.length; i5 += 2) {
            cArr2[0] = charArray[i5];
            cArr2[1] = charArray[i5 + 1];
            BlockCipher.decrypt(cArr2, key0, key1, key2, key3);
            cArr[i5] = cArr2[0];
            cArr[i5 + 1] = cArr2[1];
        }
        // The first decrypted char is a length, not text: if cArr[0] is 5, the result is cArr[1]
        // through cArr[5], so it must not exceed cArr.length - 1.
        String str3 = new String(cArr, 1, cArr[0]);
        int i6 = offset + 11;
        seed = i6 % 128;
        int i7 = i6 % 2;
        return str3;
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
