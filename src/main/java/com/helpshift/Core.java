package com.helpshift;

import android.app.Application;

import com.helpshift.account.domainmodel.AccountManager;
import com.helpshift.account.domainmodel.UserSetupManager;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.AndroidPlatform;
import com.helpshift.common.platform.Platform;

/**
 * The installed SDK: one platform, domain, account manager and user-setup manager for the whole
 * process, built by install (b_2); an install again replaces them.
 */
public class Core {
    private static volatile Core installed;

    public final Platform platform;
    public final Domain domain;
    public final AccountManager accountManager;
    public final UserSetupManager userSetupManager;

    private Core(Application application, String apiKey, String host, String appId) {
        platform = new AndroidPlatform(application);
        domain = new Domain(host, apiKey, appId);
        accountManager = new AccountManager(platform);
        userSetupManager = new UserSetupManager(platform, domain, accountManager);
    }

    /**
     * The core it replaces closes its storage.
     */
    static void install(Application application, String apiKey, String host, String appId) {
        Core previous = installed;
        installed = new Core(application, apiKey, host, appId);
        if (previous != null) {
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
