/*
 * A contract for a message's first write to storage, tied to its conversation.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;

public interface StorableMessageDM {
    /** Keeps a new message in the SDK's storage. Failures are RootAPIExceptions. */
    void store(Platform platform, Conversation conversation);
}
