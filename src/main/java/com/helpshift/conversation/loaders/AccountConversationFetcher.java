/*
 * Pages through one account's stored conversations using an AccountConversationSource built over
 * the platform's conversation store. Syncing is allowed while the source may hold more pages or
 * the sync store reports that a sync is needed.
 */
package com.helpshift.conversation.loaders;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.platform.Platform;

public class AccountConversationFetcher extends ConversationFetcher {

    public AccountConversationFetcher(Platform platform, Account account, ConversationSyncer syncer, long count) {
        super(platform, new AccountConversationSource(account, platform.getConversationStore()), syncer, count);
    }

    @Override
    public boolean canSync() {
        return source.isHasMore() || syncer.isSyncNeeded();
    }
}
