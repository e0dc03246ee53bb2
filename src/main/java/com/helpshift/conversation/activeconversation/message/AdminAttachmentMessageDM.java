/*
 * Support's file message, which holds the screen's list so that redacting the message refreshes
 * that list at once. The package constructor lets the image subclass pass its own type.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.conversation.view.ConversationListView;

/**
 * A file from support; its attachment is the file's address on the backend.
 */
public class AdminAttachmentMessageDM extends Message {
    /** The list that shows this message, or null: it is refreshed when the message changes. */
    ConversationListView view;

    public AdminAttachmentMessageDM() {
        this(MessageType.ADMIN_ATTACHMENT);
    }

    AdminAttachmentMessageDM(MessageType type) {
        super(type);
    }

    public void setView(ConversationListView view) {
        this.view = view;
    }

    /** A withdrawn file leaves the list at once. */
    @Override
    public void setRedacted(boolean redacted) {
        // The flag is set before the refresh, so the refreshed list already sees the message as
        // not visible; with no view set, only the flag changes.
        super.setRedacted(redacted);
        if (view != null) {
            view.refresh();
        }
    }
}
