/*
 * A contract for messages that post themselves, given the platform and their conversation.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;

public interface SendableMessageDM {
    /** Sends the message to the backend. Failures are RootAPIExceptions. */
    void send(Platform platform, Conversation conversation);
}
