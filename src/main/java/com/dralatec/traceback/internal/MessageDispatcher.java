/*
 * Builds event payloads and queues report work on a background thread of its own. The constructor
 * starts a HandlerThread, so the tasks from postMessage and postArray run one at a time, in
 * posting order, on that thread's looper. buildPayload adds a wall-clock and elapsed-realtime
 * pair, the tag, the type and the counter to the parent's payload, and can add a session object
 * from the current StateSnapshot. count and index are package-visible, and the static helpers
 * change them without locking.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.dralatec.traceback.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MessageDispatcher extends DeviceInfoProvider {
    public interface Callback {
        void onResult(JSONObject arg1);
    }

    private Handler handler;
    private int type;
    /**
     * Starts at 0, and buildPayload writes 1 in its place while it is still 0.
     */
    int count;
    private String tag;
    /**
     * Starts at 1. nextSequence reads it and advanceSequence increments it.
     */
    int index;
    private static char[] keyChars = {};
    private static long keySeed2 = -3328497923698312607L;

    MessageDispatcher(Context context, ConnectorState counter, int type, String tag) {
        super(context, counter);
        this.type = type;
        this.count = 0;
        this.index = 1;
        this.tag = tag;
        // The thread must be started before its looper is requested.
        HandlerThread thread = new HandlerThread(MessageDispatcher.decodeString2(0, '\0', 23).intern());
        thread.start();
        this.handler = new Handler(thread.getLooper());
    }

    // Decodes an obfuscated string from the key table.
    private static String decodeString2(int offset, char xor, int length) {
        char[] chars = new char[length];
        for (int position = 0; position < length; position++) {
            // Each char is the table entry xored with position times keySeed2 and with xor, then
            // cut to 16 bits.
            chars[position] = (char)(MessageDispatcher.keyChars[position + offset] ^ position * MessageDispatcher.keySeed2 ^ xor);
        }

        return new String(chars);
    }

    // A new session begins: its events are counted from the session's number.
    static void markSessionStart(MessageDispatcher dispatcher) {
        dispatcher.count++;
    }

    static int nextSequence(MessageDispatcher dispatcher) {
        return dispatcher.index;
    }

    static void advanceSequence(MessageDispatcher dispatcher) {
        dispatcher.index++;
    }

    /**
     * The lock only covers the post, and the task itself runs later on the handler thread.
     */
    public final synchronized void postMessage(String name, JSONObject payload, JSONObject values, boolean flag, Callback callback) {
        this.handler.post(new ReportSubmitTask(this, name, payload, values, flag, callback));
    }

    public final void postArray(JSONArray jsonArray, boolean flag, Callback callback) {
        handler.post(new JsonPutRunnable(this, flag, jsonArray, callback));
    }

    private synchronized void attachSession(JSONObject jsonObject) {
        StateSnapshot snapshot = StateSnapshot.current();
        JSONObject session = JsonUtils.createSessionObject(snapshot.getName(), snapshot.getId(), snapshot.getStartTime(), snapshot.getDuration());
        try {
            // If the put fails, the error is logged and the payload goes on without the session.
            jsonObject.put(MessageDispatcher.decodeString2(98, '\0', 9).intern(), session);
        } catch(JSONException e) {
            LogUtils.LogError(MessageDispatcher.decodeString2(44, '\uFDD2', 30).intern(), MessageDispatcher.decodeString2(107, '\u50B5', 30).intern(), e);
        }
    }

    @Override
    public final JSONObject buildPayload(JSONObject jsonObject, boolean flag, boolean flag1, boolean flag2) throws JSONException {
        long calendar;
        long clock;
        // Both clocks are read under the same lock, so the pair describes one moment.
        synchronized(this) {
            calendar = DeviceInfo.getCalendarTimeMillis();
            clock = DeviceInfo.getElapsedRealtime();
        }

        JSONObject rest = super.buildPayload(jsonObject, flag, flag1, flag2);
        try {
            // Example: calendar 10000, clock 500 and an event time of 9000 give eventClock 500 -
            // 1000 = -500. The send-time pair goes under two extra keys, and the event pair fills
            // the main keys.
            long eventTime = rest.optLong(JsonKeys.EVENT_TIME);
            // The raw event time is removed, so it only appears as the shifted pair.
            rest.remove(JsonKeys.EVENT_TIME);
            // An absent or zero event time keeps the current pair as the main timestamps.
            if (eventTime != 0) {
                long eventClock = clock - (calendar - eventTime);
                rest.put(decodeString2(23, '\u155D', 3).intern(), calendar);
                rest.put(decodeString2(26, '\u33E8', 3).intern(), clock);
                calendar = eventTime;
                clock = eventClock;
            }

            rest.put(decodeString2(29, '\0', 3).intern(), calendar);
            rest.put(decodeString2(32, '\0', 2).intern(), clock);
            rest.put(decodeString2(34, '\0', 4).intern(), this.tag);
            rest.put(decodeString2(38, '\u21FF', 3).intern(), this.type);
            rest.put(decodeString2(41, '\u9B10', 3).intern(), this.count == 0 ? 1 : this.count);
            if(flag1) {
                this.attachSession(rest);
            }
        } catch(JSONException e) {
            LogUtils.LogError(decodeString2(44, '\uFDD2', 30).intern(), decodeString2(74, '\u049B', 24).intern(), e);
        }

        return rest;
    }
}
