/*
 * Caches the active account after the first lookup and creates one when storage has none; the
 * other reads and updates go straight to the account DAO.
 */
package com.helpshift.account.domainmodel;

import com.helpshift.common.platform.AccountDAO;
import com.helpshift.common.platform.Platform;

import java.util.List;
import java.util.UUID;

/**
 * Keeps the accounts. Until the app names a user, the active account is an anonymous one, made
 * and stored on first use and kept across launches.
 */
public class AccountManager {
    private final AccountDAO accountDAO;
    private Account activeAccount;

    public AccountManager(Platform platform) {
        this.accountDAO = platform.getAccountDAO();
    }

    public synchronized Account getActiveAccount() {
        // Once an account is cached, later calls return the same object without reading storage
        // again.
        if (activeAccount == null) {
            activeAccount = accountDAO.readActiveAccount();
        }
        if (activeAccount == null) {
            // An anonymous account gets a random UUID identifier and no email, and it is inserted
            // before being returned.
            activeAccount = new Account("anonymous-" + UUID.randomUUID(), null);
            accountDAO.insert(activeAccount);
        }
        return activeAccount;
    }

    /**
     * The campaign side's name for the active account.
     */
    public Account getActiveUser() {
        return getActiveAccount();
    }

    public List<Account> getAllAccounts() {
        return accountDAO.readAccounts();
    }

    void updateAccount(Account account) {
        accountDAO.update(account);
    }
}
