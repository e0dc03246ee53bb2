/*
 * Receives local broadcasts for one action on behalf of a LocalEvent. It parses the JSON
 * arguments, collects payload objects from LocalEventBus through the UUID extras, then lowers or
 * clears each payload's pending count under the bus's class lock. Finally it calls the event's
 * onEvent, and reports and logs anything that call throws instead of letting it out of onReceive.
 */
package com.dralatec.traceback.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatec.traceback.LocalEvent;
import com.dralatec.traceback.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class LocalEventReceiver extends BroadcastReceiver {
    final String action;
    private LocalEvent event;

    LocalEventReceiver(String action, LocalEvent event) {
        this.action = action;
        this.event = event;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The separator is a single decoded character used both to build pending-count keys and to
        // cut a prefix off the action when reporting.
        String separator = decodeString(84, '\uc8fc', 1).intern();
        final String tag = decodeString(0, '\u33be', 32).intern();
        LogUtils.LogDebug(tag, decodeString(32, '\ud0e1', 15).intern()
                + intent.getAction() + decodeString(47, '\ue250', 13).intern() + intent.getExtras());

        JSONObject args = new JSONObject();
        List<String> uuids = new ArrayList<String>();
        List<Object> payloads = new ArrayList<Object>();
        try {
            // A missing args extra leaves args empty; malformed JSON jumps to the catch before any
            // payload is collected, so onEvent still runs with empty arguments and no payloads.
            String argsStr = intent.getStringExtra(JsonKeys.ARGS_KEY);
            if (argsStr != null) {
                args = new JSONObject(argsStr);
            }
            int index = 0;
            // UUIDs are read from consecutive extras starting at 0 and reading stops at the first
            // gap, so extras 0, 1 and 3 with 2 missing yield two payloads.
            while (true) {
                String uuid = intent.getStringExtra(JsonKeys.PAYLOAD_KEY_PREFIX + index);
                if (uuid == null) {
                    break;
                }
                uuids.add(uuid);

                // A UUID whose payload was never stored or is already gone gives null, which is
                // still added so positions match the sender's indexes.
                Object payload = LocalEventBus.getPayload(uuid);
                payloads.add(payload);

                LogUtils.LogDebug(tag, decodeString(60, '\0', 13).intern() + payload + decodeString(73, '\0', 11).intern() + uuid);
                index++;
            }

            // A missing count or a count of 1 means this is the last expected receiver, so the
            // payload and its count are removed; otherwise the count is lowered, for example from
            // 3 to 2.
            synchronized (LocalEventBus.class) {
                Map<String, Object> payloads2 = LocalEventBus.getPayloads();
                for (String uuid : uuids) {
                    Integer cnt = LocalEventBus.pendingCounts.get(intent.getAction() + separator + uuid);

                    if (cnt == null || cnt == 1) {
                        payloads2.remove(uuid);
                        LocalEventBus.pendingCounts.remove(action + separator + uuid);
                    } else {
                        LocalEventBus.pendingCounts.put(action + separator + uuid, cnt - 1);
                    }
                }
            }

        } catch (JSONException e) {
            LogUtils.LogError(tag, decodeString(85, '\0', 39).intern() + action);
            LogUtils.LogError(tag, decodeString(124, '\u1848', 8).intern() + e.getLocalizedMessage());
        }

        try {
            // onEvent gets the payloads in extra order; any Throwable it throws is caught here.
            event.onEvent(args, payloads.toArray());
        } catch (Throwable e) {
            try {
                String evtAction = action;
                // Only the text after the first separator is reported as the event name; the + 1
                // skips the one-character separator.
                if (evtAction.contains(separator)) {
                    evtAction = evtAction.substring(evtAction.indexOf(separator) + 1);
                }
                ErrorReporter.logErrorWithMessage(tag, decodeString(132, '\ufaec', 21).intern() + action,
                        decodeString(153, '\u61e5', 6).intern() + evtAction + decodeString(159, '\0', 1).intern(), e);
                LogUtils.LogError(tag, decodeString(132, '\ufaec', 21).intern() + evtAction);
                LogUtils.LogError(tag, decodeString(160, '\0', 8).intern(), e);
            } catch (Exception e2) {}
        }
    }

    /** Decodes an obfuscated string from the key table using an inline cipher. */
    private static String decodeString(int startIndex, char flag, int length) {
        int step = guardSeed + 85;
        guardCounter = step % 128;
        // Builds length characters from keyChars starting at startIndex, XORing each with n times
        // keyMask, cut to a char, and with flag.
        char[] chars = new char[length];
        for (int n = 0; n < length; n++) {
            step = guardSeed + 93;
            guardCounter = step % 128;
            chars[n] = (char) (keyChars[startIndex + n] ^ n * keyMask ^ flag);
        }
        return new String(chars);
    }

    private static char[] keyChars = {

    };
    private static long keyMask = -3529018500046806773L;
    // Counters that drive the opaque branch conditions.
    private static int guardSeed = 1;
    private static int guardCounter;
}
