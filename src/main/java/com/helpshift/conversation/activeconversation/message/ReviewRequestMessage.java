/*
 * A repliable message typed REVIEW_REQUEST; its replied flag starts false.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * Support asks the user to review the app in its store.
 */
public class ReviewRequestMessage extends RepliableMessage {
    public ReviewRequestMessage() {
        super(MessageType.REVIEW_REQUEST);
    }
}
