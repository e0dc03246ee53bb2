// Stand-in for Kochava's newer SDK entry (com.kochava.base.Tracker), read by the ad-tracking SDK's
// Kochava tracker (com.dralatec.traceback.internal.KochavaAttributionFetcher). Called members only. Kochava's
// attribution comes from its servers, which can't be had: none is ever retrieved here.
package com.kochava.base;

import java.util.UUID;

public class Tracker {
    /**
     * New each process; Kochava's SDK keeps this id across app launches.
     */
    private static final String DEVICE_ID = "KA" + UUID.randomUUID().toString().replace("-", "");

    /** The attribution Kochava retrieved, as JSON; empty until it has one. */
    public static String getAttribution() {
        return "";
    }

    /** Kochava's id of this device, made once per process. */
    public static String getDeviceId() {
        return DEVICE_ID;
    }
}
