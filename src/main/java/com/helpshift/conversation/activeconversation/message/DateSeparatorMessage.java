/*
 * Same shape as the date header: the date text as body, the given time, and the critical flag.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * The date where a new day begins.
 */
public class DateSeparatorMessage extends SpecialMessage {
    public DateSeparatorMessage(String date, long timestamp, boolean critical) {
        super(date, timestamp, critical);
    }
}
