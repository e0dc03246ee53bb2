/*
 * Holds per-source snapshot state: string-keyed maps of lifecycle trackers, queued events and
 * pending tasks, plus a source name. The public methods do no work themselves. Each wraps its
 * arguments in a task object and posts it with BackgroundExecutor.runOnMainThread, and those tasks
 * reach the state through the static accessors. buildKey joins fields of a JSON object into a key,
 * using field names and an inserted constant produced by decodeString.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.IActivityAdListener;
import com.dralatec.traceback.IViewAdListener;
import com.dralatec.traceback.IWindowViewAdListener;
import com.dralatec.traceback.ViewFilter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class SnapshotManager {

    Map<String, ActivityLifecycleTracker> lifecycleTrackers = new HashMap<String, ActivityLifecycleTracker>();
    Map<String, QueuedEvent> itemListeners = new HashMap<String, QueuedEvent>();
    Map<String, PendingTask> pendingTasks = new HashMap<String, PendingTask>();
    String sourceName;

    static String getSourceName(SnapshotManager manager) {
        return manager.sourceName;
    }

    static Map<String, QueuedEvent> getItemListeners(SnapshotManager manager) {
        return manager.itemListeners;
    }

    static Map<String, PendingTask> getPendingTasks(SnapshotManager manager) {
        return manager.pendingTasks;
    }

    static Map<String, ActivityLifecycleTracker> getLifecycleTrackers(SnapshotManager manager) {
        return manager.lifecycleTrackers;
    }

    /**
     * Returns the value it stored, so a caller can assign it and use it in one expression.
     */
    static String setSourceName(SnapshotManager manager, String sourceName) {
        manager.sourceName = sourceName;
        return sourceName;
    }

    public final void flushTasks() {
        BackgroundExecutor.runOnMainThread(new PendingTaskFlusher(this));
    }

    public final void flushAll() {
        BackgroundExecutor.runOnMainThread(new FlushAllTask(this));
    }

    public final void refresh(Snapshot tree) {
        BackgroundExecutor.runOnMainThread(new RefreshTask(this, tree));
    }

    public final void registerAdListener(JSONObject snapshot, IActivityAdListener adListener, ActivityLifecycleAdapter viewFilter) {
        BackgroundExecutor.runOnMainThread(new AdRegistrationTask(this, snapshot, adListener, viewFilter));
    }

    public final void flushPending() {
        BackgroundExecutor.runOnMainThread(new PendingFlushTask(this));
    }

    public final void registerWindowView(JSONObject topComponent, IWindowViewAdListener windowAdListener) {
        BackgroundExecutor.runOnMainThread(new WindowViewRegistrationTask(this, topComponent, windowAdListener));
    }

    public final void registerViewAd(JSONObject snapshot, IViewAdListener viewAdListener, ViewFilter viewFilter) {
        BackgroundExecutor.runOnMainThread(new ViewAdRunnable(this, snapshot, viewFilter, viewAdListener));
    }

    /**
     * Behaves like the three-argument overload, with a null ViewFilter passed to the task.
     */
    public final void registerViewAd(JSONObject snapshot, IViewAdListener listener) {
        BackgroundExecutor.runOnMainThread(new ViewAdRunnable(this, snapshot, null, listener));
    }

    // Joins several fields of the given object into a single lookup key.
    static String buildKey(JSONObject object) {
        // The key is four optString values, with a decoded constant inserted after the first.
        // optString gives an empty string for an absent field, so a missing field shortens the key
        // rather than throwing.
        return object.optString(decodeString(7, true, 14, 204,
                "").intern())
                + decodeString(1, true, 1, 144, "").intern() + object.optString(decodeString(2, false, 14, 199,
                "").intern())
                + object.optString(decodeString(1, false, 13, 200,
                "").intern())
                + object.optString(decodeString(3, true, 15, 197,
                "").intern());
    }

    /**
     * Subtracted from every character after window has been added.
     */
    private static int decodeOffset = 98;
    static int counterA = 0;
    static int counterB = 1;

    // Decodes an obfuscated string: shifts each char, then optionally rotates and reverses the result.
    static String decodeString(int startPos, boolean reverse, int length, int window, String encoded) {
        counterA = (counterB + 33) % 128;
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] temp = new char[length];
        // Only the first length characters of encoded are read. Each output char is encoded[i] +
        // window - decodeOffset, truncated to 16 bits; for example, window 204 with decodeOffset
        // 98 shifts each char up by 106.
        for (int i = 0; i < length; i++) {
            temp[i] = (char) (chars[i] + window);
            temp[i] -= decodeOffset;
        }
        // When startPos > 0, the array is rotated left by startPos. With length 5 and startPos 2,
        // elements 2 to 4 move to indices 0 to 2 and elements 0 to 1 move to indices 3 to 4.
        // startPos must not exceed length, or the copies go out of bounds.
        if ((startPos > 0 ? 0 : 1) == 0) {
            counterB = (counterA + 43) % 128;
            char[] temp2 = new char[length];
            System.arraycopy(temp, 0, temp2, 0, length);
            // pos is the count of chars after the rotation point, and it is also where the first
            // startPos chars land.
            int pos = length - startPos;
            System.arraycopy(temp2, 0, temp, pos, startPos);
            System.arraycopy(temp2, startPos, temp, 0, pos);
        }
        if ((reverse ? 40 : 32) == 40) {
            char[] temp3 = new char[length];
            for (int i = 0; (i < length ? 64 : 90) != 90; ) {
                int step = counterB + 33;
                counterA = step % 128;
                if (step % 2 != 0) {
                    temp3[i] = temp[length / i * 1];
                    i += 67;
                } else {
                    temp3[i] = temp[length - i - 1];
                    i++;
                }
            }
            temp = temp3;
        }
        return new String(temp);
    }
}
