/*
 * Four exclusive states for fetching a conversation's older messages.
 */
package com.helpshift.conversation.activeconversation.message;

/**
 * The loading of earlier messages: none to load, more to load, loading, or failed.
 */
public enum HistoryLoadingState {
    NONE,
    MORE,
    LOADING,
    ERROR
}
