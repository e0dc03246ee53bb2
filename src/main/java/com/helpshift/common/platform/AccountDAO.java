/*
 * Maps Account objects to rows of the accounts table and reads columns back by position. Every
 * public method is synchronized on the DAO, so calls on one instance run one at a time. insert
 * must come before update, because update finds the row by the id that insert assigns.
 */
package com.helpshift.common.platform;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.helpshift.account.domainmodel.Account;

import java.util.ArrayList;
import java.util.List;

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
        // With rows ordered by id and a limit of "1", this is the account with the lowest id,
        // which is the first one inserted.
        List<Account> accounts = read("1");
        return accounts.isEmpty() ? null : accounts.get(0);
    }

    public synchronized List<Account> readAccounts() {
        return read(null);
    }

    private List<Account> read(String limit) {
        Cursor cursor = database.getReadableDatabase().query("accounts",
                new String[]{"id", "identifier", "email", "profile_id"}, null, null, null, null, "id", limit);
        try {
            List<Account> accounts = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Indices follow the column array: 0 id, 1 identifier, 2 email, 3 profile_id.
                Account account = new Account(cursor.getString(1), cursor.getString(2));
                account.id = cursor.getLong(0);
                account.profileId = cursor.getString(3);
                accounts.add(account);
            }
            return accounts;
        } finally {
            cursor.close();
        }
    }

    public synchronized void insert(Account account) {
        // The new row id is written back into the account. insertOrThrow throws on failure, for
        // example when a null identifier meets the NOT NULL column.
        account.id = database.getWritableDatabase().insertOrThrow("accounts", null, values(account));
    }

    public synchronized void update(Account account) {
        // Rewrites identifier, email and profile_id of the row with the account's id; an id with
        // no row changes nothing.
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
