/*
 * Decides whether one stored conversation may keep syncing, handing the parent fetcher a
 * single-conversation source for it. canSync() checks the source's more-pages flag first, then the
 * user's conversations in the store. It defers to the syncer only when no other conversation has a
 * lower timestamp than the target. A refusal is latched in a field and holds for the rest of the
 * object's life.
 */
package com.helpshift.conversation.loaders;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.ListUtils;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.Conversation;

import java.util.List;

/**
 * Loads a single conversation. Loading stops for good once another conversation
 * of the user has a lower timestamp than this one.
 */
public class OlderConversationGuard extends ConversationFetcher {

    private Long conversationId;

    private Account user;

    private Platform platform;

    /**
     * Once canSync() sets this it is never cleared, so every later call returns false straight
     * away.
     */
    private boolean blocked = false;

    public OlderConversationGuard(Platform platform, Account user, Long conversationId,
                                  ConversationSyncer syncer, long messageLength) {
        super(platform,
                new SingleConversationSource(platform.getConversationStore(), conversationId),
                syncer, messageLength
        );

        this.platform = platform;
        this.user = user;
        this.conversationId = conversationId;
    }

    @Override
    public boolean canSync() {
        if (blocked) {
            return false;
        }

        if (source.isHasMore()) {
            return true;
        }

        List<Conversation> conversations = platform.getConversationStore().getConversations(user.getId());

        if (ListUtils.isEmpty(conversations)) {
            return syncer.isSyncNeeded();
        }

        boolean sourceConversationVersionNewest = true;
        // Holds the target's timestamp; it stays 0 when the target is not in the list, so with
        // non-negative timestamps nothing blocks.
        long maxVersion = 0;

        for (Conversation conversation : conversations) {
            if (conversation.localId.equals(conversationId)) {
                maxVersion = conversation.getTimestamp();
                break;
            }
        }

        for (Conversation conversation : conversations) {
            if (conversation.localId.equals(conversationId)) {
                continue;
            }
            // E.g. target at 500 and another at 300: 500 > 300, so the loop stops and the guard
            // blocks; an equal timestamp does not block.
            boolean newer = maxVersion > conversation.getTimestamp();
            if (newer) {
                sourceConversationVersionNewest = false;
                break;
            }
        }

        if (sourceConversationVersionNewest) {
            return syncer.isSyncNeeded();
        }
        else {
            blocked = true;
            return false;
        }
    }
}
