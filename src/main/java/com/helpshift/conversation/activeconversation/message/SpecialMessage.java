/*
 * Base of the screen's date items, all typed SEPARATOR, with the date text as body and a fixed
 * epoch time, so sorting never parses them.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * An item the screen adds between messages: a date (its text) at the start of that day.
 * critical: it opens the list or follows a rejected conversation, and is set apart.
 */
public abstract class SpecialMessage extends Message {
    public final boolean critical;

    SpecialMessage(String date, long timestamp, boolean critical) {
        super(MessageType.SEPARATOR);
        this.body = date;
        this.critical = critical;
        setEpochTime(timestamp);
    }
}
