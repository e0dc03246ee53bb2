package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

/**
 * Runnable for events meant for keyed handler.
 */
final class KeyedReportTask extends SafeRunnable {

    /**
     * Counter that always stays even; drives branches that are never taken.
     */
    private static int evenCounter;

    /**
     * Counter that always stays odd; drives branches that are never taken.
     */
    private static int oddCounter = 1;

    /**
     * Encoded string data.
     */
    private static char[] encodedChars = {'t', '\u9a42'};

    /**
     * Key used to decode {@link #encodedChars}.
     */
    private static long decodeKey = -3540533843925427672L;

    /**
     * Owner of the task.
     */
    private TenjinAttributionFetcher owner;

    /**
     * Event callback.
     */
    private AdRecord callback;

    /**
     * Event data.
     */
    private Map params;

    /**
     * Key passed along with the event.
     */
    private String key;

    /**
     * Initializes the runnable for all the known listeners.
     *
     * @param owner    {@link #owner}
     * @param callback {@link #callback}
     * @param params   {@link #params}
     * @param key      {@link #key}
     */
    KeyedReportTask(
            final TenjinAttributionFetcher owner,
            final AdRecord callback,
            final Map params,
            final String key) {
        this.owner = owner;
        this.callback = callback;
        this.params = params;
        this.key = key;
    }

    /**
     * Decodes a string from {@link #encodedChars}.
     */
    private static String decode(
            final int offset,
            final char mask,
            final int length) {
        final char[] result = new char[length];
        int index = 0;
        while (index < length) {
            final int step = oddCounter + 33;
            evenCounter = step % 128;
            if (step % 2 != 0) {
                result[index] = (char) (int) (encodedChars[offset + index] % (index - decodeKey) % mask);
                index += 123;
                continue;
            }
            result[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
            index++;
        }
        final String value = new String(result);
        final int last = evenCounter + 47;
        oddCounter = last % 128;
        return value;
    }

    @Override
    /**
     * Records the event with its parameters and key.
     */
    public final void safeRun() throws Exception {
        final int step = oddCounter + 105;
        evenCounter = step % 128;
        final String name;
        if (step % 2 != 0) {
            name = decode(1, '\0', 3);
        } else {
            name = decode(0, '\0', 2);
        }
        this.callback.onRecord(name.intern(), this.params, this.key);
        final int last = evenCounter + 47;
        oddCounter = last % 128;
    }
}
