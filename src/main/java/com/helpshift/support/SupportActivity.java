/*
 * Hosts the support fragments in android.R.id.content and switches among them. FaqFragment or
 * UserSetupFragment comes first, then ConversationFragment once setup completes. Session begin and
 * end are reported to Support's delegate when one is set.
 */
package com.helpshift.support;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.helpshift.conversation.messagelist.ConversationFragment;

/**
 * The support screen. It shows the user-setup step first, then the conversation; opened on the FAQs,
 * it shows them, and contact-us leads to the conversation. Its opening and closing begin and end the
 * support session, which the app's delegate hears of.
 */
public class SupportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null only on first creation. After recreation, the fragment manager restores the
        // fragments and the session is not begun again.
        if (savedInstanceState == null) {
            if (Support.getDelegate() != null) {
                Support.getDelegate().sessionBegan();
            }
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, getIntent().getBooleanExtra(FaqFragment.FAQS, false)
                            ? FaqFragment.newInstance(getIntent().getExtras()) : new UserSetupFragment())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A configuration change recreates the activity; skipping it keeps sessionEnded paired
        // with the single sessionBegan.
        if (!isChangingConfigurations() && Support.getDelegate() != null) {
            Support.getDelegate().sessionEnded();
        }
    }

    /**
     * Contact-us: the FAQs give way to the user's setup, then the conversation.
     */
    void showConversation() {
        // Clears the whole back stack, including answers FaqFragment pushed, so back never returns
        // to FAQs behind the setup.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new UserSetupFragment())
                .commit();
    }

    /**
     * The user is set up: the setup step gives way to the conversation.
     */
    void onUserSetupComplete() {
        // commitAllowingStateLoss lets the switch happen even when setup completes after the
        // activity saved its state.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ConversationFragment())
                .commitAllowingStateLoss();
    }
}
