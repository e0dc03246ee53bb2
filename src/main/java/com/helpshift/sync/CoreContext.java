/*
 * Builds and holds the sync-side objects for the installed Core: one single-thread executor, a
 * SyncController over it, and the analytics, data, keyed-item and campaign managers. Each manager
 * registers itself with the controller as it is built. getInstance rebuilds everything when
 * Core.get() returns a different Core, so a context kept by a caller can go stale after a
 * reinstall. send is the common path for every upload: it adds the active user's parameters, wraps
 * the request in the network layers, runs it synchronously and routes the parsed JSON array or the
 * failure to the given listeners.
 */
package com.helpshift.sync;

import com.helpshift.Core;
import com.helpshift.account.domainmodel.AccountManager;
import com.helpshift.campaigns.data.CampaignManager;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.network.AuthNetwork;
import com.helpshift.common.domain.network.ErrorHandlingNetwork;
import com.helpshift.common.domain.network.GetNetwork;
import com.helpshift.common.domain.network.Network;
import com.helpshift.common.domain.network.PutNetwork;
import com.helpshift.common.domain.network.RequestParams;
import com.helpshift.common.domain.network.RetryNetwork;
import com.helpshift.common.domain.network.VersionedNetwork;
import com.helpshift.common.exception.NetworkException;
import com.helpshift.common.exception.RootAPIException;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.network.errors.NetworkError;
import com.helpshift.network.request.Response;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The campaign side of the installed Core: the active user, the campaigns, and the data synced
 * with the support backend (analytics events, user properties, keyed items). Its work runs in
 * order on one background thread. A new install gives a new context.
 */
public class CoreContext {
    /**
     * Read and replaced only inside the synchronized getInstance, so it is guarded by the class
     * lock.
     */
    private static CoreContext instance;

    private final Core core;
    public final Domain domain;
    public final AccountManager userManager;
    public final ExecutorService executor;
    public final SyncController syncController;
    public final AnalyticsManager analytics;
    public final DataManager dataManager;
    public final KeyedItemManager keyedItemManager;
    public final CampaignManager campaignManager;

    private CoreContext(Core core) {
        this.core = core;
        domain = core.domain;
        userManager = core.accountManager;
        // One core thread, one maximum thread and an unbounded queue mean tasks run one after
        // another in the order they were submitted.
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), core.domain);
        // Lets the idle thread end after 30 seconds without work; the next submitted task starts a
        // new one.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
        // The SyncController must exist before the managers, because each manager's constructor
        // registers with it.
        syncController = new SyncController(executor);
        analytics = new AnalyticsManager(this);
        dataManager = new DataManager(this);
        keyedItemManager = new KeyedItemManager(this);
        campaignManager = new CampaignManager(this);
    }

    /**
     * The context of the installed Core (made on first use after each install).
     */
    public static synchronized CoreContext getInstance() {
        Core core = Core.get();
        // Comparing with the current Core detects a reinstall. For example, after install A
        // getInstance builds a context for A; after install B the next call builds a new one tied
        // to B.
        if (instance == null || instance.core != core) {
            instance = new CoreContext(core);
        }
        return instance;
    }

    /**
     * Sends the params with the active user's to a path of the install domain (GET, else PUT) on
     * the calling thread, and hands the answer (a JSON array) or the failure to the listeners.
     */
    public void send(String method, String path, Map<String, String> params,
                     Response.SuccessListener<JSONArray> success, Response.ErrorListener error) {
        // params is changed in place, so callers must pass a mutable map; for a key present in
        // both maps, the active user's value wins.
        params.putAll(RequestParams.forAccount(userManager.getActiveUser()));
        // Any method other than exactly "GET", including "get", is sent as a PUT.
        Network request = method.equals("GET") ? new GetNetwork(path, domain, core.platform)
                : new PutNetwork(path, domain, core.platform);
        // makeRequest is called on the outermost layer, AuthNetwork, which wraps
        // ErrorHandlingNetwork, RetryNetwork and VersionedNetwork around the Get or Put request.
        Network network = new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(new VersionedNetwork(request)), core.platform));
        com.helpshift.common.platform.network.Response response;
        JSONArray answer;
        try {
            response = network.makeRequest(new RequestData(params));
            // Parsing happens inside the try, so a body that is not a JSON array reaches the error
            // listener instead of throwing out of send.
            answer = new JSONArray(response.body);
        } catch (RootAPIException e) {
            // The listener gets the exception's own type and the server's status code.
            error.onError(new NetworkError(e.exceptionType, e), e.getServerStatusCode());
            return;
        } catch (JSONException e) {
            // A parse failure is reported as SERVER_ERROR, with code 0 in place of the response
            // status.
            error.onError(new NetworkError(NetworkException.SERVER_ERROR, e), 0);
            return;
        }
        // Reached only when both the request and the parse succeeded; the response's status goes
        // with the array.
        success.onSuccess(answer, response.status);
    }
}
