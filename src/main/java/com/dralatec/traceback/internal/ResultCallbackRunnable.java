/*
 * Is posted through runOnMainThread by JsResultBridge when JavaScript returns a value. It looks up
 * the callback stored for the request id in the web view's callback map. The callback is removed
 * as it is read, so each request id is answered at most once. The payload then goes to onError or
 * to onResult depending on whether it starts with a decoded prefix.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;

/**
 * A {@link SafeRunnable} class that defines the code that will be executed after a return
 * value is passed back from JavaScript.
 */
final class ResultCallbackRunnable extends SafeRunnable {

    private static int branchState;
    private static int branchSeed = 1;
    private static char[] decodeKeys = {};

    /**
     * The {@link com.dralatec.traceback.internal.JsResultBridge} that contains the javascript
     * interface methods available to JavaScript
     */
    private JsResultBridge owner;

    /**
     * String that identifies the originating JavaScript call
     */
    private String requestId;

    /**
     * String representation of the result returned by the JavaScript function that was called
     */
    private String payload;

    ResultCallbackRunnable(JsResultBridge owner, String requestId, String payload) {
        this.owner = owner;
        this.requestId = requestId;
        this.payload = payload;
    }

    /**
     * Decodes an obfuscated string from {@link #decodeKeys}.
     */
    private static String decodeString(int[] parts, String flagString, boolean reverse)
            throws UnsupportedEncodingException {
        byte[] flags = null;
        int counter = branchState + 75;
        branchSeed = counter % 128;
        int index = 0;
        if (counter % 2 == 0) {
            int trap = 57 / 0;
            if (flagString != null) {
                flags = flagString.getBytes("ISO-8859-1");
            }
        } else if (flagString != null) {
            flags = flagString.getBytes("ISO-8859-1");
        }
        // parts holds, in order, the start offset into decodeKeys, the length, a value subtracted
        // from each char and a rotation count, so callers must pass at least four entries.
        int start = parts[0];
        int length = parts[1];
        int subtrahend = parts[2];
        int rotation = parts[3];
        char[] keys = new char[length];
        System.arraycopy(decodeKeys, start, keys, 0, length);
        char[] decoded;
        // With no flag string the key chars are used as they are. Otherwise each output char is
        // built from its key and the char produced before it, so the chars must be built in order.
        if (flags == null) {
            decoded = keys;
        } else {
            branchState = (branchSeed + 97) % 128;
            decoded = new char[length];
            char previous = '\0';
            for (int k = 0; k < length; k++) {
                if (flags[k] == 1) {
                    int flagCounter = branchSeed + 61;
                    branchState = flagCounter % 128;
                    if (flagCounter % 2 == 0) {
                        decoded[k] = (char) ((keys[k] << 1) + 1 - previous);
                    } else {
                        decoded[k] = (char) ((keys[k] / 1 >>> 0) % previous);
                    }
                } else {
                    decoded[k] = (char) ((keys[k] << 1) - previous);
                    branchSeed = (branchState + 35) % 128;
                }
                previous = decoded[k];
            }
        }
        // Rotates left by rotation places: for length 5 and rotation 2, tail is 3, and abcde
        // becomes cdeab.
        if (rotation > 0) {
            char[] copy = new char[length];
            System.arraycopy(decoded, 0, copy, 0, length);
            int tail = length - rotation;
            System.arraycopy(copy, 0, decoded, tail, rotation);
            System.arraycopy(copy, rotation, decoded, 0, tail);
            branchSeed = (branchState + 49) % 128;
        }
        char[] result;
        // Reversing is applied after the rotation, so cdeab would become baedc.
        if (reverse) {
            result = new char[length];
            for (int k = 0; k < length; k++) {
                result[k] = decoded[length - k - 1];
            }
        } else {
            result = decoded;
        }
        if (subtrahend > 0) {
            while (index < length) {
                int loopCounter = branchState + 97;
                branchSeed = loopCounter % 128;
                if (loopCounter % 2 == 0) {
                    result[index] /= parts[3];
                    index += 95;
                    continue;
                }
                result[index] -= parts[2];
                index++;
            }
        }
        return new String(result);
    }

    @Override
    public final void safeRun() throws UnsupportedEncodingException {
        branchState = (branchSeed + 55) % 128;

        // Deliver the result to the callback registered for this request
        final JsCallback callback = (JsCallback) JsWebView.getCallbacks(owner.registry).remove(requestId);

        // An unknown or already answered request id has no callback, so the reply is dropped
        // without error.
        if (null != callback) {

            // A null payload skips the prefix test and reaches onResult as null.
            if (null != payload && (payload.startsWith(decodeString(new int[]{},
                    "", true).intern()))) {
                branchSeed = (branchState + 87) % 128;
                // Only the text after the prefix is passed to onError.
                callback.onError(payload
                        .substring(decodeString(new int[]{}, "", true).intern()
                                           .length()));
                return;
            }
            // Any payload without the prefix is treated as a successful result and passed through
            // whole.
            callback.onResult(payload);
        }
    }
}
