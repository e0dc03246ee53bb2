/*
 * A contract for resending; each implementation decides from its own state whether to send again.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;

public interface RetryableMessageDM {
    /** Sends the message again if the backend does not have it yet. Failures are RootAPIExceptions. */
    void retry(Platform platform, Conversation conversation);
}
