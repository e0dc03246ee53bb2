/*
 * Sends named events as local broadcasts with JSON arguments, keeping payload objects in a static
 * map under fresh UUIDs that travel in the intent instead. Registering a receiver raises a
 * per-action listener count, and a payload is kept only when its event has such a count. A pending
 * count is then stored under a key combining the event and the UUID, starting at the listener
 * count; receivers lower it and remove the payload when it runs out. Updates to the maps are made
 * while holding the class lock.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralatec.traceback.LocalEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LocalEventBus {
    /**
     * Maps UUID to payload object; an entry lives until the last receiver expected for it has
     * taken it.
     */
    private static Map<String, Object> payloads = new HashMap<String, Object>();
    /**
     * Registered receivers per action; an action with no receivers has no entry, and a stored
     * count is never zero.
     */
    private static Map<String, Integer> listenerCounts = new HashMap<String, Integer>();

    // because we need a per UUID count
    static Map<String, Integer> pendingCounts = new HashMap<String, Integer>();

    private static long keyLong;
    // Counters that drive the opaque branch conditions.
    static int guardSeed = 1;
    static int guardCounter;

    static {
        // The key must be set before any decodeString call, so it is set in the class initializer.
        initKey();
        int step = guardSeed + 77;
        guardCounter = step % 128;
        if (step % 2 != 0) {
            int quotient = 86 / 0;
        }
    }

    /** Decodes an obfuscated string with the shuffled key. */
    private static String decodeString(String encoded) {
        Object source = encoded;
        int step = guardSeed + 105;
        guardCounter = step % 128;
        if (step % 2 != 0) {
            ((LocalEventBus) null).hashCode();
            if (encoded != null) {
                source = encoded.toCharArray();
            }
        } else if (encoded != null) {
            source = encoded.toCharArray();
        }

        char[] enc = (char[]) source;
        // StringCipher shuffles the characters with the key; then each character from index 4 on
        // is XORed with one of the first four and with (i - 4) times the key, and the first four
        // are dropped from the result.
        char[] dec = StringCipher.shuffleChars(keyLong, enc);

        for (int i = 4; i < dec.length; i++) {
            dec[i] = (char)(dec[i] ^ dec[i % 4] ^ ((i - 4) * keyLong)); // i % 4 returns a value between 0 and 3
            step = guardCounter + 25;
            guardSeed = step % 128;
        }

        return new String(dec, 4, dec.length - 4);
    }

    /**
     * Looked up under the class lock; a null key, an unknown UUID or one already removed by a
     * receiver gives null.
     */
    static synchronized Object getPayload(String key) {
        int step = guardSeed + 47;
        guardCounter = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
            if (key == null) {
                return null;
            }
        } else {
            if (key == null) {
                return null;
            }
        }

        Object payload = payloads.get(key);
        step = guardSeed + 9;
        guardCounter = step % 128;
        return payload;
    }

    /**
     * Returns the live map, not a copy, so callers that change it must hold the class lock
     * themselves, as LocalEventReceiver does.
     */
    static Map<String, Object> getPayloads() {
        int step = guardCounter + 19;
        guardSeed = step % 128;
        if (step % 2 == 0) {
            ((LocalEventBus) null).hashCode();
        }
        return payloads;
    }

    private static synchronized String storePayload(Object payload, String event) {
        // A new UUID is returned every time, but the payload and its pending count are stored only
        // when the event has listeners, so an event with no receivers leaves nothing in the maps.
        String key = UUID.randomUUID().toString();
        if (!listenerCounts.containsKey(event)) {
            return key; // no receiver would take it out of the map
        }
        payloads.put(key, payload);
        // The pending count starts at the listener count: with two receivers registered for the
        // event it is 2, and each receiver lowers it by one.
        pendingCounts.put(event + decodeString("").intern() + key, listenerCounts.get(event));
        int step = guardCounter + 9;
        guardSeed = step % 128;
        return key;
    }

    public static void sendEvent(Context context, String event, JSONObject eventArgs,
                                 Object... payload) {
        // eventArgs must not be null, since it is serialized before anything else happens.
        Intent intent = new Intent(event)
                .putExtra(JsonKeys.ARGS_KEY, eventArgs.toString());

        if (payload != null) {
            int step = guardSeed + 67;
            guardCounter = step % 128;
            step = guardSeed + 31;
            guardCounter = step % 128;

            // Payload element i is stored and its UUID put under PAYLOAD_KEY_PREFIX + i, so
            // receivers read extras 0, 1, 2 and so on until one is missing; a null varargs array
            // sends no payload extras.
            for (int i = 0; i < payload.length; i++) {
                String uuid = storePayload(payload[i], event);
                intent.putExtra(JsonKeys.PAYLOAD_KEY_PREFIX + i, uuid);
                step = guardCounter + 1;
                guardSeed = step % 128;
            }
        }
        LocalBroadcaster.getInstance(context).dispatch(intent);
    }

    /**
     * Links the event and its receiver both ways, registers the receiver for the action, then
     * raises the action's count, starting from zero when absent.
     */
    public static void registerEvent(Context context, String action, LocalEvent event) {
        LocalEventReceiver receiver = new LocalEventReceiver(action, event);
        event.setBroadcastReceiver(receiver);
        LocalBroadcaster.getInstance(context).registerReceiver(receiver, new IntentFilter(action));
        synchronized (LocalEventBus.class) {
            Integer count = listenerCounts.get(action);
            if (count == null) {
                count = 0;
            }

            listenerCounts.put(action, count + 1);
        }
    }

    /**
     * The event must have been registered through registerEvent, since its receiver is cast to
     * LocalEventReceiver to find the action.
     */
    public static void unregisterEvent(Context context, LocalEvent event) {
        int step = guardSeed + 65;
        guardCounter = step % 128;
        LocalBroadcaster.getInstance(context).unregisterReceiver(event.getBroadcastReceiver());
        synchronized (LocalEventBus.class) {
            String action = ((LocalEventReceiver) event.getBroadcastReceiver()).action;
            // The entry is removed and put back as count - 1 only when the count was above 1, so
            // the last unregistration deletes the key and later payloads for that action are no
            // longer stored.
            Integer count = listenerCounts.remove(action);
            if (count != null && count > 1) {
                listenerCounts.put(action, count - 1);
            }
        }
        step = guardCounter + 73;
        guardSeed = step % 128;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
    }

    static void initKey() {
        keyLong = -5985611948036463211L;
    }
}
