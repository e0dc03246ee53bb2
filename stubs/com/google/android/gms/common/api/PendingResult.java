// Stand-in for Play services' PendingResult: the first result set is handed to the callback on the
// looper that set it; when none comes within the callback's timeout, the timed-out result is.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class PendingResult<R> {
    private final R timedOut;
    private R result;
    private ResultCallback<? super R> callback;
    private Handler handler;

    public PendingResult(R timedOut) {
        this.timedOut = timedOut;
    }

    public synchronized void setResult(R result) {
        if (this.result != null) {
            return;
        }
        this.result = result;
        if (callback != null) {
            handler.post(new Deliver<R>(callback, result));
        }
    }

    public synchronized void setResultCallback(ResultCallback<? super R> callback, long time, TimeUnit unit) {
        // A second call replaces the callback and starts another timer, while Play services throws
        // IllegalStateException once the result is consumed.
        this.callback = callback;
        handler = new Handler(Looper.myLooper());
        if (result != null) {
            handler.post(new Deliver<R>(callback, result));
        } else {
            new Timer(true).schedule(new Timeout(), unit.toMillis(time));
        }
    }

    final class Timeout extends TimerTask {
        @Override
        public void run() {
            setResult(timedOut);
        }
    }

    static final class Deliver<R> implements Runnable {
        final ResultCallback<? super R> callback;
        final R result;

        Deliver(ResultCallback<? super R> callback, R result) {
            this.callback = callback;
            this.result = result;
        }

        @Override
        public void run() {
            callback.onResult(result);
        }
    }
}
