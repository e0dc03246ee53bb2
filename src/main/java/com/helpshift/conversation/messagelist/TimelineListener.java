/*
 * Callbacks that MessageTimeline uses to report whole-list, footer, range, append and
 * pinned-message changes to its display.
 */
package com.helpshift.conversation.messagelist;

interface TimelineListener {
    void onDataChanged();

    void onFooterChanged();

    void updateMessages(int from, int count);

    void appendMessages(int from, int count);

    void onNoPinnedMessage();

    void onPinnedMessagePresent();
}
