package com.dralatec.traceback.internal;

import com.dralatec.traceback.OnValueReceivedListener;

final class ConfigValueListener implements OnValueReceivedListener {

    ConfigValueListener(RemoteConfig remoteConfig, Runnable runnable) {
        this.remoteConfig = remoteConfig;
        this.task = runnable;
    }

    @Override
    public final void onValueReceived(String s, String s2) {
        RemoteConfig.setConfigJson(this.remoteConfig, s2);
        this.task.run();
    }

    /**
     * The remote config receiving the value
     */
    private RemoteConfig remoteConfig;

    /**
     * Task run after the value is applied
     */
    private Runnable task;

}
