/*
 * Records one analytics event. The manager processes the event's type and campaign id, then the
 * event is appended to the list stored under "kAnalyticsEvents". Finally the sync controller is
 * told that one analytics item was added.
 */
package com.helpshift.sync;

import com.helpshift.campaigns.models.AnalyticsEvent;

import java.util.ArrayList;

class AddAnalyticsEventTask implements Runnable {
    final AnalyticsEvent event;
    final AnalyticsManager owner;

    AddAnalyticsEventTask(AnalyticsManager owner, AnalyticsEvent event) {
        this.owner = owner;
        this.event = event;
    }

    @Override
    public void run() {
        this.owner.processEvent(this.event.type, this.event.campaignId);
        ArrayList events = (ArrayList)this.owner.storage.get("kAnalyticsEvents");
        // When nothing is stored yet, a new list is started.
        if (events == null) {
            events = new ArrayList();
        }

        events.add(this.event);
        // The list is written back so that the appended event is kept in storage.
        this.owner.storage.set("kAnalyticsEvents", events);
        this.owner.syncController.onDataAdded("data_type_analytics_event", 1);
    }
}
