package com.helpshift.common.util;

public class TimeUtils {
    /** A backend timestamp (such as a cursor) in epoch milliseconds; 0 when unreadable. */
    public static long parseTimestamp(String timestamp) {
        return DateUtils.toEpochTime(timestamp);
    }
}
