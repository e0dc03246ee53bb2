/*
 * Callback pair that reports an ad's unit id and type when the ad appears and again when it goes
 * away.
 */
package com.dralatec.traceback;

/**
 * Told when a tracked ad is shown and closed.
 */
public interface AdListener {

    void adDisplayed(String adUnitId, Advertising.AdType adType);

    void adClosed(String adUnitId, Advertising.AdType adType);
}
