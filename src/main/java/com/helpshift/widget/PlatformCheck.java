/*
 * Adds an enabled flag, false until set, that notifies listeners only when it changes.
 */
package com.helpshift.widget;

/**
 * A control of a screen that can also be turned off (enabled).
 */
public class PlatformCheck extends Widget {
    private volatile boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        // Setting the current value again sends no notification.
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyChanged();
        }
    }
}
