package com.dralatec.traceback.internal;

/**
 * Holds per-connector state behind getters and setters: a URL, a token, a page title, and the
 * ready, running, debug, visible and paused flags. Every accessor also advances two static
 * counters shared by all instances by adding a constant and reducing modulo 128. In most accessors
 * the parity of the result selects a branch. The constructor decodes the initial token and starts
 * ready, running, visible and paused as true and debug as false. Only the token accessors are
 * synchronized, and the counters are updated without locking.
 */
public final class ConnectorState
{
    // Rolling counters that pick the branch taken in each call.
    private static int branchState;
    /**
     * Starts at 1 while branchState starts at 0. The first getToken therefore computes 0 + 33 = 33
     * and stores 33 here; 33 is odd, so the else branch runs.
     */
    private static int branchSeed = 1;
    /**
     * decodeString clones this array before using it as the key, so any change made through the
     * key during decoding stays off this shared array.
     */
    private static int[] table = {};
    private String url;
    private String token;
    private boolean ready;
    private boolean running;
    private String pageTitle;
    private boolean debugMode;
    private boolean visible;
    private boolean paused;

    public ConnectorState() {
        super();
        this.url = "";
        // The token starts as the first seven decoded characters, interned so that equal strings
        // share one instance.
        this.token = decodeString(new int[]{}, 7).intern();
        this.ready = true;
        this.running = true;
        this.pageTitle = null;
        this.debugMode = false;
        this.visible = true;
        this.paused = true;
    }

    /**
     * Synchronized on the instance, so it cannot interleave with setToken on the same object; the
     * static counters are still shared across instances.
     */
    public final synchronized String getToken() {
        final int next = branchState + 33;
        branchSeed = next % 128;
        String token;
        if (next % 2 == 0) {
            token = this.token;
            ((ConnectorState) null).superHashCode();
        } else {
            token = this.token;
        }
        // With branchSeed at 33 this gives 142, so branchState becomes 14 for the next accessor.
        final int after = branchSeed + 109;
        branchState = after % 128;
        return token;
    }

    public final synchronized void setToken(final String token) {
        final int next = branchSeed + 57;
        branchState = next % 128;
        this.token = token;
        // Reads branchSeed again rather than the value just stored, so it overwrites the
        // branchState written above. With branchSeed 33 this gives 138 and branchState 10.
        final int after = branchSeed + 105;
        branchState = after % 128;
        if (after % 2 != 0) {
            ((ConnectorState) null).superHashCode();
        }
    }

    public final String getPageTitle() {
        final int next = branchState + 115;
        branchSeed = next % 128;
        final String pageTitle = this.pageTitle;
        final int after = branchSeed + 123;
        branchState = after % 128;
        if (after % 2 == 0) {
            return pageTitle;
        }
        final int quotient = 66 / 0;
        return pageTitle;
    }

    public final void setPageTitle(final String pageTitle) {
        final int next = branchSeed + 83;
        branchState = next % 128;
        // Both branches store the new title first, so the field is updated whichever way the
        // parity falls.
        if (next % 2 != 0) {
            this.pageTitle = pageTitle;
            final int quotient = 75 / 0;
        } else {
            this.pageTitle = pageTitle;
        }
        final int after = branchSeed + 85;
        branchState = after % 128;
        if (after % 2 == 0) {
            return;
        }
        ((ConnectorState) null).superHashCode();
    }

    public final String getUrl() {
        final int next = branchSeed + 47;
        branchState = next % 128;
        final String url = this.url;
        final int after = branchSeed + 103;
        branchState = after % 128;
        if (after % 2 != 0) {
            final int length = ((Object[]) null).length;
            return url;
        }
        return url;
    }

    public final void setUrl(final String url) {
        final int next = branchSeed + 15;
        branchState = next % 128;
        this.url = url;
        // No branch here: the URL is stored unconditionally and only the counters advance. For
        // example, branchSeed 1 gives branchState 16, then branchSeed (16 + 115) % 128 = 3.
        final int after = branchState + 115;
        branchSeed = after % 128;
    }

    public final boolean isReady() {
        final int next = branchSeed + 117;
        branchState = next % 128;
        boolean ready;
        if (next % 2 != 0) {
            ready = this.ready;
            final int quotient = 84 / 0;
        } else {
            ready = this.ready;
        }
        return ready;
    }

    public final void setReady(final boolean ready) {
        final int next = branchSeed + 31;
        branchState = next % 128;
        this.ready = ready;
        final int after = branchState + 83;
        branchSeed = after % 128;
        if (after % 2 == 0) {
            final int length = ((Object[]) null).length;
        }
    }

    public final boolean isRunning() {
        final int next = branchState + 13;
        branchSeed = next % 128;
        boolean running;
        if (next % 2 != 0) {
            running = this.running;
        } else {
            running = this.running;
            final int quotient = 83 / 0;
        }
        return running;
    }

    public final void setRunning(final boolean running) {
        final int next = branchSeed + 85;
        branchState = next % 128;
        this.running = running;
        final int after = branchState + 67;
        branchSeed = after % 128;
        if (after % 2 == 0) {
            final int length = ((Object[]) null).length;
        }
    }

    public final boolean isDebugMode() {
        final int next = branchState + 83;
        branchSeed = next % 128;
        // Has no branch; it only advances the counters and returns the flag.
        final boolean debugMode = this.debugMode;
        final int after = branchSeed + 9;
        branchState = after % 128;
        return debugMode;
    }

    public final void setDebugMode(final boolean debugMode) {
        final int next = branchState + 95;
        branchSeed = next % 128;
        this.debugMode = debugMode;
        final int after = branchSeed + 33;
        branchState = after % 128;
    }

    public final boolean isVisible() {
        final int next = branchSeed + 97;
        branchState = next % 128;
        final boolean visible = this.visible;
        final int after = branchSeed + 79;
        branchState = after % 128;
        if (after % 2 == 0) {
            return visible;
        }
        final int quotient = 99 / 0;
        return visible;
    }

    public final void setVisible(final boolean visible) {
        final int next = branchState + 25;
        branchSeed = next % 128;
        if (next % 2 == 0) {
            this.visible = visible;
            final int length = ((Object[]) null).length;
        } else {
            this.visible = visible;
        }
    }

    public final boolean isPaused() {
        final int next = branchState + 17;
        branchSeed = next % 128;
        boolean paused;
        if (next % 2 == 0) {
            paused = this.paused;
            final int quotient = 26 / 0;
        } else {
            paused = this.paused;
        }
        final int after = branchState + 109;
        branchSeed = after % 128;
        return paused;
    }

    public final void setPaused(final boolean paused) {
        final int next = branchState + 27;
        branchSeed = next % 128;
        if (next % 2 != 0) {
            this.paused = paused;
        } else {
            this.paused = paused;
            ((ConnectorState) null).superHashCode();
        }
    }

    // Decodes a string stored as pairs of ints, two chars per int.
    private static String decodeString(final int[] array, final int n) {
        // Each pair of ints yields four chars, the high then low 16 bits of each int, and the
        // block is transformed in place before being copied out.
        final char[] block = new char[4];
        final char[] chars = new char[array.length << 1];
        final int[] key = table.clone();
        final int next = branchSeed + 13;
        branchState = next % 128;
        int i = 0;
        // Steps two ints at a time and reads array[i + 1] unconditionally, so the input length
        // must be even.
        while (i < array.length) {
            block[0] = (char)(array[i] >> 16);
            block[1] = (char)array[i];
            final int second = i + 1;
            block[2] = (char)(array[second] >> 16);
            block[3] = (char)array[second];
            XteaCipher.transformBlock(block, key, false);
            // Pair index i maps to char offset 2*i; for example, ints 2 and 3 fill chars 4 to 7.
            final int offset = i << 1;
            chars[offset] = block[0];
            chars[offset + 1] = block[1];
            chars[offset + 2] = block[2];
            chars[offset + 3] = block[3];
            i += 2;
            final int after = branchState + 49;
            branchSeed = after % 128;
        }
        // Keeps only the first n chars, so n must not exceed twice the array length.
        return new String(chars, 0, n);
    }

    private int superHashCode() {
        return super.hashCode();
    }
}
