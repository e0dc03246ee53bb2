package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.util.DateUtils;

/**
 * One message of a conversation, from the user or from support. Times are the backend's
 * timestamps (DateUtils.timestampFormat).
 */
public abstract class Message2 {
    public final MessageType messageType;
    /** The row in the SDK's storage, null until stored. */
    public Long localId;
    /** The backend's id, null until the backend has the message. */
    public String serverId;
    public Long conversationLocalId;
    public String body;
    public String author;
    public String createdAt;
    /** The local path or the address of the message's file, if it has one. */
    public String attachment;
    /** Support withdrew the message. */
    public boolean redacted;

    protected Message2(MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * An empty message of the type, of the class that type stands for.
     */
    public static Message2 of(MessageType type) {
        switch (type) {
            case USER_TEXT:
                return new UserMessage();
            case SCREENSHOT:
                return new ScreenshotMessage();
            case ADMIN_ATTACHMENT:
                return new AdminAttachmentMessageDM();
            case ADMIN_IMAGE_ATTACHMENT:
                return new AdminImageAttachmentMessageDM();
            default:
                return new AdminTextMessage();
        }
    }

    public String getBody() {
        return body;
    }

    /** The creation time in epoch milliseconds. */
    public long getCreatedAt() {
        return DateUtils.toEpochTime(createdAt);
    }

    public void setRedacted(boolean redacted) {
        this.redacted = redacted;
    }

    /** Whether support wrote it. */
    public boolean isFromSupport() {
        return !(this instanceof UserMessage);
    }
}
