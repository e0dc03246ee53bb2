/*
 * Implements Platform on Android. One SupportDatabase backs both DAOs, and the single
 * ConversationDAO serves as the conversation store, the sync store and the keeper of pending
 * updates, so all three share its lock. Requests run synchronously on the calling thread through
 * HttpURLConnection, and every I/O failure becomes a NO_CONNECTION RootAPIException that
 * RetryNetwork may retry. Notifications are counted on the calling thread and delivered on the
 * main thread.
 */
package com.helpshift.common.platform;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.Response;
import com.helpshift.conversation.activeconversation.message.Message;
import com.helpshift.conversation.storage.ConversationStore;
import com.helpshift.conversation.storage.SyncStore;
import com.helpshift.support.Support;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The Platform on Android: the SDK's SQLite database, the connectivity manager and
 * HttpURLConnection.
 */
public class AndroidPlatform implements Platform {
    /**
     * Applies separately to connecting and to each read, so one stalled phase fails after 15
     * seconds; the whole exchange can take longer.
     */
    private static final int TIMEOUT_MS = 15000;

    private final Context context;
    private final Device device = new Device();
    private final SupportDatabase database;
    private final AccountDAO accountDAO;
    private final ConversationDAO conversationDAO;
    private final ResponseParser responseParser = new ResponseParser();

    public AndroidPlatform(Context context) {
        // Keeps the application context, which lives as long as the process, rather than the
        // context the caller passed.
        this.context = context.getApplicationContext();
        this.database = new SupportDatabase(this.context);
        this.accountDAO = new AccountDAO(database);
        this.conversationDAO = new ConversationDAO(database);
    }

    @Override
    public Device getDevice() {
        return device;
    }

    @Override
    public AccountDAO getAccountDAO() {
        return accountDAO;
    }

    @Override
    public ConversationStore getConversationStore() {
        return conversationDAO;
    }

    @Override
    public SyncStore getSyncStore() {
        return conversationDAO;
    }

    @Override
    public ResponseParser getResponseParser() {
        return responseParser;
    }

    @Override
    public void send(Message message) {
        // Counts unread messages across all conversations of the active account; the count is
        // fixed now, before posting.
        int count = conversationDAO.getUnreadCount(accountDAO.readActiveAccount().getId());
        // Posting to the main looper lets send be called from a worker thread while the delegate
        // always runs on the main thread.
        new Handler(Looper.getMainLooper()).post(new Notification(count));
    }

    @Override
    public void postUpdate(Long conversationId, String key, int type, String value) {
        conversationDAO.keepUpdate(conversationId, key, type, value);
    }

    static class Notification implements Runnable {
        final int count;

        Notification(int count) {
            this.count = count;
        }

        @Override
        public void run() {
            // The delegate is looked up only when the runnable runs, so whatever is set at that
            // moment receives the count; with none set, the count is dropped.
            Support.Delegate delegate = Support.getDelegate();
            if (delegate != null) {
                delegate.didReceiveNotification(count);
            }
        }
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and no active network both count as offline.
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network != null && network.isConnected();
    }

    @Override
    public Response makeRequest(String method, String url, String body, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (body != null) {
                connection.setDoOutput(true);
                // This is set after the caller's headers, so it replaces any Content-Type they
                // passed; the body is sent as UTF-8.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // getInputStream throws for 4xx and 5xx, so those bodies come from the error stream,
            // which may be null.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return new Response(status, read(in));
        } catch (IOException e) {
            // Timeouts, refused connections and a malformed URL are all IOExceptions, and all map
            // to NO_CONNECTION with status 0.
            throw new RootAPIException(e, NetworkException.NO_CONNECTION, 0);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void close() {
        database.close();
    }

    private static String read(InputStream in) throws IOException {
        // A null stream, such as an error status with no body, gives an empty string.
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}
