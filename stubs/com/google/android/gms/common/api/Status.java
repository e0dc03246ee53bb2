// Stand-in for Play services' Status; mb() is the name its callers use for isSuccess().
package com.google.android.gms.common.api;

public class Status {
    private final boolean success;

    public Status(boolean success) {
        this.success = success;
    }

    /** isSuccess: false when the request timed out. */
    public boolean mb() {
        return success;
    }
}
