/*
 * Handles the result of loading the bridge script: it parses the returned JSON, stores its
 * namespace and version on the WebBridge, marks the bridge loaded, then makes the script call its
 * JsCallTask was waiting on. Parse and load failures go to the task's own callback as an error
 * with the raw text appended.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class JsResultCallback implements JsCallback {
    /**
     * Settings for decode: shift is subtracted from every char looked up in table, and the two
     * flags choose which input form is read.
     */
    private static int shift = 196;
    private static char[] table = {};
    private static boolean useChars = true;
    private static boolean useBytes = true;
    private JsCallTask owner;

    JsResultCallback(JsCallTask task) {
        owner = task;
    }

    @Override
    public final void onResult(String s) {
        try {
            JSONObject payload = new JSONObject(s);
            WebBridge.setNamespace(owner.bridge, payload.optString(decode(127, null, null, "").intern()));
            WebBridge.setVersion(owner.bridge, payload.optString(decode(127, null, null, "").intern()));
            WebBridge.markLoaded(owner.bridge);
        } catch (JSONException e) {
            owner.callback.onError(decode(127, null, null, "").intern() + s);
            // Returning here skips the script call, so a response that is not JSON never reaches
            // callJs.
            return;
        }

        // The namespace set above forms the prefix of the function name, so it must be stored
        // before this call.
        owner.executor.callJs(owner.callback, WebBridge.getNamespace(owner.bridge) + decode(127, null, null, "").intern() + owner.scriptName, owner.args);
    }

    @Override
    public final void onError(String s) {
        owner.callback.onError(decode(127, null, null, "").intern() + s);
    }

    // Decodes an obfuscated string constant from bytes, codes or chars, read back to front.
    private static String decode(int offset, int[] codes, String chars, String bytes) {
        try {
            byte[] byteData = bytes != null ? bytes.getBytes("") : null;
            char[] charData = chars != null ? chars.toCharArray() : null;
            if (useBytes) {
                int length = byteData.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (table[byteData[length - 1 - i] + offset] - shift);
                }
                return new String(out);
            }
            if (!useChars) {
                int length = codes.length;
                char[] out = new char[length];
                for (int i = 0; i < length; i++) {
                    out[i] = (char) (table[codes[length - 1 - i] - offset] - shift);
                }
                return new String(out);
            }
            int length = charData.length;
            char[] out = new char[length];
            for (int i = 0; i < length; i++) {
                out[i] = (char) (table[charData[length - 1 - i] - offset] - shift);
            }
            return new String(out);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
