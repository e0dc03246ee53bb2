/*
 * Handles the response to a settings request and keeps the refresh loop going. A 2xx answer is
 * parsed, saved as a copy to the owner's pref store, stamped with times and the request timestamp,
 * and passed to setData. Then scheduleNextUpdate runs and poll queues the next ActionTask after
 * getDuration. Any other code ends in onEventError, which polls after getTimeout, while a thrown
 * exception polls after getDuration. poll queues work only while the owner still has a main
 * handler, and checks this under the owner's lock.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import org.json.JSONObject;

/**
 * Main event response handler
 */
final class SettingsResponseHandler implements EventCallback {
    final SettingsStore owner;
    private static int[] decodeKeys = new int[]{};

    /**
     * Constructor
     */
    SettingsResponseHandler(SettingsStore tracker) {
        owner = tracker;
    }

    /**
     * Load callback
     */
    @Override
    public void onEvent(CallRecord info) {
        try {
            int code = info.getStatus().getCode();
            String body = info.getStatus().getMessage();
            // Codes below 200 and above 299 take the same error path, with the status message as
            // body.
            if (code < 200) {
                this.onEventError(info, body);
                return;
            }
            if (code > 299) {
                // Handle error
                this.onEventError(info, body);
                return;
            }
            JSONObject data = info.toJsonObject();

            // Log and persist
            LogUtils.LogDebug(decodeString(new int[]{}, 19).intern(), decodeString(new int[]{}, 29).intern(), data);
            // The saved copy drops one entry and lacks the time fields added below, while the
            // in-memory data keeps everything.
            JSONObject cached = JsonUtils.copy(data);
            cached.remove(decodeString(new int[]{}, 3).intern());
            SettingsStore.getPrefStore(owner).save(decodeString(new int[]{}, 13).intern(), cached.toString());

            // Update timestamps
            data.put(decodeString(new int[]{}, 2).intern(), DeviceInfo.getCalendarTimeMillis());
            data.put(decodeString(new int[]{}, 2).intern(), DeviceInfo.getElapsedRealtime());

            // Runs after the time fields are set, so it sees the data just as setData will receive
            // it.
            SettingsStore.addHalfRoundTrip(data, info.getTimestamp());
            this.owner.setData(data);
        } catch (Exception err) {
            ErrorReporter.logError(decodeString(new int[]{}, 19).intern(), decodeString(new int[]{}, 32).intern(), err, false);
            // A failed parse or save still schedules and polls, so one bad response does not stop
            // the refresh loop.
            SettingsStore.scheduleNextUpdate(this.owner);
            this.poll(owner.getDuration());
            return;
        }
        SettingsStore.scheduleNextUpdate(this.owner);
        this.poll(owner.getDuration());
    }

    /**
     * Error callback
     */
    @Override
    public void onEventError(CallRecord info, String body) {
        // Log error info
        int count = info == null ? -1 : info.getStatus().getCode();
        // A null record is logged with -1 in place of a status code.
        String str = decodeString(new int[]{}, 34).intern();
        LogUtils.LogError(decodeString(new int[]{}, 19).intern(), str + count);

        // A 403 queues no retry, so the loop stops here; every other code, including -1 for a null
        // record, retries after getTimeout.
        if (count != 403) {
            this.poll(owner.getTimeout());
        }
    }

    /**
     * Schedule retry
     */
    private void poll(int delay) {
        // Locking owner makes the handler check and the post one step with respect to other code
        // that locks the owner.
        synchronized (owner) {
            if (SettingsStore.getMainHandler(this.owner) != null) {
                BackgroundExecutor.postToWorkerDelayed(new ActionTask(this), delay);
            }
        }
    }

    /**
     * Splits each int into its high and low 16-bit chars, runs each four-char block from two ints
     * through XteaCipher.transformBlock with a clone of decodeKeys, and returns the first len
     * chars. It expects an even-length array, one block per pair, and the clone leaves the static
     * table unchanged whatever transformBlock does with its argument.
     */
    private static String decodeString(int[] array, int len) {
        char[] chars = new char[4];
        char[] data = new char[array.length << 1];
        int[] keys = decodeKeys.clone();
        int idx = 0;

        while (idx < array.length) {
            chars[0] = (char) (array[idx] >> 16);
            chars[1] = (char) array[idx];
            chars[2] = (char) (array[idx + 1] >> 16);
            chars[3] = (char) array[idx + 1];

            XteaCipher.transformBlock(chars, keys, false);
            data[(idx << 1)] = chars[0];
            data[(idx << 1) + 1] = chars[1];
            data[(idx << 1) + 2] = chars[2];
            data[(idx << 1) + 3] = chars[3];
            idx = idx + 2;
        }
        return new String(data, 0, len);
    }
}
