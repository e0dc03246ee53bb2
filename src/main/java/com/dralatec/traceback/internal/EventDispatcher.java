/*
 * Sends error and diagnostic events through an AdRequester after registered
 * ConnectorEventExpanders have added their data. postEventWithData skips a repeat of an already
 * seen details string unless it is forced or the settings allow sending, then samples: with
 * consent or no settings every event goes out, otherwise only the settings' sample ratio percent.
 * dispatchEvent expands an event, moves two header fields into a separate object and sends both.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.ConnectorEventExpander;
import com.dralatec.traceback.LogUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher {
    public EventDispatcher(AdRequester adRequester, SettingsStore jsonGroup) {
        this.transport = adRequester;
        this.jsonGroup = jsonGroup;
    }

    public final void addExpander(ConnectorEventExpander connectorEventExpander) {
        mark = (tick + 39) % 128;
        expandersSet.add(connectorEventExpander);
        mark = (tick + 85) % 128;
    }

    // Lets every registered expander merge extra data into the event.
    private void expandData(String str, JSONObject jsonObject) {
        // Iterates over a copy, so expanders added during the loop do not disturb the iteration.
        Iterator iterator = new HashSet<>(this.expandersSet).iterator();
        mark = (tick + 13) % 128;
        while (iterator.hasNext()) {
            tick = (mark + 15) % 128;
            JSONObject dataToExpand = ((ConnectorEventExpander) iterator.next()).getDataToExpand(str, jsonObject);
            // An expander can return null to add nothing.
            if (dataToExpand != null) {
                mark = (tick + 13) % 128;
                JsonUtils.merge(jsonObject, dataToExpand);
            }
        }
    }

    final void dispatchEvent(String str, JSONObject jsonObject) {
        expandData(str, jsonObject);
        // Header fields are moved out of the event into a separate object.
        JSONObject jSONObject = new JSONObject();
        try {
            // remove takes the field out of the event and returns it; with org.json, putting a
            // null value leaves the header without that key.
            jSONObject.put(JsonKeys.HEADER_FIELD_FIRST, jsonObject.remove(JsonKeys.HEADER_FIELD_FIRST));
            tick = (mark + 41) % 128;
            jSONObject.put(JsonKeys.HEADER_FIELD_SECOND, jsonObject.remove(JsonKeys.HEADER_FIELD_SECOND));
        } catch (JSONException ignored) {
        }
        this.transport.sendEventWithHeaders(str, jsonObject, jSONObject);
    }

    public final void postEvent(String tag, String message, String details, String stack) {
        tick = (mark + 61) % 128;
        postEventWithData(tag, message, details, stack, null, false);
    }

    public final void postEventWithData(String tag, String message, String details, String stack, JSONObject data, boolean force) {
        synchronized (this.sentEventsSet) {
            // A duplicate is skipped only if its details were seen, it is not forced, and sending
            // is not allowed.
            if (this.sentEventsSet.contains(details) && !force && !this.jsonGroup.isSendingAllowed()) {
                return;
            }
            // Details are recorded before sampling, so an event dropped by sampling still counts
            // as seen.
            this.sentEventsSet.add(details);
        }
        // Example: with a sample ratio of 25 and no consent, only draws in [0, 25) send, about one
        // event in four.
        double random = Math.random() * 100.0d;
        if (random < ((this.jsonGroup == null || this.jsonGroup.hasUserConsent()) ? 100.0d : this.jsonGroup.getSampleRatio())) {
            JSONObject event = AdRequester.buildEvent(tag, message, details, stack, data);
            String intern = decodeString(8, 3, 279, true, "").intern();
            // Expanders see the same event name that is then passed to sendEvent.
            expandData(intern, event);
            this.transport.sendEvent(intern, event);
        } else {
            // An event dropped by sampling only produces a debug log.
            LogUtils.LogDebug(decodeString(18, 4, 259, false, "").intern(), decodeString(49, 44, 265, false, "").intern());
        }
    }

    // Decodes an embedded string constant: shift, rotate, optionally reverse.
    private static String decodeString(int i, int i2, int i3, boolean z, String str) {
        char[] toCharArray = (str != null ? 63 : '\u0012') != '?' ? null : str.toCharArray();
        char[] cArr = new char[i];
        for (int i4 = 0; i4 < i; i4++) {
            mark = (tick + 15) % 128;
            // Each char is shifted by i3 and then by minus cipherKey, wrapping within 16 bits.
            cArr[i4] = (char) (toCharArray[i4] + i3);
            cArr[i4] = (char) (cArr[i4] - cipherKey);
        }
        if (i2 > 0) {
            tick = (mark + 75) % 128;
            char[] obj = new char[i];
            System.arraycopy(cArr, 0, obj, 0, i);
            // Rotates left by i2: with i = 5 and i2 = 2, "abcde" becomes "cdeab".
            System.arraycopy(obj, 0, cArr, i - i2, i2);
            System.arraycopy(obj, i2, cArr, 0, i - i2);
        }
        if (z) {
            char[] obj2 = new char[i];
            // Reverses the chars when z is true.
            for (i2 = 0; i2 < i; i2++) {
                obj2[i2] = cArr[(i - i2) - 1];
            }
            cArr = obj2;
        }
        return new String(cArr);
    }

    private static int cipherKey = 170;

    private static int mark = 1;

    private static int tick = 0;

    private SettingsStore jsonGroup;

    private Set<ConnectorEventExpander> expandersSet = new HashSet();

    /**
     * Details strings of posted events; entries are only ever added here.
     */
    private Set<String> sentEventsSet = new HashSet();

    private AdRequester transport;
}
