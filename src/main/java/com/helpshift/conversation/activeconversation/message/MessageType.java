/*
 * The constants carry the backend's type names, and UserMessage.post sends name() as the type, so
 * renaming a constant changes the text sent.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * The kinds of message; the backend names them the same way. SEPARATOR marks the screen's own
 * items (dates, sections, the history's start).
 */
public enum MessageType {
    USER_TEXT,
    SCREENSHOT,
    ADMIN_TEXT,
    ADMIN_ATTACHMENT,
    ADMIN_IMAGE_ATTACHMENT,
    /** A bot's question answered with text, and with one of its options. */
    ADMIN_TEXT_WITH_TEXT_INPUT,
    ADMIN_TEXT_WITH_OPTION_INPUT,
    FAQ_LIST_WITH_OPTION_INPUT,
    /** The options of a bot's question, apart from its text (FAQ_LIST: a list of FAQs apart). */
    OPTION_INPUT,
    FAQ_LIST,
    /** The user's answers to a bot's questions. */
    USER_RESP_FOR_TEXT_INPUT,
    USER_RESP_FOR_OPTION_INPUT,
    /** Support asks the user to review the app. */
    REVIEW_REQUEST,
    /** A notice of support's (an agent joined, ...): runs of them show as one. */
    SYSTEM,
    /**
     * Only the screen's own items use this type; Message.of turns it into a plain support text.
     */
    SEPARATOR
}
