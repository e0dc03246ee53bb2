package com.helpshift.common.platform;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.helpshift.account.domainmodel.Account;

/**
 * Stores the accounts in the SDK's database.
 */
public class AccountDAO {
    private final SQLiteOpenHelper database;

    AccountDAO(SQLiteOpenHelper database) {
        this.database = database;
    }

    /**
     * The first account stored, or null when there is none.
     */
    public synchronized Account readActiveAccount() {
        Cursor cursor = database.getReadableDatabase().query("accounts",
                new String[]{"id", "identifier", "email", "profile_id"}, null, null, null, null, "id", "1");
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Account account = new Account(cursor.getString(1), cursor.getString(2));
            account.id = cursor.getLong(0);
            account.profileId = cursor.getString(3);
            return account;
        } finally {
            cursor.close();
        }
    }

    public synchronized void insert(Account account) {
        account.id = database.getWritableDatabase().insertOrThrow("accounts", null, values(account));
    }

    public synchronized void update(Account account) {
        database.getWritableDatabase().update("accounts", values(account), "id = ?",
                new String[]{String.valueOf(account.id)});
    }

    private static ContentValues values(Account account) {
        ContentValues values = new ContentValues();
        values.put("identifier", account.identifier);
        values.put("email", account.email);
        values.put("profile_id", account.profileId);
        return values;
    }
}
