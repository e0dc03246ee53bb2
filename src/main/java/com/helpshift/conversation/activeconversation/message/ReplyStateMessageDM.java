/*
 * Lets a message switch whether the user may reply after it.
 */
package com.helpshift.conversation.activeconversation.message;

public interface ReplyStateMessageDM {
    /** Whether the user may reply once this message is sent. */
    void setReplyEnabled(boolean enabled);
}
