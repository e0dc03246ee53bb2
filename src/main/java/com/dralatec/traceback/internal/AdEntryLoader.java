/*
 * Loads the stored entries for one index from a MessageCenter's storage as a background
 * SafeRunnable, turns each stored JSON string into a SessionEvent, and hands the list to a
 * ListNotifyTask that BackgroundExecutor runs on the main thread. A bad entry is logged and
 * skipped without dropping the rest. When SafeRunnable reports a throwable through
 * onThrowableCaught, an empty list goes down the same path instead.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.SafeRunnable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class AdEntryLoader extends SafeRunnable {
    private MessageCenter cache;
    private int index;
    final MessageCenter.ListCallback callback;
    private static char[] keyChars = new char[]{};
    private static int charOffset = 23;
    /**
     * guardCounter and guardState are shared counters: each update adds a constant to one and
     * stores the sum modulo 0x80 in the other, keeping both within 0 to 127.
     */
    private static int guardCounter;
    private static int guardState = 1;
    private static boolean useShift = true;
    private static boolean useReverse = true;

    AdEntryLoader(final MessageCenter cache, final int index, final MessageCenter.ListCallback callback) {
        this.cache = cache;
        this.index = index;
        this.callback = callback;
    }

    // Decodes an obfuscated string from its byte, char or int form.
    private static String decodeText(final int shiftVal, final int[] intArr, final String charText, final String altText) {
        final int _guard = AdEntryLoader.guardState + 77;
        AdEntryLoader.guardCounter = _guard % 0x80;
        final int _guardCheck = _guard % 2;
        int j = 0;
        final byte[] rawBytes;
        try {
            rawBytes = altText != null ? altText.getBytes("") : null;
        } catch (UnsupportedEncodingException ex) {
            throw AdEntryLoader.<RuntimeException>rethrowUnchecked(ex);
        }
        char[] charArray = null;
        if (charText != null) {
            final int _guard2 = AdEntryLoader.guardCounter + 91;
            AdEntryLoader.guardState = _guard2 % 0x80;
            if (_guard2 % 2 == 0) {
                charArray = charText.toCharArray();
                final int n = 19 / 0;
            } else {
                charArray = charText.toCharArray();
            }
        }
        final char[] chars = charArray;
        final char[] lut = AdEntryLoader.keyChars;
        final int seed = AdEntryLoader.charOffset;

        // useReverse starts true and nothing here clears it, so this byte branch runs: output char
        // j reads the byte at len - 1 - j (a 3-byte input fills resultArr[0] from rawBytes[2]),
        // adds shiftVal to index keyChars, then subtracts charOffset.
        if (AdEntryLoader.useReverse) {
            final int len = rawBytes.length;
            final char[] resultArr = new char[len];

            while (j < len) {
                final int _guard3 = AdEntryLoader.guardState + 81;
                AdEntryLoader.guardCounter = _guard3 % 0x80;
                final int _guardCheck3 = _guard3 % 2;
                resultArr[j] = (char) (lut[rawBytes[len - 1 - j] + shiftVal] - seed);
                ++j;
            }

            final String result = new String(resultArr);
            final int _guard4 = AdEntryLoader.guardCounter + 41;
            AdEntryLoader.guardState = _guard4 % 0x80;
            final int _guardCheck4 = _guard4 % 2;
            return result;
        }

        if (AdEntryLoader.useShift) {
            final int _guard5 = AdEntryLoader.guardState + 107;
            AdEntryLoader.guardCounter = _guard5 % 0x80;
            final int _guardCheck5 = _guard5 % 2;
            final int len2 = chars.length;
            final char[] resultArr2 = new char[len2];

            while (j < len2) {
                final int _guard6 = AdEntryLoader.guardCounter + 85;
                AdEntryLoader.guardState = _guard6 % 0x80;
                final int _guardCheck6 = _guard6 % 2;

                if (_guardCheck6 == 0) {
                    resultArr2[j] = (char) (lut[chars[(len2 >> 0) * j] + shiftVal] + seed);
                    j += 73;
                    continue;
                }

                resultArr2[j] = (char) (lut[chars[len2 - 1 - j] - shiftVal] - seed);
                ++j;
            }

            return new String(resultArr2);
        }

        // The int-array form also reads back to front, but subtracts shiftVal before indexing
        // keyChars.
        final int len3 = intArr.length;
        final char[] resultArr3 = new char[len3];

        for (int m = 0; m < len3; ++m) {
            resultArr3[m] = (char) (lut[intArr[len3 - 1 - m] - shiftVal] - seed);
        }

        return new String(resultArr3);
    }

    @Override
    public final void onThrowableCaught(final Throwable throwable) {
        super.onThrowableCaught(throwable);
        // The empty list travels the same main-thread path as a successful load.
        BackgroundExecutor.runOnMainThread(new ListNotifyTask(this, new ArrayList()));
        final int _guard = AdEntryLoader.guardState + 11;
        AdEntryLoader.guardCounter = _guard % 0x80;
        final int _guardCheck = _guard % 2;
    }

    @Override
    public final void safeRun() {
        final List<SessionEvent> entryList = new ArrayList<SessionEvent>();

        // Entries are looked up under this MessageCenter's tagged name for this.index; only the
        // map's values are read, never its keys.
        for (final String val : MessageCenter.getStorage(this.cache).loadEntries(MessageCenter.tagged(this.cache, decodeText(127, null, null, "").intern()), this.index).values()) {
            try {
                final JSONObject obj = new JSONObject(val);
                // Each value must be a JSON object with a nested object and a string;
                // getJSONObject or getString throws when either is absent, landing in the catch.
                entryList.add(new SessionEvent(obj.getJSONObject(decodeText(127, null, null, "").intern()), true, obj.getString(decodeText(127, null, null, "").intern())));
                final int _guard = AdEntryLoader.guardCounter + 103;
                AdEntryLoader.guardState = _guard % 0x80;
                final int _guardCheck = _guard % 2;
            } catch (Exception ex) {
                // The raw value is appended to the log line, then the loop continues.
                LogUtils.LogError(this.cache.tag, decodeText(127, null, null, "").intern() + val);
            }
        }

        // The list may be empty and keeps the order values() returned.
        BackgroundExecutor.runOnMainThread(new ListNotifyTask(this, entryList));
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
        // Generics are erased, so the cast does nothing at run time and the checked exception is
        // thrown unchanged; the RuntimeException return type only lets callers write throw before
        // the call.
        throw (T) thrown;
    }
}
