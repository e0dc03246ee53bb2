/*
 * Receives list changes: a batch of items to add, or one item that changed.
 */
package com.helpshift.common.util;

import java.util.Collection;

/**
 * Hears of the items of a list: those added and those changed.
 */
public interface Callback<T> {
    void addAll(Collection<? extends T> items);

    void onMessageUpdated(T item);
}
