/*
 * Decides once, at construction, whether the attach control is visible; later changes to the
 * settings or the conversation are not picked up.
 */
package com.helpshift.widget;

import com.helpshift.configuration.domainmodel.SettingsDM;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.inbox.ConversationSession;

/**
 * The conversation screen's attach button: shown for an issue (not a pre-issue) that is open,
 * unless the settings turn attachments off ("disableAttachment").
 */
public class ConversationWidget extends PlatformCheck {
    public ConversationWidget(SettingsDM settings, Conversation conversation, ConversationSession session) {
        // For example, an active issue with disableAttachment false is visible, while a pre-issue
        // never is.
        setVisible(!settings.getBoolean("disableAttachment") && !conversation.isPreissue() && conversation.isActive());
    }
}
