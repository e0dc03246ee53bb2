/*
 * Holds one set of display settings: a names list, an items list, a level, a limit, and enabled
 * and visible flags, with fluent setters that return this and plain getters. Every accessor also
 * steps the shared static counters slot and cursor by a fixed amount modulo 128, and the parity of
 * those counters picks the branch taken. Their values therefore depend on the order of all earlier
 * accessor calls, across every instance. decodeText builds two of the constructor's default names
 * from an encoded form through charTable.
 */
package com.dralatec.traceback.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SettingsSnapshot {

    /**
     * Starts as a fixed-size list from Arrays.asList, so adding to or removing from the default
     * throws UnsupportedOperationException until setNames replaces it.
     */
    private List<String> names;
    private int level;
    private boolean enabled;
    /**
     * Starts as a fresh empty ArrayList; setItems stores the caller's list itself, so the caller's
     * later changes show through.
     */
    private List<String> items;
    private int limit;
    private boolean visible;
    /**
     * Offset used by decodeText: each charTable entry it picks is shifted by this value.
     */
    private static int key = 179;
    // Counters that only steer the branches below; some branches throw on purpose.
    private static int slot = 1;
    /**
     * Like slot, a static shared by all instances and guarded by no lock, so calls from several
     * threads interleave their updates.
     */
    private static int cursor = 0;
    private static char[] charTable = {  };
    /**
     * Selects decodeText's path: the byte path when useForward is set, otherwise the char path
     * when useIndexed is set, else the index-table path.
     */
    private static boolean useIndexed = true;
    private static boolean useForward = true;
    public SettingsSnapshot() {
        // Defaults: three names, two of them from decodeText; limit 7; level 2; enabled and
        // visible true; and an empty items list.
        names = Arrays.asList(decodeText(127, null, null,
            "").intern(),
            decodeText(127, null, null,
            "").intern(), "");
        limit = 7;
        items = new ArrayList<String>();
        level = 2;
        enabled = true;
        visible = true;
    }

    /**
     * names is assigned on both branches, so the new list is in place before anything else in the
     * method runs.
     */
    public final SettingsSnapshot setNames(List<String> names) {
        // With the initial slot of 1, state is (1 + 9) % 128 = 10 and next is (1 + 17) % 128 = 18,
        // both even, so a first call after class load takes the plain assignment and returns this.
        int state = (slot + 9) % 128;
        cursor = state;
        if (state % 2 == 0) {
            this.names = names;
        } else {
            this.names = names;
            ((SettingsSnapshot) null).equals(null);
        }
        int next = (slot + 17) % 128;
        cursor = next;
        if (next % 2 != 0) {
            int quotient = 78 / 0;
        }
        return this;
    }

    public final SettingsSnapshot setItems(List<String> items) {
        int state = (cursor + 113) % 128;
        slot = state;
        this.items = items;
        int next = (cursor + 43) % 128;
        slot = next;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return this;
    }

    public final List<String> getItems() {
        // Both counter steps run before the return, so even a read changes the shared counters
        // that later setters branch on.
        int state = (slot + 91) % 128;
        cursor = state;
        List<String> list = this.items;
        int next = (cursor + 119) % 128;
        slot = next;
        int parity = next % 2;
        return list;
    }

    public final boolean isEnabled() {
        int state = (slot + 93) % 128;
        cursor = state;
        boolean bool = this.enabled;
        int next = (cursor + 87) % 128;
        slot = next;
        return bool;
    }

    public final List<String> getNames() {
        int state = (cursor + 29) % 128;
        slot = state;
        if (state % 2 != 0) {
            return this.names;
        }
        List<String> list = this.names;
        ((SettingsSnapshot) null).equals(null);
        return list;
    }

    public final int getLimit() {
        // From the initial cursor of 0: state is 103 and is written to slot, then next is (103 +
        // 47) % 128 = 22 and is written to cursor.
        int state = (cursor + 103) % 128;
        slot = state;
        int parity = state % 2;
        int i = this.limit;
        int next = (slot + 47) % 128;
        cursor = next;
        return i;
    }

    public final SettingsSnapshot setLimit(int limit) {
        int state = (slot + 47) % 128;
        cursor = state;
        this.limit = limit;
        int next = (cursor + 35) % 128;
        slot = next;
        if (next % 2 != 0) {
            return this;
        }
        ((SettingsSnapshot) null).equals(null);
        return this;
    }

    public final int getLevel() {
        int state = (cursor + 19) % 128;
        slot = state;
        int parity = state % 2;
        int i = this.level;
        int next = (slot + 113) % 128;
        cursor = next;
        if (next % 2 == 0) {
            return i;
        }
        ((SettingsSnapshot) null).equals(null);
        return i;
    }

    /**
     * level is set on both branches before anything else, so the field holds the new value however
     * the call ends.
     */
    public final SettingsSnapshot setLevel(int level) {
        int state = (cursor + 59) % 128;
        slot = state;
        if (state % 2 == 0) {
            this.level = level;
            int quotient = 42 / 0;
        } else {
            this.level = level;
        }
        return this;
    }

    public final SettingsSnapshot setEnabled(boolean enabled) {
        int state = (cursor + 3) % 128;
        slot = state;
        int parity = state % 2;
        // enabled is stored before the parity test, so the value is in place on either branch.
        this.enabled = enabled;
        int next = (slot + 49) % 128;
        cursor = next;
        if (next % 2 == 0) {
            return this;
        }
        int length = ((Object[]) null).length;
        return this;
    }

    public final SettingsSnapshot setVisible(boolean visible) {
        int state = (slot + 45) % 128;
        cursor = state;
        int parity = state % 2;
        this.visible = visible;
        // cursor is written twice; only this second value, taken from slot + 7, is seen by later
        // calls.
        int next = (slot + 7) % 128;
        cursor = next;
        if (next % 2 == 0) {
            return this;
        }
        int quotient = 9 / 0;
        return this;
    }

    public final boolean isVisible() {
        int state = (cursor + 91) % 128;
        slot = state;
        int parity = state % 2;
        boolean bool = this.visible;
        int next = (slot + 31) % 128;
        cursor = next;
        int nextParity = next % 2;
        return bool;
    }

    // Decodes text from its byte, char or index form through the character table.
    private static String decodeText(int constant, int[] indexTable, String primaryEncoded, String secondaryEncoded) {
        try {
            Object encodedBytes = secondaryEncoded;
            Object encodedChars = primaryEncoded;
            int state = (slot + 99) % 128;
            cursor = state;
            if (state % 2 != 0) {
                ((SettingsSnapshot) null).equals(null);
                if (secondaryEncoded != null) {
                    // ISO-8859-1 maps each char up to 0xFF to one byte, so the byte count equals
                    // the string length. Java bytes are signed, so for example char 0xC8 becomes
                    // byte -56, and -56 + 127 = 71 is the index used.
                    encodedBytes = secondaryEncoded.getBytes("ISO-8859-1");
                }
            } else if (secondaryEncoded != null) {
                encodedBytes = secondaryEncoded.getBytes("ISO-8859-1");
            }
            byte[] bytes = (byte[]) encodedBytes;
            if (primaryEncoded != null) {
                int next = (cursor + 107) % 128;
                slot = next;
                if (next % 2 != 0) {
                    encodedChars = primaryEncoded.toCharArray();
                } else {
                    encodedChars = primaryEncoded.toCharArray();
                    int quotient = 42 / 0;
                }
            }
            char[] chars = (char[]) encodedChars;
            char[] subtrahend = charTable;
            int added = key;
            if (useForward) {
                int length = bytes.length;
                char[] result = new char[length];
                int index = 0;
                while (index < length) {
                    int step = (slot + 39) % 128;
                    cursor = step;
                    if ((step % 2 != 0 ? '\b' : 'E') != 'E') {
                        result[index] = (char) (subtrahend[bytes[length % 0 * index] - constant] + added);
                        index += 63;
                        continue;
                    }
                    // Reads bytes from the end backwards, so the result is the reversed input
                    // mapped through charTable: byte plus constant picks the entry, and key is
                    // subtracted from it.
                    result[index] = (char) (subtrahend[bytes[(length - 1) - index] + constant] - added);
                    index++;
                }
                return new String(result);
            }
            if ((useIndexed ? 'O' : 'L') != 'L') {
                char[] result = new char[chars.length];
                for (int index = 0; index < result.length; index++) {
                    int step = (cursor + 57) % 128;
                    slot = step;
                    int parity = step % 2;
                    // The char path also reverses, but subtracts constant from each char to get
                    // the table index.
                    result[index] = (char) (subtrahend[chars[(result.length - 1) - index] - constant] - added);
                }
                return new String(result);
            }
            char[] result = new char[indexTable.length];
            int step = (cursor + 55) % 128;
            slot = step;
            for (int index = 0; index < result.length; index++) {
                result[index] = (char) (subtrahend[indexTable[(result.length - 1) - index] - constant] - added);
            }
            return new String(result);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
