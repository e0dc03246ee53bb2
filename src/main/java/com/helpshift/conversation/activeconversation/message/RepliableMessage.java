/*
 * Adds a replied flag, false at creation, to support messages the user answers once.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * A message from support that the user answers once (with its button): replied once answered.
 */
public abstract class RepliableMessage extends Message {
    public boolean replied;

    RepliableMessage(MessageType type) {
        super(type);
    }
}
