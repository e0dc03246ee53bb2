/*
 * A contract for messages that send a local file; here the conversation comes first in the
 * arguments, unlike in the other contracts.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;

public interface UploadableMessageDM {
    /** Uploads the file at the local path under the file name. Failures are RootAPIExceptions. */
    void upload(Conversation conversation, Platform platform, String localPath, String fileName);
}
