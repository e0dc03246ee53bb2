/*
 * Reports one device ID result. When run, it passes a string produced by transformChars, together
 * with the attribution map and the device ID held in name, to the AdRecord's onRecord. Both
 * methods advance two static counters shared by every instance.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.SafeRunnable;

import java.util.Map;

final class ResultRunnable extends SafeRunnable {
    /**
     * Shared across instances and threads without synchronization; each update keeps the sum
     * modulo 128, e.g. nextStep 100 plus 73 is 173, stored in lastStep as 45.
     */
    private static int nextStep = 1;
    private static int lastStep;
    private static long key = -6816244015833962387L;
    private MetricaDeviceReporter owner;
    private AdRecord dispatcher;
    private Map map;
    private String name;

    ResultRunnable(MetricaDeviceReporter owner, AdRecord dispatcher, Map map, String name) {
        this.owner = owner;
        this.dispatcher = dispatcher;
        this.map = map;
        this.name = name;
    }

    // XOR-decodes a packed string whose first char is the per-string key
    private static String transformChars(String str) {
        Object source = str;
        if ((str != null ? 1 : 0) != 0) {
            int i = nextStep + 73;
            lastStep = i % 128;
            if ((i % 2 != 0 ? 52 : 64) != 52) {
                source = str.toCharArray();
            } else {
                source = str.toCharArray();
                try {
                    int i2 = 41 / 0;
                } catch (Throwable e) {
                    throw e;
                }
            }
        }
        char[] charArray = (char[]) source;
        char c = charArray[0];
        // One char shorter than the input, because the first char is the key and is not copied.
        char[] cArr = new char[(charArray.length - 1)];
        int i = 1;
        while (i < charArray.length) {
            int i2 = nextStep + 37;
            lastStep = i2 % 128;
            if ((i2 % 2 != 0 ? 1 : 0) != 1) {
                // Multiplication binds tighter than XOR, so for i = 2 and key char 5 the input
                // char is XORed with 10 and then with the long key, and the result is narrowed to
                // its low 16 bits and written one slot lower.
                cArr[i - 1] = (char) (int) (charArray[i] ^ i * c ^ key);
                i++;
                continue;
            }
            cArr[i * 0] = (char) (int) ((charArray[i] ^ i << c) / key);
            i += 73;
        }
        String str2 = new String(cArr);
        int i3 = lastStep + 3;
        nextStep = i3 % 128;
        int i4 = i3 % 2;
        return str2;
    }

    @Override
    public final void safeRun() {
        int i = nextStep + 121;
        lastStep = i % 128;
        int i1 = i % 2;
        this.dispatcher.onRecord(transformChars("").intern(), this.map, this.name);
        int i2 = lastStep + 43;
        nextStep = i2 % 128;
        if ((i2 % 2 == 0 ? 25 : 79) != 25) {
            return;
        }
        try {
            int length = ((Object[]) null).length;
            return;
        } catch (Throwable e) {
            throw e;
        }
    }
}
