/*
 * Serves pages of conversations to a caller. fetchCached loads the first page from the data
 * source. fetch loads older pages from the source first and only falls back to a server sync
 * through ConversationSyncer when the local page is empty. Both methods clear the source's hasMore
 * flag when a page is empty or has no messages; fetch sets it back to true after a sync that did
 * work. Subclasses decide canSync.
 */
package com.helpshift.conversation.loaders;

import com.helpshift.common.ListUtils;
import com.helpshift.common.StringUtils;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.controller.ConversationSummary;

import java.util.ArrayList;
import java.util.List;

public abstract class ConversationFetcher {

    private final long count;
    protected final ConversationDataSource source;
    protected final ConversationSyncer syncer;

    public ConversationFetcher(Platform platform, ConversationDataSource dataSource, ConversationSyncer syncer, long count) {
        this.source = dataSource;
        this.syncer = syncer;
        this.count = count;
    }

    public List<Conversation> fetchCached() {
        List<Conversation> conversations = source.loadConversations(null, null, count);
        updateSyncState(conversations);
        return conversations;
    }

    /**
     * Loads local pages first, then syncs with the server and reloads with the same cursors. A
     * null callback returns; either cursor empty gives an empty page. onStart can be called
     * twice before the single onSuccess or onError.
     */
    public synchronized void fetch(ConversationSummary query, FetchCallback callback) {
        if (callback == null) {
            return;
        }
        // A null query or canSync returning false ends the call with an empty success, without
        // calling onStart.
        if (query == null || !canSync()) {
            callback.onSuccess(new ArrayList<Conversation>(), false);
            return;
        }
        if (StringUtils.isEmpty(query.conversationCursor) || StringUtils.isEmpty(query.messageCursor)) {
            callback.onSuccess(new ArrayList<Conversation>(), false);
            return;
        }
        callback.onStart();
        // Local pages are tried only while hasMore is set. A non-empty local page is returned
        // without contacting the server, and shouldFetchMore is computed after updateSyncState has
        // run.
        if (source.isHasMore()) {
            List<Conversation> localConversations = source.loadConversations(query.conversationCursor, query.messageCursor, count);
            updateSyncState(localConversations);
            if (!ListUtils.isEmpty(localConversations)) {
                boolean needsSync = canSync();
                callback.onSuccess(localConversations, needsSync);
                return;
            }
        }
        if (!syncer.isSyncNeeded()) {
            callback.onSuccess(new ArrayList<Conversation>(), false);
            return;
        }
        try {
            callback.onStart();
            if (syncer.syncConversation()) {
                // hasMore is set again because the merge may have added rows to the store, so the
                // reload below can find pages the earlier attempt missed.
                source.setHasMore(true);
                List<Conversation> allLoadedConversations = source.loadConversations(query.conversationCursor, query.messageCursor, count);
                updateSyncState(allLoadedConversations);
                callback.onSuccess(allLoadedConversations, canSync());
            } else {
                callback.onSuccess(new ArrayList<Conversation>(), canSync());
            }
        } catch (RootAPIException e) {
            // Only RootAPIException is turned into onError; any other exception propagates to the
            // caller.
            callback.onError();
        }
    }

    /**
     * Can only clear hasMore, never set it. An empty page, or a page whose conversations carry no
     * messages, marks the source as exhausted.
     */
    private void updateSyncState(List<Conversation> localConversations) {
        if (ListUtils.isEmpty(localConversations)) {
            source.setHasMore(false);
        }
        int messageCount = 0;
        for (Conversation rootConversation : localConversations) {
            messageCount += rootConversation.messages.size();
        }
        if (messageCount == 0) { source.setHasMore(false); }
    }

    public abstract boolean canSync();

    /**
     * Used by fetch: onStart may arrive once or twice, followed by at most one onSuccess or
     * onError.
     */
    public interface FetchCallback {
        void onStart();

        void onSuccess(List<Conversation> conversations, boolean shouldFetchMore);

        void onError();
    }
}
