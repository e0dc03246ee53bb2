/*
 * Implemented by whatever must react when a Widget reports a change; the widget passes itself.
 */
package com.helpshift.widget;

public interface WidgetObserver {
    void onWidgetChanged(Widget widget);
}
