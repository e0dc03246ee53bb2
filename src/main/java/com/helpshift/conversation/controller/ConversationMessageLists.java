package com.helpshift.conversation.controller;

import com.helpshift.conversation.activeconversation.message.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields are final, but their lists are mutable and are filled by the callers of applyUpdate
 * and updateIssue.
 */
public class ConversationMessageLists {
    public final List<Message> publicMessages = new ArrayList<>();
    public final List<Message> pendingMessages = new ArrayList<>();
    public final List<String> ids = new ArrayList<>();
}
