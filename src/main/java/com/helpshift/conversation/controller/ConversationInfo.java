package com.helpshift.conversation.controller;

public interface ConversationInfo {
    String getId();

    boolean isPending();

    String getTitle();
}
