/*
 * Persists conversations, messages, per-account history cursors and queued changes in
 * SupportDatabase tables, mapping rows to objects by column position. Every public method is
 * synchronized on this one object, which AndroidPlatform hands out as both ConversationStore and
 * SyncStore, so all of these calls run one at a time. Inserts write the generated local ids back
 * into the objects, so a conversation must be inserted before its messages can be linked or
 * updated. The read flag of each message feeds getUnreadCount.
 */
package com.helpshift.common.platform;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.activeconversation.message.MessageType;
import com.helpshift.conversation.activeconversation.message.RepliableMessage;
import com.helpshift.conversation.activeconversation.message.UserMessage;
import com.helpshift.conversation.activeconversation.message.UserMessageState;
import com.helpshift.conversation.controller.Conversation;
import com.helpshift.conversation.controller.ConversationMessageLists;
import com.helpshift.conversation.dto.IssueState;
import com.helpshift.conversation.storage.ConversationStore;
import com.helpshift.conversation.storage.SyncStore;
import com.helpshift.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the conversations, their messages, the history's cursor of each account and the changes
 * kept for the backend in the SDK's database.
 */
public class ConversationDAO implements ConversationStore, SyncStore {
    /**
     * The column order is the index order readConversations uses; account_id is not selected, and
     * readConversations does not set the account.
     */
    private static final String[] CONVERSATION_COLUMNS = {"local_id", "server_id", "preissue_id", "type", "state",
            "created_at", "updated_at", "last_updated", "hidden", "not_shown"};
    /**
     * This is the index order for readMessage, from 0 local_id to 10 input; the read flag is not
     * selected and never reaches the Message.
     */
    private static final String[] MESSAGE_COLUMNS = {"local_id", "conversation_id", "server_id", "type", "body",
            "author", "created_at", "attachment", "redacted", "state", "input"};

    private final SQLiteOpenHelper database;

    ConversationDAO(SQLiteOpenHelper database) {
        this.database = database;
    }

    @Override
    public synchronized List<Conversation> getConversations(Long accountId) {
        // Returns the account's conversations in local_id order, without their messages, or an
        // empty list when there are none.
        return readConversations("account_id = ?", String.valueOf(accountId));
    }

    @Override
    public synchronized Conversation getConversation(Long localId) {
        // local_id is the primary key, so there is at most one match.
        List<Conversation> conversations = readConversations("local_id = ?", String.valueOf(localId));
        return conversations.isEmpty() ? null : conversations.get(0);
    }

    @Override
    public synchronized List<Message> getMessages(Long conversationLocalId) {
        return getMessagesFor(Collections.singletonList(conversationLocalId));
    }

    @Override
    public synchronized List<Message> getMessagesFor(List<Long> conversationLocalIds) {
        List<Message> messages = new ArrayList<>();
        for (Long id : conversationLocalIds) {
            // Runs one query per id. The result holds the conversations in the order given, each
            // with its messages in local_id order, and an id listed twice yields its messages
            // twice.
            Cursor cursor = database.getReadableDatabase().query("messages", MESSAGE_COLUMNS, "conversation_id = ?",
                    new String[]{String.valueOf(id)}, null, null, "local_id");
            try {
                while (cursor.moveToNext()) {
                    messages.add(readMessage(cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return messages;
    }

    @Override
    public synchronized Map<Long, Integer> getMessageCounts(List<Long> conversationLocalIds) {
        Map<Long, Integer> counts = new HashMap<>();
        for (Long id : conversationLocalIds) {
            // COUNT(*) always returns one row, so every id gets an entry, 0 when it has no
            // messages; a duplicate id writes the same entry again.
            counts.put(id, count("SELECT COUNT(*) FROM messages WHERE conversation_id = ?", id));
        }
        return counts;
    }

    @Override
    public synchronized int getUnreadCount(Long accountId) {
        // Unread means read = 0 on messages of any conversation of the account; messages inserted
        // with read = true never count.
        return count("SELECT COUNT(*) FROM messages WHERE read = 0 AND conversation_id IN "
                + "(SELECT local_id FROM conversations WHERE account_id = ?)", accountId);
    }

    @Override
    public synchronized void insertConversations(List<Conversation> conversations) {
        SQLiteDatabase db = database.getWritableDatabase();
        // One transaction covers every conversation and message, so a failing insertOrThrow throws
        // and no row of the batch is kept.
        db.beginTransaction();
        try {
            for (Conversation conversation : conversations) {
                ContentValues values = values(conversation);
                // account_id is written only here, because values(conversation) leaves it out, so
                // later updates never move a conversation to another account.
                values.put("account_id", conversation.account.getId());
                conversation.localId = db.insertOrThrow("conversations", null, values);
                for (Message message : conversation.messages) {
                    // Messages get the new local id before insert so their conversation_id column
                    // links them; history stored this way counts as already read.
                    message.conversationLocalId = conversation.localId;
                    insert(db, message, true);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void updateConversation(Conversation conversation) {
        database.getWritableDatabase().update("conversations", values(conversation), "local_id = ?",
                new String[]{String.valueOf(conversation.localId)});
    }

    @Override
    public synchronized void updateConversations(List<Conversation> conversations,
                                                 Map<Long, ConversationMessageLists> messageLists) {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Conversation conversation : conversations) {
                // This runs inside the open transaction, because SQLiteOpenHelper returns the same
                // open database and the method's lock is reentrant.
                updateConversation(conversation);
                ConversationMessageLists lists = messageLists.get(conversation.localId);
                // A conversation with no entry in messageLists only has its row updated.
                if (lists == null) {
                    continue;
                }
                for (Message message : lists.publicMessages) {
                    message.conversationLocalId = conversation.localId;
                    // publicMessages are always inserted as new rows and never matched to stored
                    // ones. Those also in pendingMessages, as contains decides, are stored unread
                    // and so raise getUnreadCount.
                    insert(db, message, !lists.pendingMessages.contains(message));
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public synchronized void deleteConversation(Long localId) {
        SQLiteDatabase db = database.getWritableDatabase();
        String[] id = {String.valueOf(localId)};
        // Deletes the conversation's messages and queued updates first, then its own row; each
        // delete is a separate statement.
        db.delete("messages", "conversation_id = ?", id);
        db.delete("updates", "conversation_id = ?", id);
        db.delete("conversations", "local_id = ?", id);
    }

    @Override
    public synchronized void insertMessage(Message message) {
        insert(database.getWritableDatabase(), message, true);
    }

    @Override
    public synchronized void updateMessage(Message message) {
        // Updates by local_id, so the message must already be inserted. type and conversation_id
        // are not in values(message), so they never change after insert.
        database.getWritableDatabase().update("messages", values(message), "local_id = ?",
                new String[]{String.valueOf(message.localId)});
    }

    @Override
    public synchronized void markRead(Long conversationLocalId) {
        ContentValues values = new ContentValues();
        // Marks every message of the conversation read, which removes them all from
        // getUnreadCount.
        values.put("read", true);
        database.getWritableDatabase().update("messages", values, "conversation_id = ?",
                new String[]{String.valueOf(conversationLocalId)});
    }

    /** Keeps a change of the conversation for the backend; a later one of the same key replaces it. */
    synchronized void keepUpdate(Long conversationLocalId, String key, int type, String value) {
        ContentValues values = new ContentValues();
        values.put("conversation_id", conversationLocalId);
        values.put("key", key);
        values.put("type", type);
        values.put("value", value);
        database.getWritableDatabase().replaceOrThrow("updates", null, values);
    }

    @Override
    public synchronized Map<String, Pair<Integer, String>> getUpdates(Long conversationLocalId) {
        Map<String, Pair<Integer, String>> updates = new HashMap<>();
        Cursor cursor = database.getReadableDatabase().query("updates", new String[]{"key", "type", "value"},
                "conversation_id = ?", new String[]{String.valueOf(conversationLocalId)}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // Entries are keyed by the update's key, and the primary key (conversation_id,
                // key) allows one row per key, so no entry is overwritten.
                updates.put(cursor.getString(0), new Pair<>(cursor.getInt(1), cursor.getString(2)));
            }
        } finally {
            cursor.close();
        }
        return updates;
    }

    @Override
    public synchronized void deleteUpdate(Long conversationLocalId, String key, String value) {
        // Matching on value as well means that if keepUpdate replaced the value after it was read,
        // this delete leaves the newer value queued.
        database.getWritableDatabase().delete("updates", "conversation_id = ? AND key = ? AND value = ?",
                new String[]{String.valueOf(conversationLocalId), key, value});
    }

    @Override
    public synchronized boolean isSyncNeeded(Long accountId) {
        Cursor cursor = syncInfo(accountId);
        try {
            // No row means history was never fetched, and a non-null cursor means more pages
            // remain; only a saved null cursor, as after the last page, makes this false.
            return !cursor.moveToFirst() || !cursor.isNull(0);
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized String getCursor(Long accountId) {
        Cursor cursor = syncInfo(accountId);
        try {
            // Returns null both when no row exists and when the stored cursor is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public synchronized void saveSyncInfo(Long accountId, String syncInfo) {
        ContentValues values = new ContentValues();
        values.put("account_id", accountId);
        values.put("cursor", syncInfo);
        // account_id is the primary key of sync_info, so replace keeps one row per account; saving
        // null records that the last page was reached.
        database.getWritableDatabase().replaceOrThrow("sync_info", null, values);
    }

    private Cursor syncInfo(Long accountId) {
        return database.getReadableDatabase().query("sync_info", new String[]{"cursor"}, "account_id = ?",
                new String[]{String.valueOf(accountId)}, null, null, null);
    }

    private int count(String sql, Long id) {
        Cursor cursor = database.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(id)});
        try {
            // Returns 0 when the query yields no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<Conversation> readConversations(String selection, String argument) {
        Cursor cursor = database.getReadableDatabase().query("conversations", CONVERSATION_COLUMNS, selection,
                new String[]{argument}, null, null, "local_id");
        try {
            List<Conversation> conversations = new ArrayList<>();
            while (cursor.moveToNext()) {
                Conversation conversation = new Conversation();
                conversation.localId = cursor.getLong(0);
                conversation.serverId = cursor.getString(1);
                conversation.preissueId = cursor.getString(2);
                conversation.issueType = cursor.getString(3);
                // The state column holds the number from IssueState.getValue, and fromValue turns
                // it back.
                conversation.issueState = IssueState.fromValue(cursor.getInt(4));
                conversation.createdAt = cursor.getString(5);
                conversation.updatedAt = cursor.getString(6);
                conversation.lastUpdated = cursor.getLong(7);
                // ContentValues stores booleans as 1 or 0, so any non-zero value reads as true.
                conversation.markedHidden = cursor.getInt(8) != 0;
                conversation.notShown = cursor.getInt(9) != 0;
                conversations.add(conversation);
            }
            return conversations;
        } finally {
            cursor.close();
        }
    }

    private static ContentValues values(Conversation conversation) {
        ContentValues values = new ContentValues();
        values.put("server_id", conversation.serverId);
        values.put("preissue_id", conversation.preissueId);
        values.put("type", conversation.issueType);
        values.put("state", conversation.issueState.getValue());
        values.put("created_at", conversation.createdAt);
        values.put("updated_at", conversation.updatedAt);
        values.put("last_updated", conversation.lastUpdated);
        values.put("hidden", conversation.markedHidden);
        values.put("not_shown", conversation.notShown);
        return values;
    }

    private static void insert(SQLiteDatabase db, Message message, boolean read) {
        ContentValues values = values(message);
        values.put("conversation_id", message.conversationLocalId);
        // type is written only on insert, as the enum's name, which readMessage passes back to
        // MessageType.valueOf.
        values.put("type", message.messageType.name());
        // read is set only here and by markRead; updateMessage leaves it alone.
        values.put("read", read);
        message.localId = db.insertOrThrow("messages", null, values);
    }

    private static ContentValues values(Message message) {
        ContentValues values = new ContentValues();
        values.put("server_id", message.serverId);
        values.put("body", message.body);
        values.put("author", message.author);
        values.put("created_at", message.createdAt);
        values.put("attachment", message.attachment);
        values.put("redacted", message.redacted);
        values.put("input", message.getInputData());
        // UserMessage is tested first and a RepliableMessage stores "REPLIED" or null. Any other
        // message puts no state, which leaves the column NULL on insert and unchanged on update.
        if (message instanceof UserMessage) {
            values.put("state", ((UserMessage) message).state.name());
        } else if (message instanceof RepliableMessage) {
            values.put("state", ((RepliableMessage) message).replied ? "REPLIED" : null);
        }
        return values;
    }

    private static Message readMessage(Cursor cursor) {
        // Message.of builds the subtype for the stored type, so the instanceof checks below match
        // what values(message) wrote.
        Message message = Message.of(MessageType.valueOf(cursor.getString(3)));
        message.localId = cursor.getLong(0);
        message.conversationLocalId = cursor.getLong(1);
        message.serverId = cursor.getString(2);
        message.body = cursor.getString(4);
        message.author = cursor.getString(5);
        message.createdAt = cursor.getString(6);
        message.attachment = cursor.getString(7);
        message.redacted = cursor.getInt(8) != 0;
        // A NULL input column leaves the message's input data as Message.of created it.
        if (!cursor.isNull(10)) {
            message.setInputData(cursor.getString(10));
        }
        if (message instanceof UserMessage) {
            ((UserMessage) message).state = UserMessageState.valueOf(cursor.getString(9));
        } else if (message instanceof RepliableMessage) {
            ((RepliableMessage) message).replied = "REPLIED".equals(cursor.getString(9));
        }
        return message;
    }
}
