// Stand-in for AppMetrica's SDK entry (com.yandex.metrica.YandexMetrica), read by the ad-tracking
// SDK's AppMetrica tracker (com.dralatec.traceback.internal.MetricaDeviceReporter). Called members only.
package com.yandex.metrica;

import java.util.UUID;

public class YandexMetrica {
    private static final String DEVICE_ID = UUID.randomUUID().toString();

    /** Hands AppMetrica's id of this device, made once per process, to the listener. */
    public static void requestAppMetricaDeviceID(AppMetricaDeviceIDListener listener) {
        // Calls back at once; AppMetrica's SDK answers asynchronously.
        listener.onLoaded(DEVICE_ID);
    }
}
