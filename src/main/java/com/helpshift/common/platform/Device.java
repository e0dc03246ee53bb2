/*
 * Uses the offset in effect at the current moment, so it includes daylight saving and can change
 * over the year.
 */
package com.helpshift.common.platform;

import java.util.TimeZone;

/**
 * The device's clock settings.
 */
public class Device {
    /** The offset of the device's time zone from UTC now, in milliseconds. */
    public long getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }
}
