/*
 * Builds and delivers one tracked event as a guarded task. safeRun checks the event name against a
 * decoded constant and takes the owner's sequence number. It writes the event name, sequence and a
 * resolved label into the object returned by JsonUtils.copy rather than into the caller's data.
 * MessageDispatcher then builds the final payload, which a JsonReportTask delivers to the stored
 * callback on the main thread.
 */
package com.dralatec.traceback.internal;

import android.text.TextUtils;

import com.dralatec.traceback.SafeRunnable;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

final class ReportSubmitTask extends SafeRunnable {
    /**
     * Passed unchanged to buildPayload as its second argument.
     */
    private boolean forceSend;
    private JSONObject extras;
    private String eventName;
    /**
     * Package-visible so that JsonReportTask can read it when delivering the result.
     */
    final MessageDispatcher.Callback callback;
    private JSONObject data;
    private MessageDispatcher owner;

    // State used by the string decoder
    private static int shift = 75;
    private static int stateA;
    private static int stateB = 1;
    private static char[] table = {};
    /**
     * Select among decode's three input paths; while useBytes is set, only the key string's bytes
     * are read.
     */
    private static boolean useChars = true;
    private static boolean useBytes = true;

    ReportSubmitTask(
            MessageDispatcher owner,
            String eventName,
            JSONObject data,
            JSONObject extras,
            boolean send,
            MessageDispatcher.Callback callback) {
        super();
        this.owner = owner;
        this.eventName = eventName;
        this.data = data;
        this.extras = extras;
        this.forceSend = send;
        this.callback = callback;
    }

    // Decodes an obfuscated string through the character table
    private static String decode(int start, int[] tempChars, String strChars, String strKey) throws UnsupportedEncodingException {
        // Every path reads its input in reverse and subtracts shift from the looked-up entry. The
        // byte path adds start to the index, and the char and int paths subtract it. For example,
        // with start 127 and a last byte b, the first output char is table[b + 127] - shift.
        int value = stateA + 11;
        stateB = value % 128;
        int parity = value % 2;
        byte[] tempBytes = strKey != null ? strKey.getBytes("") : null;
        char[] chars = null;
        if (strChars != null) {
            value = stateB + 15;
            stateA = value % 128;
            parity = value % 2;
            chars = strChars.toCharArray();
        }

        char[] alphabet = table;
        int offset = shift;
        int index = 0;
        if (useBytes) {
            int length = tempBytes.length;
            char[] charsArray = new char[length];
            for (int n = 0; n < length; n++) {
                value = stateB + 71;
                stateA = value % 128;
                parity = value % 2;
                charsArray[n] = (char) (alphabet[tempBytes[length - 1 - n] + start] - offset);
            }
            String string = new String(charsArray);
            value = stateB + 93;
            stateA = value % 128;
            if (value % 2 == 0) {
                return string;
            }
            try {
                parity = 87 / 0;
                return string;
            } catch (Throwable _v) {
                throw _v;
            }
        }

        if (useChars) {
            int length = chars.length;
            char[] charsArray = new char[length];
            for (; index < length; index++) {
                charsArray[index] = (char) (alphabet[chars[length - 1 - index] - start] - offset);
            }
            return new String(charsArray);
        }

        int length = tempChars.length;
        char[] charsArray = new char[length];
        for (int n = 0; n < length; n++) {
            value = stateB + 49;
            stateA = value % 128;
            parity = value % 2;
            charsArray[n] = (char) (alphabet[tempChars[length - 1 - n] - start] - offset);
        }
        return new String(charsArray);
    }


    /**
     * A match on the decoded name marks the owner's session start before any sequencing happens.
     */
    @Override
    public final void safeRun() throws Exception {
        if (this.eventName.equals(decode(127, null, null, "").intern())) {
            int __v = stateA + 17;
            stateB = __v % 128;
            int value = __v % 2;
            MessageDispatcher.markSessionStart(this.owner);
        }

        // The sequence is read before advanceSequence is called, and that read value is the one
        // stored in the payload.
        int seq = MessageDispatcher.nextSequence(this.owner);
        MessageDispatcher.advanceSequence(this.owner);
        JSONObject copy = JsonUtils.copy(this.data);
        copy.put(decode(127, null, null, "").intern(), this.eventName);
        copy.put(decode(127, null, null, "").intern(), seq);

        // The label starts from a decoded default; when extras exist, their LABEL value replaces
        // it. Their PASSTHROUGH value is copied too, and since JSONObject.put with null removes
        // the key, an absent passthrough leaves no entry.
        String label = decode(127, null, null, "").intern();
        if (this.extras != null) {
            label = this.extras.optString(JsonKeys.LABEL);
            String passthrough = JsonKeys.PASSTHROUGH;
            copy.put(passthrough, this.extras.optString(passthrough, null));
        }

        // optString returns an empty string for a missing LABEL, so a missing or empty label falls
        // back to the decoded default.
        if (TextUtils.isEmpty(label)) {
            label = decode(127, null, null, "").intern();
        } else {
            int __v = stateA + 121;
            stateB = __v % 128;
            int value = __v % 2;
        }

        copy.put(JsonKeys.RESOLVED_LABEL, label);
        // FALLBACK_LABEL is written only when the data lacks it, so a caller-supplied value wins,
        // while RESOLVED_LABEL is always overwritten.
        if (!copy.has(JsonKeys.FALLBACK_LABEL)) {
            int __v = stateB + 11;
            stateA = __v % 128;
            int value = __v % 2;
            copy.put(JsonKeys.FALLBACK_LABEL, label);
            __v = stateA + 75;
            stateB = __v % 128;
            value = __v % 2;
        }

        // The third argument is fixed to true, and the fourth repeats the name check made at the
        // start of safeRun.
        JSONObject resultJson = this.owner.buildPayload(
                copy,
                this.forceSend,
                true,
                this.eventName.equals(decode(127, null, null, "").intern()));

        // The payload is built on the current thread, and only delivery moves to the main thread,
        // so the callback runs there.
        BackgroundExecutor.runOnMainThread(new JsonReportTask(this, resultJson));
    }
}
