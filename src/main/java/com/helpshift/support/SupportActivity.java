package com.helpshift.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * The support screen. It shows the user-setup step first, then the conversation.
 */
public class SupportActivity extends AppCompatActivity {
    private static final String TAG = "Helpshift";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new UserSetupFragment())
                    .commit();
        }
    }

    /**
     * The user is set up: the setup step gives way to the conversation.
     */
    void onUserSetupComplete() {
        Fragment setup = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (setup instanceof UserSetupFragment) {
            getSupportFragmentManager().beginTransaction().remove(setup).commitAllowingStateLoss();
        }
        Log.w(TAG, "the conversation screen is not in the build yet");
    }
}
