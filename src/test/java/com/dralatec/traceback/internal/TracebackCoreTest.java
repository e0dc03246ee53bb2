/*
 * Exercises the traceback core's pieces one at a time under Robolectric: key-value storage with
 * per-key age, the event upload queue, reflective field search, the HTTP uploader against a local
 * backend, the settings snapshot and the local event bus. Storage answers through callbacks; the
 * helper expired relies on them firing before requestValue returns. Flag doubles as the storage
 * callback and as the queue's completion runnable, so one field shows whether a step was reached.
 * GameConfig.dralatecUrl is static and is pointed at the locally started backend.
 */
package com.dralatec.traceback.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.dralatec.backend.TracebackBackend;
import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;
import com.privera.android.horque.GameConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the SDK core that run without its hidden strings.
 */
@RunWith(RobolectricTestRunner.class)
public class TracebackCoreTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void storageKeepsValuesWithTheirAgeAndCountsEntriesByPrefix() {
        AsyncStorage storage = new AsyncStorage(context, "traceback_test", "t_");
        // A key that was never stored counts as expired.
        assertTrue(expired(storage, "config", 60000));

        storage.putWithTimestamp("config", "{\"a\":1}");
        assertEquals("{\"a\":1}", storage.getString("config"));
        assertFalse(expired(storage, "config", 60000));
        // A ttl of -1 makes any age too old, so even a value stored a moment ago counts as
        // expired.
        assertTrue(expired(storage, "config", -1));

        storage.save("event_1", "one");
        storage.save("event_2", "two");
        assertEquals(2, storage.countFor("event_"));
        storage.remove("event_1");
        assertEquals(1, storage.countFor("event_"));
        // With one event_ key left, a limit of 5 returns just that entry, keyed by its full name.
        assertEquals(Arrays.asList("event_2"), new ArrayList<>(storage.loadEntries("event_", 5).keySet()));
        storage.remove("config");
        assertTrue(expired(storage, "config", 60000));
    }

    @Test
    public void theUploadQueueStopsCaughtAtItsHiddenKey() throws Exception {
        AsyncStorage storage = new AsyncStorage(context, "traceback_queue", "");
        MessageCenter queue = new MessageCenter("events", "event_", storage);
        // stored.value turns true only if the queue runs the runnable, so it still being false
        // shows the post never completed.
        Flag stored = new Flag();

        queue.postWithRunnable(new SessionEvent(new JSONObject().put("name", "ad_shown")), stored);
        // Queue work is posted to AsyncStorage's own handler thread; idling that looper runs it
        // here, synchronously.
        shadowOf(AsyncStorage.getHandler().getLooper()).idle();

        // The limit check reads a blank string table first: SafeRunnable catches it, nothing is kept.
        assertFalse(stored.value);
        // An empty prefix counts every entry in this storage.
        assertEquals(0, storage.countFor(""));
    }

    @Test
    public void fieldsAreFoundByReflectionThroughListsAndWeakReferences() {
        Holder root = new Holder();
        Holder middle = new Holder();
        Holder leaf = new Holder();
        leaf.name = "wanted";
        middle.items.add(leaf);
        // The path to the wanted value runs root.ref to middle, then middle.items to leaf, so the
        // search has to unwrap a WeakReference and walk a List. The depth of 4 is enough to cover
        // that path.
        root.ref = new WeakReference<Object>(middle);

        ReflectiveFieldFinder finder = new ReflectiveFieldFinder();
        // The prefix list holds Holder's class name, which keeps the search inside Holder objects.
        List<String> prefixes = Arrays.asList(Holder.class.getName());
        ObjectField<String> found = finder.findField(root, new NamedValue(), new FieldLister(finder), prefixes, 4, true);
        assertEquals("wanted", found.getValue());
        // setValue writes through to leaf's own field, which the next assertion checks.
        found.setValue("changed");
        assertEquals("changed", leaf.name);
        // Given the same root, depth and prefixes, the search finds nothing once the last flag is
        // false.
        assertNull(finder.findField(root, new NamedValue(), new FieldLister(finder), prefixes, 4, false));
        // Only leaf's name is collected; the name fields of root and middle are null and do not
        // appear.
        assertEquals(Arrays.asList("changed"), finder.collectStringValues(root, prefixes, 4));

        List<Field> strings = new FieldFinder().findFields(Holder.class, FieldFinder.newFieldDefinitionBuilder()
                .setTypeToFind(String.class).addModifiersToExclude(Modifier.STATIC).build());
        // Holder declares exactly one String field, name; excluding static fields does not change
        // that here.
        assertEquals(1, strings.size());
        assertEquals("name", strings.get(0).getName());
    }

    @Test
    public void theUploaderTalksToTheBackendAtTheSetting() throws Exception {
        TracebackBackend backend = new TracebackBackend();
        // Port 0 lets the backend pick a free port, which port() then reports.
        backend.start(0);
        GameConfig.dralatecUrl = "http://127.0.0.1:" + backend.port() + "/";
        try {
            CallRecord sent = HttpRequester.postJson(new JSONObject().put("events", 2), GameConfig.dralatecUrl + "batch");
            assertEquals(200, sent.getStatus().getCode());
            // The backend answers a post with JSON whose received count is 1 for this single body.
            assertEquals(1, sent.toJsonObject().getInt("received"));
            assertEquals(Arrays.asList("{\"events\":2}"), backend.received("/batch"));

            // A GET on the same path returns the last body posted there.
            assertEquals("{\"events\":2}", HttpRequester.extractBody(HttpRequester.fetch(GameConfig.dralatecUrl + "batch")));
            assertEquals(404, HttpRequester.fetch(GameConfig.dralatecUrl + "config").getStatus().getCode());
        } finally {
            backend.stop();
        }
        // Once the backend is stopped, fetch returns null rather than throwing.
        assertNull(HttpRequester.fetch(GameConfig.dralatecUrl + "batch"));
    }

    @Test
    public void theSettingsSnapshotTakesItsNames() {
        List<String> names = Arrays.asList("a", "b");
        // setNames returns the snapshot itself, so the call can be chained into getNames.
        assertEquals(names, new SettingsSnapshot().setNames(names).getNames());
    }

    @Test
    public void aPayloadNobodyListensForIsNotKept() {
        LocalEvent event = new LocalEvent() {
            @Override
            public void onEvent(JSONObject parameters, Object... otherParams) {
            }
        };
        LocalEventBus.registerEvent(context, "ad_shown", event);
        // Unregistering the only listener leaves ad_shown with none, just like never_registered.
        LocalEventBus.unregisterEvent(context, event);
        // Sent to an action whose one listener left, and to one never listened for.
        for (String action : new String[] {"ad_shown", "never_registered"}) {
            try {
                // The dispatch stops at a blank string table.
                LocalEventBus.sendEvent(context, action, new JSONObject(), new Object());
                fail();
            } catch (RuntimeException hiddenString) {
            }
        }
        // Neither send left a payload stored.
        assertTrue(LocalEventBus.getPayloads().isEmpty());
    }

    /**
     * flag.value is read straight after requestValue, so this helper only works if the callback
     * runs before requestValue returns.
     */
    private static boolean expired(AsyncStorage storage, String key, int ttl) {
        Flag flag = new Flag();
        storage.requestValue(key, ttl, flag);
        return flag.value;
    }

    /**
     * One class serves both roles: onResult records the expired answer, and run marks that a
     * queued step completed.
     */
    static final class Flag implements AsyncStorage.BoolCallback, Runnable {
        boolean value;

        @Override
        public void onResult(boolean expired) {
            value = expired;
        }

        @Override
        public void run() {
            value = true;
        }
    }

    static final class Holder {
        String name;
        List<Object> items = new ArrayList<>();
        WeakReference<Object> ref;
    }

    /**
     * It accepts both strings, so the same checker matches the field before and after setValue.
     */
    static final class NamedValue implements ObjectFieldChecker {
        @Override
        public boolean check(ObjectField field) {
            return "wanted".equals(field.getValue()) || "changed".equals(field.getValue());
        }
    }
}
