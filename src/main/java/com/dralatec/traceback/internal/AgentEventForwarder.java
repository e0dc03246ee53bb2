/*
 * Wraps a LocalEvent so that handling an event is handed to the agent's connector handler instead
 * of running inline. Each event first copies this wrapper's broadcast receiver onto the wrapped
 * event, then posts an AgentEventTask that carries this wrapper, the JSON and the arguments.
 */
package com.dralatec.traceback.internal;

import com.dralatec.traceback.LocalEvent;

import org.json.JSONObject;

final class AgentEventForwarder extends LocalEvent {
    final LocalEvent delegate;

    AgentEventForwarder(AdEventHolder connector, LocalEvent event) {
        this.agent = connector;
        this.delegate = event;
    }

    @Override
    public final void onEvent(JSONObject json, Object... args) {
        // The receiver is copied before posting, so the wrapped event holds the receiver that is
        // current when the event arrives.
        this.delegate.setBroadcastReceiver(this.getBroadcastReceiver());
        this.agent.getAgent().getConnectorHandler().post(new AgentEventTask(this, json, args));
    }

    private AdEventHolder agent;
}
