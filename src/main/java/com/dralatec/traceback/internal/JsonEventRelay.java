/*
 * Receives a map of JSON objects from a TimedStore load and forwards each value, in the map's
 * iteration order, to the AdTracker through expandData. The map's keys are ignored and only its
 * values are passed on. Every value goes under the same key string, which decodeString rebuilds
 * from static tables and seeds on each iteration and then interns.
 */
package com.dralatec.traceback.internal;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Passes every JSON object of a loaded map to the {@link com.dralatec.traceback.internal.AdTracker}.
 */
final class JsonEventRelay implements TimedStore.ResultCallback {
    /**
     * Receiver of every forwarded object; it is set once in the constructor.
     */
    private AdTracker target;

    JsonEventRelay(AdTracker listener) {
        target = listener;
    }

    @Override
    public final void onDataReceived(Map<String, JSONObject> map) {
        Iterator<JSONObject> it = map.values().iterator();
        // The character comparison is true exactly when hasNext is true, so each value is visited
        // once and an empty map forwards nothing.
        while ((it.hasNext() ? 'C' : '`') != '`') {
            JSONObject next = it.next();
            target.expandData(decodeString((short) 0, (byte) -114, -100, -722578138, -653886188).intern(),
                    next);
        }
    }

    private static byte[] byteTable = {};

    private static short[] shortTable;

    private static int seedA = 653886188;
    private static int seedB = 99;
    private static int seedC = 722578235;

    /**
     * The length is z plus seedB; with the call above, -100 + 99 = -1, which selects the branch
     * that reads the length from the table. The first character comes from r plus seedC. Each
     * later character is the previous one plus a table entry, offset by x and XORed with y.
     */
    private static String decodeString(short x, byte y, int z, int r, int s) {
        StringBuilder sb = new StringBuilder();
        int length = z + seedB;
        boolean lengthInTable = length == -1;

        // A length of -1 means the real length is read from the table.
        if (lengthInTable) {
            if (byteTable != null) {
                length = (byte) (byteTable[seedA + s] + seedB);
            } else {
                length = (short) (shortTable[seedA + s] + seedB);
            }
        }

        if (length > 0) {
            // With a table-read length, pos starts at seedA + s + length - 1 and walks backwards
            // to seedA + s + 1, so the entry holding the length is skipped.
            int pos = s + length - 2 + seedA + (lengthInTable ? 1 : 0);

            char ch = (char) (r + seedC);
            sb.append(ch);

            for (int i = 1; i < length; ++i) {
                short delta;
                if (byteTable != null) {
                    delta = (byte) (byteTable[pos] + x);
                } else {
                    delta = (short) (shortTable[pos] + x);
                }
                pos--;
                // Characters are a running sum, so a change to one table entry shifts every
                // character after it.
                ch += delta ^ y;
                sb.append(ch);
            }
        }

        return sb.toString();
    }
}
