package com.helpshift.conversation.storage;

/**
 * How far each account's conversation history has been fetched.
 */
public interface SyncStore {
    /** True until the history's last page was fetched. */
    boolean isSyncNeeded(Long accountId);

    /** The cursor of the next page; null for the first page. */
    String getCursor(Long accountId);

    /** Keeps the cursor of the next page, null when the last page was fetched. */
    void saveSyncInfo(Long accountId, String syncInfo);
}
