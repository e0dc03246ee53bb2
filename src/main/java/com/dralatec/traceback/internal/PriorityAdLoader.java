package com.dralatec.traceback.internal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Orders the loaded events in a {@link PriorityQueue} and polls them one by one as {@link JsonRecord}s.
 * Records that pass validation are handed on together; the others are discarded.
 */
final class PriorityAdLoader implements EventCallback, MessageCenter.ListCallback {
    private AdRequester manager;

    PriorityAdLoader(AdRequester manager) {
        this.manager = manager;
    }

    @Override
    public final void onEvent(CallRecord call) {
        AdRequester.access$6600(this.manager);
        AdRequester.access$6700(this.manager);
    }

    @Override
    public final void onList(List<SessionEvent> list) {
        try {
            if (list != null && !list.isEmpty()) {
                Queue<JsonRecord> queue = new PriorityQueue<JsonRecord>();
                for (SessionEvent session : list) {
                    queue.add(new JsonRecord(session));
                }
                List<JsonRecord> validSessions = new ArrayList<JsonRecord>();
                JsonRecord record = queue.poll();
                while (record != null) {
                    if (AdRequester.access$7600(this.manager, record)) {
                        if (TextUtils.isEmpty(record.getLabel())) {
                            record.setLabel(AdRequester.access$6300(this.manager).getConfig().getLabel());
                        }
                        validSessions.add(record);
                    } else {
                        AdRequester.access$6000(this.manager).postResult(record.getSource());
                    }
                    record = queue.poll();
                }
                if (!validSessions.isEmpty()) {
                    AdRequester.access$7700(this.manager, validSessions, this);
                } else {
                    AdRequester.access$6600(this.manager);
                }
            } else {
                AdRequester.access$6600(this.manager);
            }
        } catch (Exception e) {
            AdRequester.access$6600(this.manager);
        }
    }

    @Override
    public final void onEventError(CallRecord call, String message) {
        AdRequester.access$6600(this.manager);
    }
}
