/*
 * Holds upload settings in plain per-instance fields: a timeout, a limit and a port as ints, three
 * longs, three string lists, two strings and a flag. Each field has a matching getter and a
 * chainable setter. Every accessor also advances two static counters, which carry over from call
 * to call across all instances and choose between branches that store or return the same field.
 * The default url and label come from the private decode routine, which reads the static tables
 * that class initialization fills before any instance initializer runs.
 */
package com.dralatec.traceback.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Mutable builder-style settings holder. Every setter returns this so calls can be chained. Each
 * instance starts with the defaults below until a setter replaces them.
 */
public final class UploadConfig {
    /**
     * These static fields are shared by all instances and are written on every call without
     * synchronization.
     */
    private static short[] encodedShorts;
    /**
     * branchCounter starts at 0 and branchToggle at 1. Accessors rewrite them as (counter +
     * constant) % 128, so later branch choices depend on the whole call history across all
     * instances and threads.
     */
    private static int branchCounter;
    private static int branchToggle = 1;
    /**
     * Read only by decode, together with charBase, lengthBase and indexBase. The url and label
     * initializers call decode, so these values must already be set when an instance is built, and
     * static initialization ensures that.
     */
    private static byte[] encodedBytes = {1, 5, -1, -5, 5, -3, 2, 3, 5, -1, -3, -2, 17, -2, -7, 7};
    private static int charBase = 1751598454;
    private static int lengthBase = 6;
    private static int indexBase = -1657640740;
    /**
     * Default timeout is 120 seconds, stored as 120 * 1000 = 120000 milliseconds in an int.
     */
    private int timeoutMillis = (int) TimeUnit.SECONDS.toMillis(120L);
    private int limit = 40;
    private int port = 9985;
    private long baseTime = 0L;
    /**
     * The three time values default to 0 and are stored as given, with no unit conversion or range
     * check.
     */
    private long delay = 0L;
    private long interval = 0L;
    /**
     * The lists start empty, not null. The list getters return these same objects, so a caller
     * that changes a returned list changes this configuration.
     */
    private List<String> hosts = new ArrayList<>();
    private List<String> paths = new ArrayList<>();
    private List<String> tags = new ArrayList<>();
    /**
     * Both string defaults are built once per instance and interned, so equal results share one
     * String object.
     */
    private String url = decode((short) 0, -7, -1751598342, (byte) 0, 1657640740).intern();
    private String label = decode((short) 0, -7, -1751598353, (byte) 0, 1657640747).intern();
    private boolean enabled = false;

    /**
     * Replaces the value that getUrl returns. A null is stored as given.
     */
    public final UploadConfig setUrl(String url) {
        // Each step adds a constant to one counter and stores the sum mod 128. From the start
        // values (counter 0, toggle 1), a first setUrl sets branchToggle to 73 and branchCounter
        // to (73 + 115) % 128 = 60. Since 188 is even, the plain return at the end runs.
        int step = branchCounter + 73;
        // Adding a positive constant and taking % 128 keeps both counters in the range 0 to 127,
        // because they start non-negative.
        branchToggle = step % 128;
        int parity = step % 2;
        this.url = url;
        int next = branchToggle + 115;
        branchCounter = next % 128;
        // The branch depends only on the parity of next, which follows from the shared counters
        // and not from this instance or its argument.
        if ((next % 2 != 0 ? 1 : 0) != 0) {
            try {
                ((UploadConfig) null).baseHashCode();
                return this;
            } catch (Throwable e) {
                throw e;
            }
        }
        return this;
    }

    /**
     * Replaces the value that getLabel returns.
     */
    public final UploadConfig setLabel(String label) {
        // As in every accessor here, the field write does not depend on the counters. Besides
        // label, only the shared counters change.
        int step = branchCounter + 31;
        branchToggle = step % 128;
        int parity = step % 2;
        this.label = label;
        int next = branchCounter + 81;
        branchToggle = next % 128;
        int nextParity = next % 2;
        return this;
    }

    /**
     * Stores any int as the port, with no range check. Both branches store the same value.
     */
    public final UploadConfig setPort(int port) {
        int step = branchToggle + 37;
        branchCounter = step % 128;
        // An odd step maps to 69 and an even one to 44, so the test is simply whether step is odd.
        // From toggle 1, step is 38, which is even, so the else branch stores the port.
        if ((step % 2 != 0 ? 69 : 44) != 44) {
            this.port = port;
            try {
                ((UploadConfig) null).baseHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.port = port;
        }
        return this;
    }

    /**
     * Returns the value last set by setDelay, or 0 by default.
     */
    public final long getDelay() {
        // From counter 0, step is 55, which is odd, so the test yields 0 and the first branch
        // reads the field directly.
        int step = branchCounter + 55;
        branchToggle = step % 128;
        long delay;
        if ((step % 2 == 0 ? 1 : 0) != 1) {
            delay = this.delay;
        } else {
            delay = this.delay;
            try {
                ((UploadConfig) null).baseHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = branchToggle + 121;
        branchCounter = next % 128;
        int parity = next % 2;
        return delay;
    }

    /**
     * Returns the live hosts list, which setHosts replaces with a copy.
     */
    public final List<String> getHosts() {
        // From toggle 1, step is 76, which is even and maps to 1, so the first branch returns the
        // list directly.
        int step = branchToggle + 75;
        branchCounter = step % 128;
        List<String> hosts;
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            hosts = this.hosts;
        } else {
            hosts = this.hosts;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = branchToggle + 23;
        branchCounter = next % 128;
        int parity = next % 2;
        return hosts;
    }

    /**
     * Returns the value last set by setInterval, or 0 by default.
     */
    public final long getInterval() {
        int step = branchCounter + 31;
        branchToggle = step % 128;
        long interval;
        // 48 marks an even step. From counter 0, step is 31, which is odd, gives 41 and takes the
        // first branch.
        if ((step % 2 == 0 ? 48 : 41) != 48) {
            interval = this.interval;
        } else {
            interval = this.interval;
            try {
                ((UploadConfig) null).baseHashCode();
            } catch (Throwable e) {
                throw e;
            }
        }
        return interval;
    }

    /**
     * Returns the value last set by setBaseTime, or 0 by default.
     */
    public final long getBaseTime() {
        // Both counter writes read branchToggle, so branchCounter ends at (toggle + 29) % 128.
        // From toggle 1 it ends at 30.
        int step = branchToggle + 117;
        branchCounter = step % 128;
        int parity = step % 2;
        long baseTime = this.baseTime;
        int next = branchToggle + 29;
        branchCounter = next % 128;
        int nextParity = next % 2;
        return baseTime;
    }

    /**
     * Returns the value set by setUrl, not the one set by setLabel.
     */
    public final String getUrl() {
        int step = branchToggle + 65;
        branchCounter = step % 128;
        int parity = step % 2;
        int fallback = 0;
        String url;
        // An odd parity maps to 0 and reaches the first branch, while an even one maps to 1 and
        // reaches the else branch. From toggle 1, step is 66, which is even.
        if ((parity != 0 ? 0 : 1) != 1) {
            url = this.url;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            url = this.url;
        }
        int next = branchCounter + 21;
        branchToggle = next % 128;
        // fallback is 0, so an odd next returns at once. After the step above, the counter is 66
        // and next is 87, which is odd.
        if ((next % 2 == 0 ? 1 : fallback) != 1) {
            return url;
        }
        try {
            int length = ((Object[]) null).length;
            return url;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the value set by setLabel.
     */
    public final String getLabel() {
        int step = branchCounter + 65;
        branchToggle = step % 128;
        String label;
        // An odd step maps to 1 and goes to the else branch. From counter 0, step is 65.
        if ((step % 2 == 0 ? 0 : 1) != 1) {
            label = this.label;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            label = this.label;
        }
        int next = branchToggle + 29;
        branchCounter = next % 128;
        // 69 stands for an odd next and 34 for an even one. Only an even next reaches the plain
        // return at the end.
        if ((next % 2 != 0 ? 69 : 34) != 34) {
            try {
                int trap = 0 / 0;
                return label;
            } catch (Throwable e) {
                throw e;
            }
        }
        return label;
    }

    /**
     * Returns the timeout in milliseconds, which setTimeoutMillis sets. The default is 120000.
     */
    public final int getTimeoutMillis() {
        int step = branchCounter + 7;
        branchToggle = step % 128;
        int timeoutMillis;
        // From counter 0, step is 7, which is odd and maps to 95, so the first branch reads the
        // field.
        if ((step % 2 == 0 ? 31 : 95) != 31) {
            timeoutMillis = this.timeoutMillis;
        } else {
            timeoutMillis = this.timeoutMillis;
            try {
                int trap = 21 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return timeoutMillis;
    }

    /**
     * Returns the port, which setPort sets. The default is 9985.
     */
    public final int getPort() {
        int step = branchToggle + 105;
        branchCounter = step % 128;
        int port;
        // From toggle 1, step is 106, which is even and maps to 0, so the first branch reads the
        // field.
        if ((step % 2 != 0 ? 1 : 0) != 1) {
            port = this.port;
        } else {
            port = this.port;
            try {
                int trap = 85 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return port;
    }

    /**
     * Returns the limit, which setLimit sets. The default is 40.
     */
    public final int getLimit() {
        int step = branchToggle + 33;
        branchCounter = step % 128;
        int parity = step % 2;
        int limit = this.limit;
        int next = branchToggle + 87;
        branchCounter = next % 128;
        // Both counter writes read branchToggle, so the write two statements up is replaced. From
        // toggle 1, next is 88, which is even, so the first return runs.
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return limit;
        }
        try {
            int trap = 4 / 0;
            return limit;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sets the timeout in milliseconds, the value that getTimeoutMillis returns.
     */
    public final UploadConfig setTimeoutMillis(int timeoutMillis) {
        int step = branchCounter + 61;
        branchToggle = step % 128;
        // From counter 0, step is 61, which is odd and maps to 54, so the else branch stores the
        // value.
        if ((step % 2 == 0 ? 93 : 54) != 54) {
            this.timeoutMillis = timeoutMillis;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.timeoutMillis = timeoutMillis;
        }
        // next reads branchCounter, not the toggle just written. From counter 0 it is 13, which is
        // odd and maps to 17, so the method returns at once.
        int next = branchCounter + 13;
        branchToggle = next % 128;
        if ((next % 2 == 0 ? 48 : 17) != 48) {
            return this;
        }
        try {
            ((UploadConfig) null).baseHashCode();
            return this;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Sets the limit, the value that getLimit returns.
     */
    public final UploadConfig setLimit(int limit) {
        int step = branchToggle + 43;
        branchCounter = step % 128;
        // From toggle 1, step is 44, which is even and maps to 1, so the else branch stores the
        // limit.
        if ((step % 2 != 0 ? 0 : 1) != 1) {
            this.limit = limit;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.limit = limit;
        }
        // Again derived from branchToggle, replacing branchCounter. From toggle 1, next is 88,
        // which is even and maps to 63, so the final return runs.
        int next = branchToggle + 87;
        branchCounter = next % 128;
        if ((next % 2 != 0 ? 20 : 63) != 63) {
            try {
                int length = ((Object[]) null).length;
                return this;
            } catch (Throwable e) {
                throw e;
            }
        }
        return this;
    }

    /**
     * Sets the value that getBaseTime returns.
     */
    public final UploadConfig setBaseTime(long baseTime) {
        int step = branchToggle + 43;
        branchCounter = step % 128;
        // From toggle 1, step is 44, which is even and maps to 38, so the first branch stores the
        // value.
        if ((step % 2 != 0 ? 27 : 38) != 27) {
            this.baseTime = baseTime;
        } else {
            this.baseTime = baseTime;
            try {
                int trap = 62 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = branchToggle + 61;
        branchCounter = next % 128;
        int parity = next % 2;
        return this;
    }

    /**
     * Replaces the hosts with a copy of the list. A null list throws NullPointerException from the
     * ArrayList constructor. Later changes to the caller's list do not reach this configuration.
     */
    public final UploadConfig setHosts(List<String> list) {
        // The copy is made before the counters move, so a null list throws while the counters stay
        // unchanged.
        hosts = new ArrayList<>(list);
        int step = branchCounter + 39;
        branchToggle = step % 128;
        int parity = step % 2;
        return this;
    }

    /**
     * Sets the value that getDelay returns.
     */
    public final UploadConfig setDelay(long delay) {
        int step = branchCounter + 59;
        branchToggle = step % 128;
        // From counter 0, step is 59, which is odd and maps to 74, so the first branch stores the
        // delay.
        if ((step % 2 == 0 ? 32 : 74) != 32) {
            this.delay = delay;
        } else {
            this.delay = delay;
            try {
                int trap = 9 / 0;
            } catch (Throwable e) {
                throw e;
            }
        }
        return this;
    }

    /**
     * Sets the value that getInterval returns.
     */
    public final UploadConfig setInterval(long interval) {
        int step = branchCounter + 1;
        branchToggle = step % 128;
        // From counter 0, step is 1, which is odd and maps to 0, so the else branch stores the
        // interval.
        if ((step % 2 != 0 ? 0 : 1) != 0) {
            this.interval = interval;
            try {
                int trap = 34 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            this.interval = interval;
        }
        return this;
    }

    /**
     * Returns the live paths list, which setPaths replaces with a copy.
     */
    public final List<String> getPaths() {
        int step = branchToggle + 19;
        branchCounter = step % 128;
        List<String> paths;
        // From toggle 1, step is 20, which is even and maps to 36, so the first branch reads the
        // list.
        if ((step % 2 != 0 ? 84 : 36) != 84) {
            paths = this.paths;
        } else {
            paths = this.paths;
            try {
                int length = ((Object[]) null).length;
            } catch (Throwable e) {
                throw e;
            }
        }
        int next = branchToggle + 33;
        branchCounter = next % 128;
        if ((next % 2 != 0 ? 1 : 0) != 1) {
            return paths;
        }
        try {
            int trap = 43 / 0;
            return paths;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * Returns the live tags list, which setTags replaces with a copy.
     */
    public final List<String> getTags() {
        int step = branchToggle + 123;
        branchCounter = step % 128;
        List<String> tags;
        // From toggle 1, step is 124, which is even and maps to 0, so the else branch reads the
        // list.
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            tags = this.tags;
            try {
                ((UploadConfig) null).baseHashCode();
            } catch (Throwable e) {
                throw e;
            }
        } else {
            tags = this.tags;
        }
        int next = branchToggle + 103;
        branchCounter = next % 128;
        int parity = next % 2;
        return tags;
    }

    /**
     * Copies the list into tags. The copy happens before any other step, so a null list fails
     * before anything else changes.
     */
    public final UploadConfig setTags(List<String> list) {
        tags = new ArrayList<>(list);
        int step = branchToggle + 111;
        branchCounter = step % 128;
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            try {
                int length = ((Object[]) null).length;
                return this;
            } catch (Throwable e) {
                throw e;
            }
        }
        return this;
    }

    /**
     * Copies the list into paths. A null list fails the same way as in setTags.
     */
    public final UploadConfig setPaths(List<String> list) {
        paths = new ArrayList<>(list);
        // The counters move only after the copy, so a failed copy leaves both the counters and
        // paths unchanged.
        int step = branchCounter + 85;
        branchToggle = step % 128;
        if ((step % 2 == 0 ? 1 : 0) != 0) {
            try {
                int length = ((Object[]) null).length;
                return this;
            } catch (Throwable e) {
                throw e;
            }
        }
        return this;
    }

    /**
     * Sets the flag that isEnabled returns. The default is false.
     */
    public final UploadConfig setEnabled(boolean enabled) {
        int step = branchToggle + 49;
        branchCounter = step % 128;
        int parity = step % 2;
        // The flag write is unconditional. Both counter writes in this method read branchToggle.
        this.enabled = enabled;
        int next = branchToggle + 87;
        branchCounter = next % 128;
        int nextParity = next % 2;
        return this;
    }

    public final boolean isEnabled() {
        int step = branchToggle + 5;
        branchCounter = step % 128;
        boolean enabled;
        // From toggle 1, step is 6, which is even and maps to 0, so the else branch reads the
        // flag.
        if ((step % 2 != 0 ? 1 : 0) != 0) {
            enabled = this.enabled;
            try {
                int trap = 1 / 0;
            } catch (Throwable e) {
                throw e;
            }
        } else {
            enabled = this.enabled;
        }
        int next = branchCounter + 45;
        branchToggle = next % 128;
        int parity = next % 2;
        return enabled;
    }

    // Builds a string from the encoded lookup tables.
    private static String decode(short delta, int lengthSeed, int charSeed, byte mask, int indexSeed) {
        // The output length equals the computed length. A length of zero or less gives an empty
        // string.
        StringBuilder builder = new StringBuilder();
        // If lengthSeed plus lengthBase is exactly -1, the length is read from the table at
        // indexBase + indexSeed. Any other sum is used directly as the length.
        int length = lengthSeed + lengthBase;
        int fromTable;
        // A sum of exactly -1 selects the table lookup. fromTable also adds 1 to the start index
        // later.
        if (length == -1) {
            int step = branchToggle + 43;
            branchCounter = step % 128;
            int parity = step % 2;
            fromTable = 1;
        } else {
            fromTable = 0;
        }
        lengthLookup: {
            if (fromTable != 0) {
                int step = branchToggle + 101;
                branchCounter = step % 128;
                if (step % 2 != 0) {
                    byte[] bytes = encodedBytes;
                    int missing;
                    try {
                        int trap = 61 / 0;
                        missing = bytes != null ? 0 : 1;
                    } catch (Throwable e) {
                        throw e;
                    }
                    if (missing != 1) {
                        // The table byte plus lengthBase is cast to byte, so the length wraps into
                        // -128 to 127. For example, a sum of 130 wraps to -126, and the loop is
                        // skipped.
                        length = (byte) (encodedBytes[indexBase + indexSeed] + lengthBase);
                        break lengthLookup;
                    }
                } else if ((encodedBytes != null ? 1 : 0) != 0) {
                    length = (byte) (encodedBytes[indexBase + indexSeed] + lengthBase);
                    break lengthLookup;
                }
                // This line is reached only when the byte table is null. The short table is then
                // read at the same index.
                length = (short) (encodedShorts[indexBase + indexSeed] + lengthBase);
                int next = branchToggle + 99;
                branchCounter = next % 128;
                int parity = next % 2;
            }
        }
        // Non-positive lengths skip the loop, so the builder stays empty.
        if ((length > 0 ? 1 : 0) == 1) {
            int step = branchToggle + 87;
            branchCounter = step % 128;
            int start;
            int adjust;
            if (step % 2 != 0) {
                // Because + binds tighter than <<, this shifts (indexSeed + length) left by 4 and
                // then by indexBase. Java uses only the low five bits of indexBase as the shift
                // distance.
                start = indexSeed + length << 4 << indexBase;
                if (fromTable == 0) {
                    adjust = 0;
                } else {
                    adjust = 1;
                }
            } else {
                // For example, if indexSeed + indexBase is 0 and the length is 5, start is 3.
                start = indexSeed + length - 2 + indexBase;
                if (fromTable == 0) {
                    adjust = 0;
                } else {
                    adjust = 1;
                }
            }
            // adjust adds 1 only when the length came from the table. With the example above and a
            // table length, index becomes 4 and the loop reads entries 4, 3, 2 and 1.
            int index = start + adjust;
            // The int sum wraps on overflow, and the cast keeps only its low 16 bits as the first
            // character.
            char c = (char) (charSeed + charBase);
            builder.append(c);
            // Runs length - 1 times after the first character. For example, a length of 4 appends
            // three more characters.
            for (int pos = 1; (pos < length ? 0 : 1) != 1; pos++) {
                // loopStep's parity picks which branch tests the tables, but either one reads the
                // short table only when the byte table is null.
                int loopStep = branchCounter + 89;
                branchToggle = loopStep % 128;
                int nextIndex;
                short value;
                readValue: {
                    short[] shorts;
                    if ((loopStep % 2 == 0 ? 0 : 1) != 1) {
                        byte[] bytes = encodedBytes;
                        try {
                            int trap = ((Object[]) null).length;
                        } catch (Throwable e1) {
                            throw e1;
                        }
                        if (bytes == null) {
                            shorts = encodedShorts;
                            nextIndex = index - 1;
                            // The short table is used only when the byte table is null. Entries
                            // are widened, offset by delta, and truncated back to short.
                            value = (short) (shorts[index] + delta);
                            break readValue;
                        }
                    } else if ((encodedBytes != null ? 1 : 0) == 0) {
                        shorts = encodedShorts;
                        nextIndex = index - 1;
                        value = (short) (shorts[index] + delta);
                        break readValue;
                    }
                    int innerStep = branchToggle + 81;
                    branchCounter = innerStep % 128;
                    int parity = innerStep % 2;
                    byte[] bytes = encodedBytes;
                    nextIndex = index - 1;
                    // The byte entry plus delta is truncated to a byte, so the value stays in -128
                    // to 127 before it is combined with the mask.
                    value = (byte) (bytes[index] + delta);
                }
                // Each character is the previous one plus (value XOR mask), wrapping within 16
                // bits. The characters are therefore cumulative, and changing one table entry
                // shifts every character after it.
                c += value ^ mask;
                // The table is read backwards, one entry per character, starting at the index
                // computed before the loop.
                index = nextIndex;
                // Each character is appended as soon as it is formed, so the output follows the
                // table from the start index downward.
                builder.append(c);
            }
        }
        return builder.toString();
    }

    /**
     * Returns Object's identity-based hash for this instance, since the class does not override
     * hashCode.
     */
    private int baseHashCode() {
        return super.hashCode();
    }
}
