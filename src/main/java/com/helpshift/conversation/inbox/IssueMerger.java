/*
 * Merges one page of server conversations into the local store for a single account. Local
 * conversations are indexed by serverId, or by preissueId when they have no serverId. Each server
 * conversation is matched by serverId first and preissueId second. A matched local object absorbs
 * the server data and is queued for update together with its message lists. An unmatched one has
 * its state adjusted and is deduplicated against other new entries, then queued for insert.
 * persistChanges initialises everything and writes updates before inserts.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.ConversationUtils;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.controller.ConversationMessageLists;
import com.helpshift.conversation.dto.IssueState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IssueMerger {
    private Platform platform;
    private Domain domain;
    private Account account;

    public IssueMerger(Platform platform, Domain domain, Account account) {
        this.platform = platform;
        this.domain = domain;
        this.account = account;
    }

    public void mergeIssues(List<Conversation> serverConversations) {
        // An empty page returns before the store is read, so nothing is written.
        if (ListUtils.isEmpty(serverConversations)) {
            return;
        }
        Set<Conversation> conversationsToUpdate = new HashSet<>();
        Map<Long, ConversationMessageLists> conversationMessageLists = new HashMap<>();
        Set<Conversation> conversationsToCreate = new HashSet<>();
        // Sorting matters because the duplicate pass below only looks backwards from each entry.
        if (serverConversations.size() > 1) {
            ConversationUtils.sortConversations(serverConversations);
        }
        List<Conversation> allLocalConversations = platform.getConversationStore().getConversations(account.getId());
        List<Conversation> newConversations = new ArrayList<>();
        Map<String, Conversation> serverIdMap = new HashMap<>();
        Map<String, Conversation> preissueIdMap = new HashMap<>();
        // A local conversation with neither id set goes into neither map and can never be matched.
        // If two locals share a key, the later one in the list replaces the earlier in the map.
        for (Conversation localConversation : allLocalConversations) {
            if (!StringUtils.isEmpty(localConversation.serverId)) {
                serverIdMap.put(localConversation.serverId, localConversation);
            } else {
                if (!StringUtils.isEmpty(localConversation.preissueId)) {
                    preissueIdMap.put(localConversation.preissueId, localConversation);
                }
            }
        }
        for (Conversation serverConversation : serverConversations) {
            String serverId = serverConversation.serverId;
            String preissueId = serverConversation.preissueId;
            Conversation matchedConversation = null;
            // A serverId match wins even when the preissueId would point at a different local
            // conversation.
            if (serverIdMap.containsKey(serverId)) {
                matchedConversation = serverIdMap.get(serverId);
            } else if (preissueIdMap.containsKey(preissueId)) {
                matchedConversation = preissueIdMap.get(preissueId);
            }

            if (matchedConversation == null) {
                //new conversation
                if (serverConversation.isPreissue()) {
                    // A new preissue is stamped with the current time. A RESOLUTION_REQUESTED
                    // state becomes RESOLUTION_ACCEPTED, which the next check then hides.
                    serverConversation.lastUpdated = System.currentTimeMillis();
                    if (serverConversation.issueState == IssueState.RESOLUTION_REQUESTED) {
                        serverConversation.issueState = IssueState.RESOLUTION_ACCEPTED;
                    }
                }
                IssueState state = serverConversation.issueState;
                // A new conversation in an accepted, rejected or archived state is stored already
                // hidden.
                if (state != null && (state == IssueState.RESOLUTION_ACCEPTED || state == IssueState.RESOLUTION_REJECTED || state == IssueState.REJECTED || state == IssueState.ARCHIVED)) {
                    serverConversation.markedHidden = true;
                }
                // A preissue never reaches this branch, because the step above has already turned
                // its RESOLUTION_REQUESTED into RESOLUTION_ACCEPTED.
                if (state != null && serverConversation.pendingAutoAccept &&
                        serverConversation.issueState == IssueState.RESOLUTION_REQUESTED) {
                    serverConversation.markedHidden = true;
                    serverConversation.issueState = IssueState.RESOLUTION_ACCEPTED;
                }
                newConversations.add(serverConversation);
            } else {
                // init runs before any merge so the matched local object has the platform, domain
                // and account set.
                matchedConversation.init(platform, domain, account);
                ConversationMessageLists messageLists;
                // Lists are keyed by local id. When two server entries match the same local
                // conversation, the second merge adds to the lists gathered by the first instead
                // of replacing them.
                if (conversationMessageLists.containsKey(matchedConversation.localId)) {
                    messageLists = conversationMessageLists.get(matchedConversation.localId);
                } else {
                    messageLists = new ConversationMessageLists();
                }
                if (serverConversation.isPreissue()) {
                    // Once the local conversation has stopped being a preissue, a preissue from
                    // the server contributes only its messages and leaves the local issue fields
                    // untouched.
                    if (matchedConversation.isPreissue()) {
                        matchedConversation.mergeFrom(serverConversation, false, messageLists);
                    } else {
                        matchedConversation.mergeMessages(serverConversation.messages, messageLists);
                    }
                } else {
                    matchedConversation.mergeFrom(serverConversation, false, messageLists);
                }
                conversationsToUpdate.add(matchedConversation);
                conversationMessageLists.put(matchedConversation.localId, messageLists);
            }
        }
        // Removes duplicates among new conversations. Walking forwards, a non-preissue takes the
        // messages of the nearest earlier entry with the same preissueId and serverId (with those
        // that entry took before), and that entry is dropped.
        if (newConversations.size() > 1) {
            // The loop walks a copy, so removing entries from newConversations does not shift the
            // indices being read.
            List<Conversation> conversations = new ArrayList<>(newConversations);
            for (int index = 0; index < conversations.size(); index++) {
                Conversation newConversation = conversations.get(index);
                if (!newConversation.isPreissue()) {
                    String serverId = newConversation.serverId;
                    for (int j = index - 1; j >= 0; j--) {
                        Conversation conversation = conversations.get(j);
                        // Example: if the new list is [A preissue p1, B non-preissue p1 with A's
                        // serverId], B takes A's messages and only B is inserted.
                        if (!StringUtils.isEmpty(newConversation.preissueId) && newConversation.preissueId.equals(conversation.preissueId)) {
                            if (serverId.equals(conversation.serverId)) {
                                //merging content messages
                                newConversation.messages.addAll(conversation.messages);
                                newConversations.remove(conversation);
                                break;
                            }
                        }
                    }
                }
            }
        }
        conversationsToCreate.addAll(newConversations);
        persistChanges(conversationsToUpdate, conversationsToCreate, conversationMessageLists);
    }

    /**
     * Matched conversations were already initialised during the merge, but new ones were not, so
     * both sets are initialised here. The update call receives the message lists gathered for each
     * updated local id.
     */
    void persistChanges(Set<Conversation> conversationsToUpdate, Set<Conversation> conversationsToCreate, Map<Long, ConversationMessageLists> conversationMessageLists) {
        for (Conversation conversation : conversationsToUpdate) {
            conversation.init(platform, domain, account);
        }
        for (Conversation conversation : conversationsToCreate) {
            conversation.init(platform, domain, account);
        }
        // Updates are written before inserts.
        platform.getConversationStore().updateConversations(new ArrayList<>(conversationsToUpdate), conversationMessageLists);
        platform.getConversationStore().insertConversations(new ArrayList<>(conversationsToCreate));
    }
}
