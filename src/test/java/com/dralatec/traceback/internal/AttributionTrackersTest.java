/*
 * Runs the attribution trackers and the install-referrer handler under Robolectric and checks what
 * each one hands to an AdRecord that logs every call as one string. The main looper is driven by
 * hand, so any work a tracker posts, and its retries, only runs when a test idles or advances that
 * looper. untilNextTask measures how far away the next posted task is, which lets the retry test
 * step the clock exactly from one attempt to the next.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.appsflyer.AppsFlyerLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The attribution trackers and the install referrer, as far as they run without the SDK's hidden
 * strings.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTrackersTest {

    /**
     * Each onRecord call becomes "event params id", using Map.toString for params, so tests can
     * compare whole calls as plain strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowLooper main = shadowOf(Looper.getMainLooper());
    private final List<String> records = new ArrayList<>();
    private final AdRecord record = new AdRecord() {
        @Override
        public void onRecord(String event, Map<String, String> params, String id) {
            records.add(event + " " + params + " " + id);
        }
    };

    @Test
    public void installReferrerBroadcastIsKeptAndHandedOnWhenTheTrackersStart() {
        // The broadcast goes to this package only, and main.idle delivers it before any
        // ReferrerHandler exists, so the referrer has to be kept somewhere until initialize reads
        // it back.
        context.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName()).putExtra("referrer", "utm_source=ads"));
        main.idle();

        new ReferrerHandler().initialize(context, record);
        // The id is null here; a one-entry map prints as {referrer=utm_source=ads}.
        assertEquals(Collections.singletonList("install_referrer {referrer=utm_source=ads} null"), records);
    }

    @Test
    public void trackersAskTheirSdksAndHandOnWhatTheyHave() {
        // The trackers' owner stops at once: its constructor decodes a blank table.
        try {
            AdapterFactory.createAdapter(context, null);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
        }

        // AppsFlyer has an id: handed on once.
        AppsFlyerAttributionFetcher appsFlyer = new AppsFlyerAttributionFetcher();
        appsFlyer.initialize(context, record);
        // The second initialize must not record again, because the assertion below expects exactly
        // one entry.
        appsFlyer.initialize(context, record);
        // Adjust (not started here) has no attribution yet: it is asked again every 5 seconds.
        new AdjustAttributionFetcher().initialize(context, record);
        // Kochava retrieved none; AppMetrica's map isn't found (the search's key is hidden).
        new KochavaAttributionFetcher().initialize(context, record);
        new MetricaDeviceReporter().initialize(context, record);
        main.idle();

        // The same SDK uid appears twice in the expected record: once as the appsflyer_id
        // parameter and once as the id argument.
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        assertEquals(Collections.singletonList("appsflyer {appsflyer_id=" + uid + "} " + uid), records);
        // After idling, one task is still pending exactly 5000 ms ahead; this is the later retry,
        // not anything that has already run.
        assertEquals(5000, untilNextTask());
    }

    @Test
    public void aFailingSdkIsAskedEvery5SecondsAtMost20Times() {
        SingularAttributionFetcher singular = new SingularAttributionFetcher();
        singular.initialize(context, record);
        main.idle();
        long start = SystemClock.uptimeMillis();
        // Each pass advances the clock to the next posted task, so every retry runs at its own
        // time. The loop ends when the looper is idle and untilNextTask returns 0, meaning nothing
        // is left to schedule.
        while (!main.isIdle() || untilNextTask() > 0) {
            main.idleFor(Duration.ofMillis(untilNextTask()));
        }

        assertEquals(20, SingularAttributionFetcher.getAttempts(singular));
        // The first of the 20 attempts runs during main.idle, before start is read, so only 19
        // gaps of 5000 ms pass: 95000 ms.
        assertEquals(19 * 5000, SystemClock.uptimeMillis() - start);
        assertTrue(records.isEmpty());
    }

    /**
     * getNextScheduledTaskTime is 0 when nothing is queued; otherwise it is an absolute uptime.
     * For example, a task at 12000 with uptime 7000 gives 5000.
     */
    private long untilNextTask() {
        long next = main.getNextScheduledTaskTime().toMillis();
        return next == 0 ? 0 : next - SystemClock.uptimeMillis();
    }

    @Test
    public void anUnchangedAttributionIsNotSentAgain() {
        Map<String, String> attribution = Collections.singletonMap("network", "organic");
        // The hash is built the same way for both arguments, as the hex form of Map.hashCode. The
        // stored and new values therefore always match.
        String hash = Integer.toHexString(attribution.hashCode());

        // The stored hash is the same: nothing is stored or sent (the tracker isn't even touched).
        new PendingRequestCallback(null, hash, "adjust", attribution, "id").onResult(hash);
    }
}
