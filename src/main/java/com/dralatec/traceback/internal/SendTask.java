/*
 * When run, records an event on the ad record, passing a name produced by decodeString, the stored
 * internal parameters and the session id that SessionManager reports at that moment.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class SendTask extends SafeRunnable {
    private SessionManager manager;
    private AdRecord session;
    private Map internalParams;

    SendTask(SessionManager manager, AdRecord session, Map internalParams) {
        this.manager = manager;
        this.session = session;
        this.internalParams = internalParams;
    }

    /** Decodes an obfuscated string with the shuffled key. */
    private static String decodeString(String encoded) {
        Object source = encoded;
        if (encoded != null) {
            int step = guardSeed + 87;
            guardCounter = step % 128;
            if (step % 2 != 0) {
                source = encoded.toCharArray();
                int quotient = 32 / 0;
            } else {
                source = encoded.toCharArray();
            }
            step = guardSeed + 63;
            guardCounter = step % 128;
        }
        char[] enc = (char[]) source;
        // StringCipher shuffles the characters with this class's key; then, from index 4, each
        // character is XORed with one of the first four and with (i - 4) times the key, and the
        // first four are left out of the result.
        char[] dec = StringCipher.shuffleChars(keyLong, enc);

        int i = 4;
        while (i < dec.length) {
            int step = guardSeed + 65;
            guardCounter = step % 128;
            if (step % 2 != 0) {
                dec[i] = (char) (((dec[i] | dec[i + 4]) * ((i << 2) - keyLong)));
                i += 53;
                continue;
            }
            dec[i] = (char) (dec[i] ^ (dec[i % 4] ^ ((i - 4) * keyLong))); // i % 4 returns a value between 0 and 3
            i++;
        }

        return new String(dec, 4, dec.length - 4);
    }

    /**
     * Key used by this class's decodeString only.
     */
    private static long keyLong = 7065474051684450739L;

    // Counters that drive the opaque branch conditions.
    private static int guardCounter;
    private static int guardSeed = 1;

    @Override
    public final void safeRun() throws Exception {
        int step = guardSeed + 83;
        guardCounter = step % 128;

        // The session id is read from SessionManager when the task runs, not when it was created,
        // so a session change in between is reflected in the record.
        if (step % 2 != 0) {
            session.onRecord(decodeString("").intern(), internalParams, SessionManager.currentSessionId());
            int quotient = 74 / 0;
        } else {
            session.onRecord(decodeString("").intern(), internalParams, SessionManager.currentSessionId());
        }
    }
}
