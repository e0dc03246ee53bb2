// Stand-in for Play services' Task: a result that is ready, handed to success listeners on the
// main thread. Called members only.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {
    final T result;

    public Task(T result) {
        this.result = result;
    }

    /** addOnSuccessListener(Activity, OnSuccessListener) */
    public Task<T> a(Activity activity, final e<T> listener) {
        // The activity is ignored; Play services drops the listener once that activity stops.
        new Handler(Looper.getMainLooper()).post(new Deliver<>(listener, result));
        return this;
    }

    static final class Deliver<T> implements Runnable {
        final e<T> listener;
        final T result;

        Deliver(e<T> listener, T result) {
            this.listener = listener;
            this.result = result;
        }

        @Override
        public void run() {
            listener.onSuccess(result);
        }
    }
}
