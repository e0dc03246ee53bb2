/*
 * Drops the events whose ids were sent from the analytics list stored under "kAnalyticsEvents". It
 * then writes back whatever is left.
 */
package com.helpshift.sync;

import com.helpshift.campaigns.models.AnalyticsEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

class RemoveAnalyticsEventsTask implements Runnable {
    final AnalyticsManager owner;
    final String[] eventIds;

    RemoveAnalyticsEventsTask(AnalyticsManager owner, String[] eventIds) {
        this.owner = owner;
        this.eventIds = eventIds;
    }

    @Override
    public void run() {
        ArrayList storedEvents = (ArrayList)this.owner.storage.get("kAnalyticsEvents");
        // The key is cleared before filtering. If nothing was stored, or every event is removed,
        // the key stays absent rather than holding an empty list.
        this.owner.storage.removeKey("kAnalyticsEvents");
        if (storedEvents == null) {
            return;
        }
        // With ids {"a","b"} and stored events a and c, only c remains and is written back.
        ArrayList removedIds = new ArrayList(Arrays.asList(this.eventIds));
        ArrayList remainingEvents = new ArrayList();
        Iterator iterator = storedEvents.iterator();

        // Keep only the events whose ids were not removed
        while(iterator.hasNext()) {
            AnalyticsEvent event = (AnalyticsEvent)iterator.next();
            if (!removedIds.contains(event.eventId)) {
                remainingEvents.add(event);
            }
        }

        if (remainingEvents.size() > 0) {
            this.owner.storage.set("kAnalyticsEvents", remainingEvents);
        }

    }
}
