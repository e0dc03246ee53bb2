/*
 * Opens the SDK's SQLite file at schema version 1 and creates the five tables the DAOs use on the
 * first open.
 */
package com.helpshift.common.platform;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's own SQLite database.
 */
class SupportDatabase extends SQLiteOpenHelper {
    SupportDatabase(Context context) {
        super(context, "helpshift_support.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onCreate runs only when the database file does not exist yet, so these statements build
        // a fresh schema.
        db.execSQL("CREATE TABLE accounts (id INTEGER PRIMARY KEY AUTOINCREMENT, identifier TEXT NOT NULL, "
                + "email TEXT, profile_id TEXT)");
        db.execSQL("CREATE TABLE conversations (local_id INTEGER PRIMARY KEY AUTOINCREMENT, account_id INTEGER NOT NULL, "
                + "server_id TEXT, preissue_id TEXT, type TEXT, state INTEGER, created_at TEXT, updated_at TEXT, "
                + "last_updated INTEGER, hidden INTEGER, not_shown INTEGER)");
        // read is not in MESSAGE_COLUMNS: it is written on insert and by markRead and only queried
        // by getUnreadCount. Booleans live in INTEGER columns as 1 or 0.
        db.execSQL("CREATE TABLE messages (local_id INTEGER PRIMARY KEY AUTOINCREMENT, conversation_id INTEGER NOT NULL, "
                + "server_id TEXT, type TEXT NOT NULL, body TEXT, author TEXT, created_at TEXT, attachment TEXT, "
                + "redacted INTEGER, state TEXT, read INTEGER, input TEXT)");
        // This table keeps one row per account, and its primary key lets saveSyncInfo replace that
        // row.
        db.execSQL("CREATE TABLE sync_info (account_id INTEGER PRIMARY KEY, cursor TEXT)");
        // The composite primary key makes keepUpdate's replace overwrite an earlier change with
        // the same key in the same conversation.
        db.execSQL("CREATE TABLE updates (conversation_id INTEGER NOT NULL, key TEXT NOT NULL, type INTEGER, "
                + "value TEXT NOT NULL, PRIMARY KEY (conversation_id, key))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
