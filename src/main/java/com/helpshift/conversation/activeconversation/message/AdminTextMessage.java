/*
 * Support's text message; its package constructor lets FaqListMessage reuse this class under
 * another type.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * A text from support.
 */
public class AdminTextMessage extends Message {
    public AdminTextMessage() {
        super(MessageType.ADMIN_TEXT);
    }

    AdminTextMessage(MessageType type) {
        super(type);
    }

    /** A text made on the device (the greeting), at the time given both ways. */
    public AdminTextMessage(String serverId, String body, String createdAt, long epochTime, String author) {
        this();
        this.serverId = serverId;
        this.body = body;
        this.createdAt = createdAt;
        this.author = author;
        // An explicit epoch time wins over createdAt in getEpochTime, so this text is ordered by
        // the time given, not by parsing.
        setEpochTime(epochTime);
    }

    /** The text of a bot's question, apart from its options. */
    public AdminTextMessage(AdminTextWithOptionMessage message) {
        this();
        // Copies the ids, text, author and creation time but not the input, so this part carries
        // no options.
        copyFrom(message);
    }
}
