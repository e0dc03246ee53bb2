/*
 * Hands out ConversationSession objects per account and caches at most one of them, the session of
 * the active account. When the active account has no cached session, getActiveConversation creates
 * it, loads it, clears the map and stores it, so switching accounts drops the old session.
 * getConversation returns the cached session for a matching account; otherwise it creates a new
 * one that is neither loaded nor cached. refreshAll and refreshConversation pass work to sessions
 * obtained through getConversation. Every method except sync is synchronized on the manager.
 */
package com.helpshift.conversation.inbox;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.account.domainmodel.AccountManager;
import com.helpshift.common.ListUtils;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConversationManager {

    private final Platform platform;
    private final Domain domain;
    private final AccountManager accountManager;
    /**
     * Only getActiveConversation writes this map, and it clears the map before each put, so it
     * holds at most one entry.
     */
    private Map<Long, ConversationSession> conversationsById = new HashMap<>();

    public ConversationManager(Platform platform, Domain domain, AccountManager accountManager) {
        this.platform = platform;
        this.domain = domain;
        this.accountManager = accountManager;
    }

    private ConversationSession createConversation(Account account) {
        ConversationSession conversation = new ConversationSession(platform, domain, account);
        return conversation;
    }

    public synchronized ConversationSession getActiveConversation() {
        Account account = accountManager.getActiveAccount();
        ConversationSession conversation = conversationsById.get(account.getId());
        if (conversation == null) {
            conversation = createConversation(account);
            // load runs before the session is cached. If load throws, the map is left unchanged
            // and the next call tries again.
            conversation.load();
            // Clearing here discards the session of any previously active account.
            conversationsById.clear();
            conversationsById.put(account.getId(), conversation);
        }
        return conversation;
    }

    /**
     * Returns null for a null account. For an account without a cached session, each call builds a
     * new, unloaded session, so two calls return different objects.
     */
    public synchronized ConversationSession getConversation(Account account) {
        if (account == null) {
            return null;
        }
        ConversationSession conversation = conversationsById.get(account.getId());
        if(conversation == null) {
            conversation = createConversation(account);
        }
        return conversation;
    }

    /**
     * If the account list is empty, the method returns without touching any session.
     */
    public synchronized void refreshAll() {
        List<Account> accounts = accountManager.getAllAccounts();
        if(ListUtils.isEmpty(accounts)) {
            return;
        }
        for(Account account : accounts) {
            // Only the active account can have a cached session, so other accounts are refreshed
            // on sessions that are discarded afterwards.
            ConversationSession conversation = getConversation(account);
            if (conversation != null) {
                conversation.refreshAccount(account);
            }
        }
    }

    /**
     * The domain's sync manager: syncs the active account's conversations (in the background).
     */
    public void sync() {
        // The manager lock is held only while getActiveConversation runs. The session's sync
        // itself runs outside that lock.
        getActiveConversation().sync();
    }

    /**
     * invalidate reaches the cached session only for the active account; for any other account it
     * acts on a new, temporary session.
     */
    public synchronized void refreshConversation(Account account) {
        ConversationSession conversation = getConversation(account);
        if (conversation != null) {
            conversation.invalidate();
        }
    }
}
