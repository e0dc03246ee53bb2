/*
 * Fetches a result on an AsyncTask worker thread and reports it to an EventCallback on the main
 * thread. params must hold the callback first and a NetworkClient.ResultSource second. When the
 * owner's network receiver reports no connection, a ListenerRemovalTask is registered with it and
 * nothing is fetched now. Otherwise the record is fetched, its body is logged, and a result or
 * error task is posted to the main thread.
 */
package com.dralatec.traceback.internal;

import android.os.AsyncTask;

import com.dralatec.traceback.LogUtils;

final class ResultLoadTask extends AsyncTask<Object, Object, Object> {
    private static long stringKey = 2710222847174713118L;
    final NetworkClient owner;

    ResultLoadTask(NetworkClient outer) {
        owner = outer;
    }

    // Decodes an obfuscated string; its first char is the per-string key.
    private static String decode(String s) {
        // Each char after the first is xored with its index times the first char and with
        // stringKey, then cut to 16 bits.
        char[] chars = s.toCharArray();
        char key = chars[0];
        char[] result = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            result[i - 1] = (char) (chars[i] ^ i * key ^ stringKey);
        }
        return new String(result);
    }

    @Override
    protected final Object doInBackground(final Object... params) {
        final EventCallback callback = (EventCallback)params[0];
        final NetworkClient.ResultSource source = (NetworkClient.ResultSource)params[1];
        if(!owner.networkReceiver.isConnected()) {
            owner.networkReceiver.addListener(new ListenerRemovalTask(this, callback, source));
        }
        else {
            try {
                CallRecord record = source.getResult();
                if(record == null) {
                    // A null record is reported as an error with no message.
                    BackgroundExecutor.runOnMainThread(new CallErrorTask(this, record, callback, null));
                    return null;
                }
                String body = HttpRequester.extractBody(record);
                LogUtils.LogDebug(NetworkClient.tag, decode("").intern() + body);
                BackgroundExecutor.runOnMainThread(new CallResultTask(this, callback, record));
            }
            catch(Exception e) {
                BackgroundExecutor.runOnMainThread(new CallErrorTask(this, null, callback, decode("").intern() + e.getLocalizedMessage()));
                return null;
            }
        }

        return null;
    }
}
