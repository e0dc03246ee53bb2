/*
 * Pulls one page of conversation history for an account and stores it. It asks the sync store
 * whether a sync is needed, fetches the page at the stored cursor through
 * ConversationHistoryFetcher, saves the returned sync info, and merges the conversations through
 * IssueMerger. When the fetch fails with an auth token error, the domain's auth failure notifier
 * is told first and the exception is rethrown.
 */
package com.helpshift.conversation.loaders;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.common.StringUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.dto.HistoryResponse;
import com.helpshift.conversation.inbox.ConversationHistoryFetcher;
import com.helpshift.conversation.inbox.IssueMerger;
import com.helpshift.conversation.storage.ConversationStore;
import com.helpshift.conversation.storage.SyncStore;

public class ConversationSyncer {
    private Platform platform;
    private Domain domain;
    private Account account;
    private ConversationStore store;
    private SyncStore syncStore;
    private ConversationHistoryFetcher historyFetcher;
    private IssueMerger issueMerger;

    public ConversationSyncer(Platform platform, Domain domain, Account account) {
        this.platform = platform;
        this.domain = domain;
        this.account = account;
        this.store = platform.getConversationStore();
        this.syncStore = platform.getSyncStore();
        this.historyFetcher = new ConversationHistoryFetcher(platform, domain, account);
        this.issueMerger = new IssueMerger(platform, domain, account);
    }

    public boolean isSyncNeeded() {
        return syncStore.isSyncNeeded(account.getId());
    }

    /**
     * Returns false without a request when no sync is needed. Otherwise fetches the page at the
     * stored cursor (the first page without one) and returns true after saving sync info and
     * merging.
     */
    public synchronized boolean syncConversation() throws RootAPIException {
        if (!isSyncNeeded()) {
            return false;
        }
        HistoryResponse historyResponse;
        try {
            historyResponse = this.historyFetcher.fetchHistory(syncStore.getCursor(account.getId()));
        } catch (RootAPIException e) {
            // Only these two token errors reach the notifier. Every fetch error, including these,
            // is rethrown.
            if (e.exceptionType == NetworkException.INVALID_AUTH_TOKEN ||
                    e.exceptionType == NetworkException.AUTH_TOKEN_NOT_PROVIDED) {
                domain.getAuthFailureNotifier().onAuthFailure(account, e.exceptionType);
            }
            throw e;
        }
        // The sync info is saved before the merge, so if mergeIssues throws, the new sync info is
        // already stored.
        syncStore.saveSyncInfo(account.getId(), historyResponse.syncInfo);
        issueMerger.mergeIssues(historyResponse.conversations);
        return true;
    }
}
