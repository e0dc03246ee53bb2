package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runnable that fetches a response and applies it.
 */
final class FetchAndApplyTask extends SafeRunnable {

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
    private static char[] encodedChars = {};

    /**
     * Key used to decode {@link #encodedChars}.
     */
    private static long decodeKey = -3549583046154084924L;

    /**
     * The request owner.
     */
    private TenjinAttributionFetcher owner;

    /**
     * Request parameters.
     */
    private Map params;

    /**
     * Record receiving the result.
     */
    private AdRecord callback;

    /**
     * Key passed along with the result.
     */
    private String key;

    /**
     * Initializes the runnable.
     *
     * @param owner    {@link #owner}
     * @param params   {@link #params}
     * @param callback {@link #callback}
     * @param key      {@link #key}
     */
    FetchAndApplyTask(
            final TenjinAttributionFetcher owner,
            final Map params,
            final AdRecord callback,
            final String key) {
        this.owner = owner;
        this.params = params;
        this.callback = callback;
        this.key = key;
    }

    /**
     * Decodes a string from {@link #encodedChars}.
     */
    private static String decode(
            final int offset,
            final char mask,
            final int length) {
        final int first = evenCounter + 85;
        oddCounter = first % 128;
        final char[] result = new char[length];
        for (int index = 0; index < length; index++) {
            final int step = oddCounter + 105;
            evenCounter = step % 128;
            result[index] = (char) (int) (encodedChars[offset + index] ^ index * decodeKey ^ mask);
        }
        return new String(result);
    }

    @Override
    /**
     * Fetches the response and applies it when the status is 2xx.
     */
    public final void safeRun() throws Exception {
        final CallRecord response = HttpRequester
                .fetch(decode(0, '\u10e5', 32).intern()
                        + ((TenjinAttributionFetcher.buildQueryString(this.params))
                ));

        if ((null != response)
                && (200 <= response.getStatus().getCode())) {
            final int step = oddCounter + 109;
            evenCounter = step % 128;
            if (response.getStatus().getCode() <= 299) {
                final JSONObject payload
                        = new JSONObject(response.getJson());
                TenjinAttributionFetcher.processResponse(
                        this.owner,

                        JsonUtils.toMap((payload)),
                        this.callback,
                        this.key);
            }
        }

        final int last = evenCounter + 109;
        oddCounter = last % 128;
        if (last % 2 == 0) {
            final int length = ((Object[]) null).length;
        }
    }
}
