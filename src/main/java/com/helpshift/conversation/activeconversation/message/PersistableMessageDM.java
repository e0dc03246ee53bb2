/*
 * A contract for messages that write their own changes to storage, given the platform and the
 * conversation they belong to.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;

public interface PersistableMessageDM {
    /** Writes the message's changes to the SDK's storage. Failures are RootAPIExceptions. */
    void persist(Platform platform, Conversation conversation);
}
