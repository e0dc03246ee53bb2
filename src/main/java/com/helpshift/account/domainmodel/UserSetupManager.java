/*
 * Runs a two-step user setup on the domain's serial executor and tracks its state. startSetup sets
 * the state to IN_PROGRESS under the lock and queues a SetupTask, whose setUp fetches the config
 * and then sends the profile, each through the same wrapped network chain. changeState records the
 * result, and listeners are called outside the lock.
 */
package com.helpshift.account.domainmodel;

import com.helpshift.common.domain.Domain;
import com.helpshift.common.domain.DomainTask;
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
import com.helpshift.common.platform.Platform;
import com.helpshift.common.platform.network.RequestData;
import com.helpshift.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sets the active user up with the backend: fetches the app's configuration into the settings,
 * then registers the user's profile. A user with a profile id is set up (COMPLETED); otherwise
 * the state of this process's last try stands. Listeners hear each change on the thread that
 * makes it.
 */
public class UserSetupManager {
    private static final String TAG = "Helpshift_UserSetup";

    public interface StateListener {
        void onUserSetupStateChanged(Account account, UserSetupState state);
    }

    private final Platform platform;
    private final Domain domain;
    private final AccountManager accountManager;
    /**
     * Copy-on-write, so listeners can be added while a notification is iterating.
     */
    private final List<StateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Holds only this process's last outcome; it starts as NON_STARTED on every launch and is
     * never stored.
     */
    private UserSetupState state = UserSetupState.NON_STARTED;

    public UserSetupManager(Platform platform, Domain domain, AccountManager accountManager) {
        this.platform = platform;
        this.domain = domain;
        this.accountManager = accountManager;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public synchronized UserSetupState getState() {
        // A stored profile id overrides the field, so a user set up in an earlier launch reads
        // COMPLETED at once.
        return accountManager.getActiveAccount().profileId != null ? UserSetupState.COMPLETED : state;
    }

    /**
     * Starts the setup on the serial executor, unless it is done or already running.
     */
    public void startSetup() {
        synchronized (this) {
            // The check and the set happen under one lock, so of two concurrent callers only one
            // moves to IN_PROGRESS and queues a task; NON_STARTED and FAILED both allow a start.
            UserSetupState current = getState();
            if (current == UserSetupState.COMPLETED || current == UserSetupState.IN_PROGRESS) {
                return;
            }
            state = UserSetupState.IN_PROGRESS;
        }
        notifyState(UserSetupState.IN_PROGRESS);
        domain.runSerial(new SetupTask());
    }

    void setUp() {
        // The account is fetched once at the start; that same object gets the profile id and is
        // the one reported on auth failure.
        Account account = accountManager.getActiveAccount();
        try {
            JSONObject config = new JSONObject(send(new GetNetwork("/config/", domain, platform),
                    new HashMap<String, String>()));
            // The config is stored before the profile request, so it is kept even if that request
            // fails.
            domain.getSettings().setServerConfig(config);
            JSONObject profile = new JSONObject(send(new PutNetwork("/profiles/", domain, platform),
                    RequestParams.forAccount(account)));
            // getString throws JSONException when the answer has no id, which ends in FAILED like
            // any unreadable answer.
            account.profileId = profile.getString("id");
            accountManager.updateAccount(account);
            changeState(UserSetupState.COMPLETED);
        } catch (RootAPIException e) {
            Logger.log(TAG, "User setup failed", e);
            changeState(UserSetupState.FAILED);
            // Only the two auth-token failures reach the notifier; other backend errors just set
            // the state to FAILED.
            if (e.exceptionType == NetworkException.AUTH_TOKEN_NOT_PROVIDED
                    || e.exceptionType == NetworkException.INVALID_AUTH_TOKEN) {
                domain.getAuthFailureNotifier().onAuthFailure(account, e.exceptionType);
            }
        } catch (JSONException e) {
            Logger.log(TAG, "User setup got an unreadable answer", e);
            changeState(UserSetupState.FAILED);
        }
    }

    private String send(Network request, Map<String, String> params) {
        // The request is wrapped innermost in VersionedNetwork, then RetryNetwork and
        // ErrorHandlingNetwork, with AuthNetwork outermost; the response body is returned as a
        // string.
        Network network = new AuthNetwork(new ErrorHandlingNetwork(new RetryNetwork(new VersionedNetwork(request)), platform));
        return network.makeRequest(new RequestData(params)).body;
    }

    private void changeState(UserSetupState newState) {
        synchronized (this) {
            state = newState;
        }
        notifyState(newState);
    }

    private void notifyState(UserSetupState newState) {
        Account account = accountManager.getActiveAccount();
        for (StateListener listener : listeners) {
            listener.onUserSetupStateChanged(account, newState);
        }
    }

    class SetupTask extends DomainTask {
        @Override
        public void execute() {
            setUp();
        }
    }
}
