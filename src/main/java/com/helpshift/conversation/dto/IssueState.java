/*
 * Maps each conversation state to its backend number and back again. fromValue scans values() in
 * declaration order and returns the first match, so an unlisted number such as 0 or 8 gives
 * UNKNOWN, never null.
 */
package com.helpshift.conversation.dto;

/**
 * Where a conversation stands on the backend, with the number the backend gives each state.
 */
public enum IssueState {
    UNKNOWN(-1),
    IN_PROGRESS(1),
    RESOLUTION_REQUESTED(2),
    RESOLUTION_ACCEPTED(3),
    RESOLUTION_REJECTED(4),
    REJECTED(5),
    ARCHIVED(6),
    COMPLETED_ISSUE_CREATED(7);

    private final int value;

    IssueState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The state of the backend's number; UNKNOWN for a number it doesn't know. */
    public static IssueState fromValue(int value) {
        for (IssueState state : values()) {
            if (state.value == value) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
