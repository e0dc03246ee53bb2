/*
 * A contract for messages that refresh themselves from the backend within their conversation.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;

public interface UpdatableMessageDM {
    /** Updates the message from the backend. Failures are RootAPIExceptions. */
    void update(Platform platform, Conversation conversation);
}
