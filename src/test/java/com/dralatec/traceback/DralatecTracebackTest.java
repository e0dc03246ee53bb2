/*
 * Robolectric tests that drive HorqueActivity through NativeBindings.HandleNativeCommand and check
 * the DralatecTraceback singleton and its log. The @After hook resets the static
 * ShadowNativeBindings.devServer flag, so a test that switches it on does not change the next
 * test.
 */
package com.dralatec.traceback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.privera.android.horque.HorqueActivity;
import com.privera.android.horque.NativeBindings;
import com.privera.android.horque.ShadowNativeBindings;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * DRALATEC_INIT and DRALATEC_SET_USER_CONSENT, as the game sends them to HorqueActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DralatecTracebackTest {
    @After
    public void prodServer() {
        ShadowNativeBindings.devServer = false;
    }

    @Test
    public void initStartsOncePerUserWithTheServersUrlAndStopsCaughtAtTheHiddenStrings() {
        HorqueActivity activity = Robolectric.buildActivity(HorqueActivity.class).setup().get();

        assertTrue(NativeBindings.HandleNativeCommand("DRALATEC_INIT", "player-1"));
        // Repeating the same user logs no second start. This is why starts holds two entries
        // although init is sent three times: player-1 twice, then player-2 once after devServer is
        // set.
        NativeBindings.HandleNativeCommand("DRALATEC_INIT", "player-1");
        ShadowNativeBindings.devServer = true;
        NativeBindings.HandleNativeCommand("DRALATEC_INIT", "player-2");

        List<String> starts = new ArrayList<>();
        ShadowLog.LogItem failure = null;
        // Collects the start lines in order and the last "did not start" entry. A non-null
        // throwable on that entry shows the exception was logged rather than thrown out of the
        // command.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Traceback/" + DralatecTraceback.TAG)) {
            if (item.msg.startsWith("Starting with ")) {
                starts.add(item.msg);
            } else if (item.msg.equals("Traceback did not start")) {
                failure = item;
            }
        }
        assertEquals("Starting with http://localhost:8471/", starts.get(0));
        // The second start, made after devServer was set to true, uses a different server URL from
        // the first.
        assertEquals("Starting with http://localhost:8472/", starts.get(1));
        assertEquals(2, starts.size());
        // The session stops at the SDK's first blank string table; its SafeRunnable caught it.
        assertNotNull(failure.throwable);
        assertNull(DralatecTraceback.getInstance().session);
        // The app goes on.
        assertFalse(activity.isFinishing());
        // The command still returns true, which shows other commands are handled after the failed
        // start.
        assertTrue(NativeBindings.HandleNativeCommand("COMMERCE_CHECK_AVAILABLE"));
    }

    @Test
    public void consentReachesTheSdk() {
        Robolectric.buildActivity(HorqueActivity.class).setup();

        NativeBindings.HandleNativeCommand("DRALATEC_SET_USER_CONSENT", false);
        assertFalse(DralatecTraceback.getInstance().userConsent);
        // a withdrawal outlasts an init for another user
        NativeBindings.HandleNativeCommand("DRALATEC_INIT", "player-3");
        assertFalse(DralatecTraceback.getInstance().userConsent);
        // Setting consent to true switches the flag back, so it follows the last consent command.
        NativeBindings.HandleNativeCommand("DRALATEC_SET_USER_CONSENT", true);
        assertTrue(DralatecTraceback.getInstance().userConsent);
    }
}
