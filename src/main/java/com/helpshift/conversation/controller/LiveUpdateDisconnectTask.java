package com.helpshift.conversation.controller;

import com.helpshift.util.Logger;

class LiveUpdateDisconnectTask extends com.helpshift.common.domain.DomainTask {
    final LiveUpdateDM liveUpdate;

    LiveUpdateDisconnectTask(
            LiveUpdateDM liveUpdate) {
        this.liveUpdate = liveUpdate;
    }

    @Override
    public void execute() {
        if (liveUpdate.webSocket != null) {
            // While a connect is in progress, the disconnect is deferred through pendingDisconnect
            // instead of closing the socket now.
            if (liveUpdate.isConnecting) {
                liveUpdate.pendingDisconnect = true;
            } else {
                try {
                    Logger.debug("Helpshift_LiveUpdateDM",
                            "Disconnecting web-socket");
                    liveUpdate.webSocket.disconnect();
                } catch (Exception e) {
                    Logger.error("Helpshift_LiveUpdateDM",
                            "Exception in disconnecting web-socket",
                            e);
                }
                // The reference is cleared even if disconnect threw, so later tasks treat the
                // socket as gone.
                liveUpdate.webSocket = null;
            }
        }
    }
}
