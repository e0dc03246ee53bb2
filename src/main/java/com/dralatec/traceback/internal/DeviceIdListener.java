/*
 * Receives the AppMetrica device ID and, when the owner can supply attribution data, reports it
 * with the record by running a ResultRunnable synchronously on the callback's thread.
 */
package com.dralatec.traceback.internal;

import com.yandex.metrica.AppMetricaDeviceIDListener;

import java.util.Map;

final class DeviceIdListener implements AppMetricaDeviceIDListener {
    private static boolean primaryFlag = true;
    private static boolean secondaryFlag = true;
    private static char[] charTable = {};
    private MetricaDeviceReporter owner;
    private AdRecord record;

    DeviceIdListener(MetricaDeviceReporter owner, AdRecord record) {
        this.owner = owner;
        this.record = record;
    }

    @Override
    public final void onLoaded(String deviceId) {
        Map attribution = MetricaDeviceReporter.findAttribution(owner);
        // With no attribution found, the device ID is dropped and nothing is reported.
        if (attribution != null) {
            new ResultRunnable(owner, record, attribution, deviceId).run();
        }
    }
}
