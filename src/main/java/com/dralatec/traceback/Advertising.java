/*
 * Groups the enums that turn ad kinds, advertiser id kinds and creative kinds into the integers
 * the SDK reports. Each constant's number is read back through its enum's getValue.
 */
package com.dralatec.traceback;

/**
 * Kinds of ads and of advertiser ids the SDK reports.
 */
public final class Advertising {

    public enum AdType {
        BANNER(1),
        NATIVE(2),
        NATIVE_HTML(3),
        EXTERNAL(4),
        INTERSTITIAL(5);

        private final int value;

        AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The type with the value, or null (a full-screen ad of no listed type). */
        public static AdType fromInt(int value) {
            // Linear scan over all constants: 3 returns NATIVE_HTML, while 0 or 6 matches none and
            // falls through to null, so callers must handle null.
            for (AdType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public enum AdvertiserIdType {
        PACKAGE_NAME(1),
        AMAZON_ID(2),
        DOMAIN(3);

        private final int value;

        AdvertiserIdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The kinds of creative a connector describes; the connectors name them. */
    public enum CreativeType {
        /**
         * With no constants there is no instance to call getValue on. A constant added here gets
         * its position in the list as its value, so reordering the list changes the reported
         * numbers.
         */
        ;

        public int getValue() {
            return ordinal();
        }
    }
}
