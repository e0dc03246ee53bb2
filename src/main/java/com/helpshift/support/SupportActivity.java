package com.helpshift.support;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.helpshift.conversation.messagelist.ConversationFragment;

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
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ConversationFragment())
                .commitAllowingStateLoss();
    }
}
