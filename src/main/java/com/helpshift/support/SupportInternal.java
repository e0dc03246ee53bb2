/*
 * Declares one nested enum for when the FAQ screens offer contact-us; it holds no state.
 */
package com.helpshift.support;

/**
 * Support options shared with the SDK's screens.
 */
public class SupportInternal {
    /**
     * When the FAQ screens offer contact-us.
     */
    public enum EnableContactUs {
        ALWAYS,
        AFTER_VIEWING_FAQS
    }
}
