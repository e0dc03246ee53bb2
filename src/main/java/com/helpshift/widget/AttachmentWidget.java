/*
 * Holds a form's image draft and an enabled flag, and notifies listeners through notifyChanged
 * when either one changes.
 */
package com.helpshift.widget;

import com.helpshift.conversation.dto.ImageAttachment;

/**
 * The image a form sends with it (its draft), tappable while the form is enabled.
 */
public class AttachmentWidget extends Widget {
    /**
     * volatile so that reads from other threads see the latest draft without locking.
     */
    private volatile ImageAttachment draft;
    private volatile boolean enabled = true;

    public ImageAttachment getDraft() {
        return draft;
    }

    public void setDraft(ImageAttachment draft) {
        // Notifies even when the same draft is set again, unlike setEnabled.
        this.draft = draft;
        notifyChanged();
    }

    public String getPath() {
        return draft != null ? draft.path : null;
    }

    public boolean isClickable() {
        // False whenever no draft is set, even while enabled.
        return enabled && draft != null;
    }

    public void setEnabled(boolean enabled) {
        if (this.enabled != enabled) {
            this.enabled = enabled;
            notifyChanged();
        }
    }
}
