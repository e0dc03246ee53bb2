/*
 * Holds whether a new message arrived while the jump button shows, and notifies listeners only
 * when that flag flips.
 */
package com.helpshift.widget;

/**
 * The button that jumps to the newest message, shown while the list is scrolled up; newMessage:
 * one arrived meanwhile.
 */
public class ScrollJumperWidget extends Widget {
    private volatile boolean newMessage;

    public boolean isNewMessage() {
        return newMessage;
    }

    public void setNewMessage(boolean newMessage) {
        // Setting the same value again sends no notification.
        if (this.newMessage != newMessage) {
            this.newMessage = newMessage;
            notifyChanged();
        }
    }
}
