/*
 * Base state for widgets: a visibility flag and an observer list. Subclasses call notifyChanged
 * after their own changes.
 */
package com.helpshift.widget;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The state of one element of a screen; its observers hear each change.
 */
public class Widget {
    /**
     * A copy-on-write list, so an observer may add listeners while it is being notified; the loop
     * sees the list as it was when the loop began.
     */
    private final List<WidgetObserver> observers = new CopyOnWriteArrayList<>();
    private volatile boolean visible;

    public void addListener(WidgetObserver observer) {
        observers.add(observer);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            notifyChanged();
        }
    }

    protected void notifyChanged() {
        for (WidgetObserver observer : observers) {
            observer.onWidgetChanged(this);
        }
    }
}
