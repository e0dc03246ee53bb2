/*
 * A separator with a title as well as SpecialMessage's date body, time and critical flag.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * The title of a conversation where its messages begin, with the date.
 */
public class SectionMessage extends SpecialMessage {
    public final String title;

    public SectionMessage(String title, String date, long timestamp, boolean critical) {
        super(date, timestamp, critical);
        this.title = title;
    }
}
