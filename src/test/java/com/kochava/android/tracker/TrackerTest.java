/*
 * Tests Tracker's queue of unsent events, the mapping of data-point names and the location
 * lookup's timeout. Events a tracker cannot post are kept in SharedPreferences under PREF_QUEUE. A
 * later Tracker for the same app sends them to a KochavaServer. The tracker posts on its own
 * thread, so the test polls instead of asserting at once.
 */
package com.kochava.android.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.kochava.server.KochavaServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    @Test
    public void unsentEventsWaitForTheNextTry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(Constants.PREFS, Context.MODE_PRIVATE);
        // Binding and then closing leaves a port with no listener, so every post of the first
        // tracker fails.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        Tracker offline = new Tracker(app, config(closed.getLocalPort()));
        offline.pause();
        // Polls for up to 200 × 50 ms = 10 s until the initial event and the pause event are both
        // queued.
        for (int i = 0; i < 200 && offline.queue().length() < 2; i++) {
            Thread.sleep(50);
        }
        // The queue is written to preferences, not only kept in memory, so a new Tracker can find
        // both entries.
        assertEquals(2, ((JSONArray) Utils.getPreference(prefs, Constants.PREF_QUEUE)).length());

        KochavaServer server = KochavaServer.start(0);
        try {
            // A second Tracker on the same preferences sends the stored queue; awaitEvents waits
            // for both.
            new Tracker(app, config(server.port()));
            List<JSONObject> events = server.awaitEvents(2);
            // the tracker drops what was taken once its round of posts ends, on its own thread
            for (int i = 0; i < 100 && offline.queue().length() > 0; i++) {
                Thread.sleep(50);
            }
            // A further 200 ms lets any extra post arrive, so the count of exactly two also rules
            // out events sent twice.
            Thread.sleep(200);
            assertEquals(2, server.events().size());
            assertEquals("initial", events.get(0).getString("action"));
            assertEquals("pause", events.get(1).getJSONObject("data").getString("state"));
            assertEquals(0, offline.queue().length());
        } finally {
            server.stop();
        }
    }

    @Test
    public void dataPointNamesHitTheirPoints() throws Exception {
        // With the flag false only "state" maps, to STATE. With true, "disp" also maps, to DISP_H
        // and DISP_W. The unknown name and the non-string 42 give nothing either way.
        JSONArray names = new JSONArray("[\"disp\", \"state\", \"nothing\", 42]");
        assertEquals(Arrays.asList(Constants.DataPoint.STATE), Arrays.asList(Utils.toDataPoints(names, false)));
        assertEquals(Arrays.asList(Constants.DataPoint.DISP_H, Constants.DataPoint.DISP_W, Constants.DataPoint.STATE),
                Arrays.asList(Utils.toDataPoints(names, true)));
    }

    @Test
    public void locationRequestTimesOutWithoutAFix() throws Exception {
        Bundle settings = new Bundle();
        settings.putInt(DataPoints.LOCATION_ACCURACY, 50);
        // A timeout of 1, which the elapsed-time check below treats as one second; without a fix
        // the lookup returns null.
        settings.putInt(DataPoints.LOCATION_TIMEOUT, 1);
        long start = System.currentTimeMillis();
        assertNull(new DataPoints(RuntimeEnvironment.getApplication()).getDataPointValue(Constants.DataPoint.LOCATION, settings));
        long waited = System.currentTimeMillis() - start;
        // woken by the request's timeout, not by the wait's own limit a second later
        assertTrue(waited + " ms", waited >= 1000 && waited < 1800);
    }

    /**
     * The smallest config a Tracker gets here: an app id and a host on localhost at the given
     * port.
     */
    private static HashMap<String, Object> config(int port) {
        HashMap<String, Object> config = new HashMap<>();
        config.put(Tracker.ConfigKey.APP_ID, "test-app");
        config.put(Tracker.ConfigKey.HOST, "localhost:" + port);
        return config;
    }
}
