// Stand-in for AppMetrica's device id listener (com.yandex.metrica.AppMetricaDeviceIDListener).
// Called members only.
package com.yandex.metrica;

public interface AppMetricaDeviceIDListener {
    void onLoaded(String deviceId);
}
