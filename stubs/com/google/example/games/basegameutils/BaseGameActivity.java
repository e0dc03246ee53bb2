// Stand-in for BaseGameUtils' BaseGameActivity (Play Games sign-in), which can't be had here. It
// signs in with the first Google account on the device when the activity starts, and signs out
// when there is none. Called members only.
package com.google.example.games.basegameutils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.support.v4.app.FragmentActivity;

public abstract class BaseGameActivity extends FragmentActivity {
    private Account player;

    public abstract void onSignInSucceeded();

    public abstract void onSignInFailed();

    /** Called when the sign-in helper is torn down. */
    public abstract void j();

    @Override
    protected void onStart() {
        super.onStart();
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        player = accounts.length > 0 ? accounts[0] : null;
        if (player != null) {
            onSignInSucceeded();
        } else {
            onSignInFailed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        j();
    }

    /** The signed-in player's id. */
    protected String c() {
        return player != null ? Integer.toHexString(player.name.hashCode()) : "";
    }

    /** The signed-in player's name. */
    protected String d() {
        return player != null ? player.name : "";
    }
}
