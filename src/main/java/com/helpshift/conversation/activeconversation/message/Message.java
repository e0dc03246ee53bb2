/*
 * Base of every message. It holds the shared fields, a factory from type to subclass, and the
 * time, grouping and visibility rules the screen reads. A message's time comes from an explicitly
 * set epoch value or, without one, from parsing createdAt on each call. Subclasses override
 * setInputData to parse a bot's input and setRedacted to react to withdrawal, and copyFrom is how
 * split parts take their source's identity.
 */
package com.helpshift.conversation.activeconversation.message;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;
import com.helpshift.common.util.DateUtils;

/**
 * One message of a conversation, from the user or from support. Times are the backend's
 * timestamps (DateUtils.timestampFormat).
 */
public abstract class Message {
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
    /** Pinned messages group apart from the others on the screen. */
    public boolean pinned;
    /** The backend's JSON of the question a bot asks with the message (its input), or null. */
    String inputData;
    /**
     * Boxed so that null can mean unset; once set, it outranks createdAt.
     */
    private Long epochTime;
    /**
     * One state object per message, created with both flags false; getMessageState hands out this
     * same object, so callers change it in place.
     */
    private final MessageState messageState = new MessageState(false, false);
    /**
     * Set together with platform by setDependencies, and null until then.
     */
    Domain domain;
    Platform platform;

    protected Message(MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * An empty message of the type, of the class that type stands for.
     */
    public static Message of(MessageType type) {
        // Types with no case here (ADMIN_TEXT, OPTION_INPUT, FAQ_LIST and SEPARATOR) fall to the
        // default and become an AdminTextMessage typed ADMIN_TEXT, whatever type was asked for.
        switch (type) {
            case USER_TEXT:
                return new UserMessage();
            case SCREENSHOT:
                return new ScreenshotMessage();
            case ADMIN_ATTACHMENT:
                return new AdminAttachmentMessageDM();
            case ADMIN_IMAGE_ATTACHMENT:
                return new AdminImageAttachmentMessageDM();
            case USER_RESP_FOR_TEXT_INPUT:
            case USER_RESP_FOR_OPTION_INPUT:
                // Both answer types share UserMessage but keep the asked type, which post sends as
                // the backend's type name.
                return new UserMessage(type);
            case ADMIN_TEXT_WITH_TEXT_INPUT:
                return new AdminTextWithTextInputMessage();
            case ADMIN_TEXT_WITH_OPTION_INPUT:
                return new AdminTextWithOptionMessage();
            case FAQ_LIST_WITH_OPTION_INPUT:
                return new FaqListWithOptionInputMessage();
            case REVIEW_REQUEST:
                return new ReviewRequestMessage();
            case SYSTEM:
                return new CollapsedMessage();
            default:
                return new AdminTextMessage();
        }
    }

    public String getBody() {
        return body;
    }

    /** The time in epoch milliseconds: the one set, else the creation time's. */
    public long getEpochTime() {
        // Parses on every call; a null or unreadable createdAt gives 0, so that message sorts as
        // the earliest.
        return epochTime != null ? epochTime : DateUtils.toEpochTime(createdAt);
    }

    public void setEpochTime(long epochTime) {
        this.epochTime = epochTime;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /** How the screen groups the message with its neighbours. */
    public MessageState getMessageState() {
        return messageState;
    }

    /** A withdrawn message leaves the screen. */
    public boolean isVisible() {
        return !redacted;
    }

    /** Pinned messages of one author group together. */
    public String getGroupKey() {
        return author;
    }

    public void setDependencies(Domain domain, Platform platform) {
        this.domain = domain;
        this.platform = platform;
    }

    public String getInputData() {
        return inputData;
    }

    /** Takes the input the backend gave the message (a bot's question); its kinds read it. */
    public void setInputData(String inputData) {
        this.inputData = inputData;
    }

    /** Takes the other message's ids, text, author and time (a part split from it). */
    void copyFrom(Message message) {
        // localId, inputData, epochTime and the flags are not copied, so the part has no storage
        // row and takes its time from createdAt.
        serverId = message.serverId;
        conversationLocalId = message.conversationLocalId;
        body = message.body;
        author = message.author;
        createdAt = message.createdAt;
    }

    public void setRedacted(boolean redacted) {
        this.redacted = redacted;
    }

    /** Whether support wrote it. */
    public boolean isFromSupport() {
        // Every UserMessage, including screenshots and answers to bots, counts as the user's;
        // every other kind, separators too, counts as support's.
        return !(this instanceof UserMessage);
    }
}
