/*
 * Implements AdRecord by handing each record's event name, string map and details to
 * TrackerBase.recordAttribution for the tracker given at construction.
 */
package com.dralatec.traceback.internal;

import java.util.Map;

final class MapEventForwarder implements AdRecord {

        private TrackerBase sender;

        MapEventForwarder(TrackerBase sender) {
            this.sender = sender;
        }

        @Override
        public final void onRecord(String eventName, Map<String, String> data, String eventDetails) {
            TrackerBase.recordAttribution(sender, eventName, data, eventDetails);
        }
    }
