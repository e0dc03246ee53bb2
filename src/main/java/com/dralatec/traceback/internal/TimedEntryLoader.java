/*
 * Takes a list of package names and, for each one, parses its stored JSON entry from the pending
 * map. It sets a time field relative to the package's first install time, or to the current time
 * when there is none, and adds the entry to the loaded map. Each name's prefixed key is removed
 * from the store whether or not its JSON parsed. Every key that TimedStore.expiredKeys reports for
 * the pending map is removed as well. Only then is the loaded map passed to the owner's request
 * through onDataReceived.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads timed cache entries
 */
final class TimedEntryLoader implements PackageHelper.PackageNamesCallback {
    private StoredMapCallback owner;
    private HashMap pending;
    private Map loaded;
    /**
     * Cloned on each decodeString call, so XteaCipher.transformBlock works on its own copy of the
     * key array.
     */
    private static int[] decodeKeys = new int[]{};

    /**
     * Constructor
     */
    TimedEntryLoader(StoredMapCallback manager, HashMap continuation, Map store) {
        owner = manager;
        pending = continuation;
        loaded = store;
    }

    /**
     * Callback with names
     */
    @Override
    public void onPackageNames(List<String> names) {
        Iterator<String> iterator = names.iterator();

        while (iterator.hasNext()) {
            String name = iterator.next();
            String key = TimedStore.prefixKey(name);
            String settings = (String) pending.get(key);
            long trigger = TimedStore.getPackageHelper(owner.parent).getFirstInstallTime(name);

            try {
                JSONObject val = new JSONObject(settings);
                // A trigger of zero or less counts as no install time, so the offset is taken from
                // the current time instead. For example, a stored value of 1000, a retention of
                // 500 and a trigger of 10000 give 10000 - (1000 - 500) = 9500.
                if (trigger <= 0) {
                    val.put(decodeString(new int[]{}, 15).intern(), System.currentTimeMillis() - (val.getLong(decodeString(new int[]{}, 9).intern()) - TimedStore.getRetentionMillis()));
                } else {
                    val.put(decodeString(new int[]{}, 14).intern(), trigger - (val.getLong(decodeString(new int[]{}, 9).intern()) - TimedStore.getRetentionMillis()));
                }
                loaded.put(name, val);
            } catch (JSONException err) {
                LogUtils.LogError(decodeString(new int[]{}, 24).intern(), decodeString(new int[]{}, 49).intern() + err.getLocalizedMessage());
            }
            // Runs for every name, so each pending entry is used once whether or not it loaded.
            TimedStore.getStore(owner.parent).remove(TimedStore.prefixKey(name));
        }
        for (String entry : TimedStore.expiredKeys(pending)) {
            TimedStore.getStore(owner.parent).remove(entry);
        }
        // Called once, after all removals, with only the entries that parsed.
        this.owner.request.onDataReceived(this.loaded);
    }

    /**
     * Splits each int into two chars, high 16 bits first, and decrypts four chars at a time, so
     * the array length must be even. It returns the first len chars, so len must not exceed twice
     * the array length.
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
