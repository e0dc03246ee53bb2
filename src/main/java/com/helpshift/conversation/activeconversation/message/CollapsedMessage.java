/*
 * A support notice typed SYSTEM; collapsedCount counts the notices it stands for and starts at 1,
 * for itself.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * A notice of support's. The screen shows a run of them as its last one, with the run's length.
 */
public class CollapsedMessage extends Message {
    public int collapsedCount = 1;

    public CollapsedMessage() {
        super(MessageType.SYSTEM);
    }
}
