package com.helpshift.conversation.controller;

class LiveUpdateConnectTask extends com.helpshift.common.domain.DomainTask {
    final LiveUpdateDM liveUpdate;

    LiveUpdateConnectTask(
            LiveUpdateDM liveUpdate) {
        this.liveUpdate = liveUpdate;
    }

    @Override
    public void execute() {
        // Does nothing when no listener is set.
        if (liveUpdate.listener != null) {
            liveUpdate.domain.getWebSocketAuthenticator().refreshToken();
            liveUpdate.reconnecting = true;
            // The token is refreshed first. Each attempt gets a new counter value, telling it
            // apart from earlier attempts.
            liveUpdate.new WebSocketConnector(
                    liveUpdate.attemptCounter.incrementAndGet()).execute();
        }
    }
}
