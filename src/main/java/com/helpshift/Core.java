/*
 * Builds and holds the process-wide set of SDK services, each made from the platform, the domain
 * and the services built before it, and swaps the whole set when installed again.
 */
package com.helpshift;

import android.app.Application;

import com.helpshift.account.domainmodel.AccountManager;
import com.helpshift.account.domainmodel.UserSetupManager;
import com.helpshift.auth.WebSocketAuthenticator;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.AndroidPlatform;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.inbox.ConversationManager;

/**
 * The installed SDK: one platform, domain, account manager, user-setup manager and conversation
 * inbox for the whole process, built by Installer.install; an install again replaces them.
 */
public class Core {
    /**
     * Volatile, so threads calling get see the core that install most recently published.
     */
    private static volatile Core installed;

    public final Platform platform;
    public final Domain domain;
    public final AccountManager accountManager;
    public final UserSetupManager userSetupManager;
    public final ConversationManager conversationManager;

    private Core(Application application, String apiKey, String host, String appId) {
        platform = new AndroidPlatform(application);
        domain = new Domain(host, apiKey, appId);
        accountManager = new AccountManager(platform);
        userSetupManager = new UserSetupManager(platform, domain, accountManager);
        conversationManager = new ConversationManager(platform, domain, accountManager);
        // The domain is joined with the conversation manager and with a websocket authenticator
        // made here, which no field of this class keeps.
        domain.join(conversationManager, new WebSocketAuthenticator(platform, domain, accountManager));
    }

    /**
     * The core it replaces closes its storage.
     */
    static void install(Application application, String apiKey, String host, String appId) {
        Core previous = installed;
        // If the constructor throws, the previous core stays installed and is not closed.
        installed = new Core(application, apiKey, host, appId);
        if (previous != null) {
            // The old platform is closed only after the new core is in place.
            previous.platform.close();
        }
    }

    /**
     * The installed core, or null before a successful install.
     */
    public static Core get() {
        return installed;
    }
}
