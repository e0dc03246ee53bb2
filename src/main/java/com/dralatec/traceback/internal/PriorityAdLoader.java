/*
 * Takes a list of session events, wraps each as a JsonRecord and drains them from a PriorityQueue,
 * so they are handled in the queue's order, not list order. Records with a payload get the config
 * label when theirs is empty and go to uploadBatch with this object as callback; the rest are
 * returned to the manager's queue by source. Every path of onList ends in uploadBatch or
 * finishUpload, including a caught exception, and both upload callbacks call finishUpload.
 */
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
        AdRequester.finishUpload(this.manager);
        // On success the upload is finished first, then checkQueued is called.
        AdRequester.checkQueued(this.manager);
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
                    if (AdRequester.hasPayload(this.manager, record)) {
                        if (TextUtils.isEmpty(record.getLabel())) {
                            record.setLabel(this.manager.getConfig().getLabel());
                        }
                        validSessions.add(record);
                    } else {
                        AdRequester.getQueue(this.manager).postResult(record.getSource());
                    }
                    record = queue.poll();
                }
                if (!validSessions.isEmpty()) {
                    AdRequester.uploadBatch(this.manager, validSessions, this);
                } else {
                    AdRequester.finishUpload(this.manager);
                }
            } else {
                AdRequester.finishUpload(this.manager);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by uploadBatch, still ends the upload.
            AdRequester.finishUpload(this.manager);
        }
    }

    @Override
    public final void onEventError(CallRecord call, String message) {
        AdRequester.finishUpload(this.manager);
    }
}
