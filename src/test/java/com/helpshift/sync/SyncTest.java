/*
 * Checks the campaign side's sync against a SupportBackend on a loopback port, asserting both what
 * stays in local storage and what reaches the backend's maps. Each test points
 * GameConfig.helpshiftDomain at a port, installs HelpshiftBridge and takes CoreContext's managers.
 * It then queues work and calls drain before any assertion, so the executor's syncs have run.
 * installWithBackendDown reserves a port where nothing listens, so early syncs fail, and the
 * backend is later started on that same port so the retained data can go through. tearDown calls
 * stop on backend, so every test must have started one by its end.
 */
package com.helpshift.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.helpshift.campaigns.models.AnalyticsEvent;
import com.privera.android.horque.GameConfig;
import com.privera.android.horque.HorqueApplication;
import com.privera.android.horque.sdk.HelpshiftBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.SupportBackend;

/**
 * The campaign side's sync against the backend stand-in: analytics events, user properties and
 * keyed items are stored, synced and removed; what fails to sync is kept for the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Read when the test instance is built, before any test rewrites the static field, so tearDown
     * can restore it for later tests in the same JVM.
     */
    private final String configuredDomain = GameConfig.helpshiftDomain;
    private SupportBackend backend;
    /**
     * Set by installWithBackendDown and reused when the backend is started later, so the backend
     * appears where the installed client already points.
     */
    private int port;

    @After
    public void tearDown() {
        backend.stop();
        GameConfig.helpshiftDomain = configuredDomain;
    }

    @Test
    public void eventsAreKeptUntilTheBackendTakesThem() throws Exception {
        CoreContext core = installWithBackendDown();
        core.analytics.recordEvent(AnalyticsEvent.Type.DISMISSED, "c1", Boolean.FALSE);
        drain(core);
        // Nothing listens on the port, so the sync fails and the one recorded event must still be
        // stored under kAnalyticsEvents.
        assertEquals(1, ((List<?>) core.analytics.storage.get("kAnalyticsEvents")).size());

        // Starting on the reserved port makes the already configured domain reachable without
        // installing again.
        backend = SupportBackend.start(port);
        core.analytics.recordEvent(AnalyticsEvent.Type.DISMISSED, "c2", Boolean.TRUE);
        drain(core);
        // Recording c2 triggers a sync that takes the retained c1 along, so the stored list is
        // gone (null, not an empty list) and the backend holds both events.
        assertNull(core.analytics.storage.get("kAnalyticsEvents"));
        assertEquals(2, backend.events.size());
        String uid = core.userManager.getActiveUser().identifier;
        // Both events, the retained one included, must carry the active user's identifier as uid.
        for (Map.Entry<String, JSONObject> event : backend.events.entrySet()) {
            assertEquals("DISMISSED", event.getValue().getString("type"));
            assertEquals(uid, event.getValue().getString("uid"));
        }
    }

    @Test
    public void userPropertiesWithinTheLimitAreSyncedOrKept() throws Exception {
        CoreContext core = installWithBackendDown();
        DataManager data = core.dataManager;
        data.addProperties(Collections.singletonMap("level", 12));
        drain(core);
        assertEquals(12, data.getStorage().get("level"));
        // The failed sync leaves level as a plain stored value with no key marked as syncing, so a
        // later sync can pick it up again.
        assertTrue(data.getStorage().getSyncingKeys().isEmpty());

        backend = SupportBackend.start(port);
        // A value of 102400 characters; the assertions below show it is neither kept locally nor
        // sent, and adding it sends nothing else either, so level 12 is still waiting.
        char[] big = new char[102400];
        Arrays.fill(big, 'x');
        data.addProperties(Collections.singletonMap("notes", new String(big)));
        drain(core);
        assertNull(data.getStorage().get("notes"));
        assertTrue(backend.properties.isEmpty());

        Map<String, Object> properties = new HashMap<>();
        properties.put("name", "Ann");
        properties.put("level", 13);
        data.addProperties(properties);
        drain(core);
        // This add syncs everything held: name plus level, where 13 has replaced the retained 12,
        // so storage ends empty and the backend gets exactly two keys.
        assertTrue(data.getStorage().getAll().isEmpty());
        JSONObject synced = backend.properties.get(core.userManager.getActiveUser().identifier);
        assertEquals(2, synced.length());
        assertEquals(13, synced.getInt("level"));
        assertEquals("Ann", synced.getString("name"));
    }

    @Test
    public void keyedItemsAreSyncedUnderTheirKey() throws Exception {
        // Port 0 lets the OS choose; the backend is up before install, so every sync in this test
        // can succeed.
        backend = SupportBackend.start(0);
        CoreContext core = install(backend.port());
        core.keyedItemManager.addItem("read", "m1");
        core.keyedItemManager.addItem("read", "m2");
        core.keyedItemManager.addItem("rated", "5");
        drain(core);
        JSONObject items = backend.items.get(core.userManager.getActiveUser().identifier);
        // Items added under one key are sent as one JSON array in the order added: read gets m1
        // then m2.
        assertEquals("[\"m1\",\"m2\"]", items.getJSONArray("read").toString());
        assertEquals("[\"5\"]", items.getJSONArray("rated").toString());
        assertTrue(core.keyedItemManager.storage.getAll().isEmpty());
        // Nothing is left stored or marked as syncing once the backend has taken the items.
        assertTrue(core.keyedItemManager.storage.getSyncingKeys().isEmpty());
    }

    private CoreContext installWithBackendDown() throws Exception {
        // Binding port 0 on loopback gets a free port from the OS; closing the socket right away
        // leaves that port with no listener for the first syncs.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        port = free.getLocalPort();
        free.close();
        return install(port);
    }

    private static CoreContext install(int port) {
        // Set before install so the client that install sets up targets this port.
        GameConfig.helpshiftDomain = "localhost:" + port;
        HelpshiftBridge.install((HorqueApplication) RuntimeEnvironment.getApplication());
        return CoreContext.getInstance();
    }

    // Waits until the sync side's thread has nothing left to do
    public static void drain(CoreContext core) throws Exception {
        // The cast requires core.executor to be a ThreadPoolExecutor, since its queue is
        // inspected.
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) core.executor;
        // Submits a probe task and blocks on its result. On an executor that runs tasks in order,
        // the probe runs after the work queued before it and reports whether more work was queued
        // meanwhile, for example a follow-up sync. The loop ends only when a probe finds the queue
        // empty.
        while (!executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return executor.getQueue().isEmpty();
            }
        }).get()) {
            // Gives other threads a chance to queue or finish work before the next probe.
            Thread.yield();
        }
    }
}
