/*
 * Formats and parses the two date texts through two shared SimpleDateFormat instances. One is
 * fixed to UTC with US names; the other uses the device's default locale and time zone.
 * SimpleDateFormat is not thread-safe, so every use locks the instance it uses, and callers on any
 * thread can share them.
 */
package com.helpshift.common.util;

import com.helpshift.common.platform.Platform;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The SDK's two date forms: the backend's timestamps (UTC, to the millisecond) and the dates the
 * screens show (local). Parsing an unreadable text gives 0.
 */
public class DateUtils {
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
    /**
     * The locale is read once, at class load, so later changes to the device's locale do not reach
     * this formatter.
     */
    public static final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE, MMMM dd, yyyy", Locale.getDefault());

    static {
        // Runs after the field initializers, so the timestamp format is in UTC before any method
        // uses it; the shown-date format keeps the default time zone.
        timestampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /** Now, as a backend timestamp. */
    public static String getCurrentTime(Platform platform) {
        synchronized (timestampFormat) {
            return timestampFormat.format(new Date());
        }
    }

    /** A backend timestamp in epoch milliseconds. */
    public static long toEpochTime(String timestamp) {
        return parse(timestampFormat, timestamp);
    }

    /** A shown date in epoch milliseconds. */
    public static long parseTime(String date) {
        return parse(dateFormatter, date);
    }

    private static long parse(SimpleDateFormat format, String text) {
        synchronized (format) {
            try {
                return format.parse(text).getTime();
            } catch (ParseException | NullPointerException e) {
                return 0;
            }
        }
    }
}
