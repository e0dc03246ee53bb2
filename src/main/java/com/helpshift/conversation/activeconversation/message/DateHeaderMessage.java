/*
 * A separator item whose body is the date text and whose time is the given epoch milliseconds.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * The date where the next conversation begins.
 */
public class DateHeaderMessage extends SpecialMessage {
    public DateHeaderMessage(String date, long timestamp, boolean critical) {
        super(date, timestamp, critical);
    }
}
