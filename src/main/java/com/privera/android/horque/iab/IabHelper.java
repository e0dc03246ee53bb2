/*
 * Wraps the IInAppBillingService interface. startSetup binds the service and records whether
 * in-app billing is supported. queryInventoryAsync and consumeAsync then run their service calls
 * on a new thread and post the listener call back to the main thread. launchPurchaseFlow starts
 * the purchase screen, and handleActivityResult finishes the flow. asyncInProgress is set when an
 * operation starts and cleared when it reports or fails to launch. dispose unbinds the service and
 * keeps pending operations from reporting.
 */
package com.privera.android.horque.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (API version 3) for in-app products: setup, inventory query,
 * purchase flow and consume. One asynchronous operation runs at a time; its listener is called on
 * the main thread. Purchases are accepted only when their signature verifies with the public key
 * given at creation (base64 X.509 RSA, SHA1withRSA), so with no key every purchase is refused.
 */
public class IabHelper {
    /**
     * Listeners of asynchronous operations run on the main thread. Setup's no-service case and
     * launchPurchaseFlow's early failures call back directly on the calling thread.
     */
    public interface OnIabSetupFinishedListener { void onSetupFinished(IabResult result); }
    public interface QueryInventoryListener { void onQueryInventoryFinished(IabResult result, IabInventory inventory); }
    public interface PurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, IabPurchase purchase); }
    public interface ConsumeFinishedListener { void onConsumeFinished(IabPurchase purchase, IabResult result); }

    // The service's response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // The helper's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";
    private static final String RESPONSE_CODE = "RESPONSE_CODE";

    private final Context context;
    private final String publicKey;
    /**
     * Posts each operation's report to the main thread, whatever thread created the helper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the service connects, and null again after a disconnect or dispose. isReady needs
     * both this and setupDone.
     */
    private IInAppBillingService service;
    private ServiceConnection connection;
    private boolean setupDone = false;
    /**
     * Once set, it is never cleared. A later connection or report is dropped.
     */
    private boolean disposed = false;
    private boolean asyncInProgress = false;
    /**
     * purchaseListener also marks a flow in progress. handleActivityResult only takes a result
     * while it is set and the request code matches purchaseRequestCode.
     */
    private int purchaseRequestCode;
    private PurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String key) {
        this.context = context;
        this.publicKey = key;
    }

    /**
     * Binds the billing service and checks that it supports in-app products. The listener is called
     * once: at once when the device has no billing service, else when the service is connected.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // setPackage limits the bind to the Play Store's own billing service.
        intent.setPackage("com.android.vending");
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        // No matching service means no billing. For example, a device without the Play Store gets
        // code 3 at once, and no bind is attempted.
        if (services == null || services.isEmpty()) {
            listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            return;
        }
        connection = new BillingConnection(listener);
        // The listener is called later, from onServiceConnected, once the system delivers the
        // binder.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private class BillingConnection implements ServiceConnection {
        final OnIabSetupFinishedListener listener;

        BillingConnection(OnIabSetupFinishedListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // A connection that arrives after dispose is ignored, and its listener is never
            // called.
            if (disposed) {
                return;
            }
            service = IInAppBillingService.Stub.asInterface(binder);
            int response;
            try {
                response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            }
            // Setup counts as done only on OK. For example, a remote exception gives -1001 and
            // leaves setupDone false, and the code is passed on in the result.
            setupDone = response == BILLING_RESPONSE_RESULT_OK;
            listener.onSetupFinished(new IabResult(response, setupDone ? "Setup successful." : "Billing v3 not supported."));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // setupDone is left as it is, so after a disconnect isSetupDone can be true while
            // isReady and isServiceConnected are false.
            service = null;
        }
    }

    public boolean isReady() {
        return setupDone && service != null;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public boolean isAsyncInProgress() {
        return asyncInProgress;
    }

    public boolean isServiceConnected() {
        return service != null;
    }

    /**
     * Queries the owned purchases and, when asked, the details of the given products, off the main
     * thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> skus, QueryInventoryListener listener) {
        asyncInProgress = true;
        // Constructing the operation captures the current service here, on the caller's thread,
        // before the worker thread starts.
        new Thread(new InventoryQuery(querySkuDetails, skus, listener)).start();
    }

    /**
     * Asks the service for the buy intent of the sku with the payload, and starts its purchase screen
     * for a result that comes back through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        asyncInProgress = true;
        int response;
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            response = responseCode(buy);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
                // The request code and listener are stored before the screen starts, so a result
                // that comes back at once still finds them.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // An empty fill-in intent and zero flag values start the sender exactly as the
                // service built it.
                activity.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                return;
            }
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        } catch (IntentSender.SendIntentException e) {
            response = IABHELPER_SEND_INTENT_FAILED;
        }
        // Every failure path clears the flow state and calls the listener with a null purchase.
        // For example, a failed send gives -1004.
        asyncInProgress = false;
        purchaseListener = null;
        listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku + "."), null);
    }

    /**
     * Takes the result of the purchase screen: true when it was the flow's result. A paid purchase
     * whose signature doesn't verify is refused.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other request codes, or with no flow in progress, are left for other
        // handlers to take.
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            return false;
        }
        PurchaseFinishedListener listener = purchaseListener;
        // The listener is cleared before it is called, so one screen result reaches it only once.
        purchaseListener = null;
        asyncInProgress = false;

        IabResult result;
        IabPurchase purchase = null;
        // A missing data intent gives -1002. The code is read before the result code is checked.
        int response = responseCode(data == null ? null : data.getExtras());
        // Cancellation is checked first, so RESULT_CANCELED always gives -1005, whatever code the
        // data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(response, "Problem purchasing item.");
        } else {
            String json = data.getStringExtra("INAPP_PURCHASE_DATA");
            String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
            try {
                // A null or empty data string or signature fails verify rather than throwing.
                // Purchase data that cannot be parsed as JSON ends as -1002 below.
                if (verify(json, signature)) {
                    purchase = new IabPurchase(json, signature);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success.");
                } else {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
            }
        }
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    /**
     * Consumes the purchase off the main thread, so that its product can be bought again.
     */
    public void consumeAsync(IabPurchase purchase, ConsumeFinishedListener listener) {
        asyncInProgress = true;
        new Thread(new Consumption(purchase, listener)).start();
    }

    /**
     * A flow in progress loses its listener, so handleActivityResult then ignores its result. A
     * second call finds connection null and skips the unbind.
     */
    public void dispose() {
        disposed = true;
        setupDone = false;
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        service = null;
        purchaseListener = null;
    }

    /**
     * An operation that works on a thread of its own, then reports on the main thread. It keeps the
     * service it started with, as dispose may drop the helper's meanwhile.
     */
    private abstract class AsyncOperation implements Runnable {
        /**
         * Captured when the operation is constructed, so a dispose or disconnect during the work
         * does not change the service the work uses.
         */
        final IInAppBillingService billing = service;
        private boolean worked = false;

        @Override
        public void run() {
            // The same object runs twice: first on the worker thread, where it does the work and
            // posts itself, then on the main thread, where it reports.
            if (!worked) {
                worked = true;
                work();
                mainHandler.post(this);
            } else {
                // Cleared on the main thread before reporting, even when the helper has been
                // disposed.
                asyncInProgress = false;
                // After dispose, the work's result is dropped and the listener is never called.
                if (!disposed) {
                    report();
                }
            }
        }

        abstract void work();

        abstract void report();
    }

    private class InventoryQuery extends AsyncOperation {
        final boolean querySkuDetails;
        final List<String> skus;
        final QueryInventoryListener listener;
        final IabInventory inventory = new IabInventory();
        IabResult result;

        InventoryQuery(boolean querySkuDetails, List<String> skus, QueryInventoryListener listener) {
            this.querySkuDetails = querySkuDetails;
            this.skus = skus;
            this.listener = listener;
        }

        @Override
        void work() {
            int response;
            try {
                response = queryPurchases(billing, inventory);
                // Product details are requested only when the purchases came back OK. Otherwise
                // the purchases code becomes the result.
                if (response == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                    response = querySkuDetails(billing, inventory, skus);
                }
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            } catch (JSONException e) {
                response = IABHELPER_BAD_RESPONSE;
            }
            // The inventory is reported even on failure, and may then hold only some of the
            // purchases or details.
            result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Inventory refreshed." : "Error refreshing inventory.");
        }

        @Override
        void report() {
            listener.onQueryInventoryFinished(result, inventory);
        }
    }

    private class Consumption extends AsyncOperation {
        final IabPurchase purchase;
        final ConsumeFinishedListener listener;
        IabResult result;

        Consumption(IabPurchase purchase, ConsumeFinishedListener listener) {
            this.purchase = purchase;
            this.listener = listener;
        }

        @Override
        void work() {
            int response;
            try {
                // Consumption goes by the purchase's token, not by its sku.
                response = billing.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            } catch (RemoteException e) {
                response = IABHELPER_REMOTE_EXCEPTION;
            }
            // The message is the same on success and on failure; only the response code tells them
            // apart.
            result = new IabResult(response, "Consuming " + purchase.getSku() + ".");
        }

        @Override
        void report() {
            listener.onConsumeFinished(purchase, result);
        }
    }

    /**
     * Adds the owned purchases whose signature verifies; VERIFICATION_FAILED when one doesn't.
     */
    private int queryPurchases(IInAppBillingService billing, IabInventory inventory) throws RemoteException, JSONException {
        boolean verificationFailed = false;
        String continuation = null;
        // Pages through the results until the service returns no continuation token. A page that
        // is not OK stops the loop at once, keeping the purchases from earlier pages in the
        // inventory.
        do {
            Bundle owned = billing.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continuation);
            int response = responseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            if (data == null || signatures == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); i++) {
                // The two lists are paired by index. A purchase that fails verification is
                // skipped, and the rest of the page is still added.
                if (verify(data.get(i), signatures.get(i))) {
                    inventory.addPurchase(new IabPurchase(data.get(i), signatures.get(i)));
                } else {
                    Log.w("IabHelper", "Owned purchase with a bad signature: " + data.get(i));
                    verificationFailed = true;
                }
            }
            continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continuation));
        // For example, with three owned purchases and one bad signature, two are added and the
        // result is -1003. That result also stops the product details query in InventoryQuery.
        return verificationFailed ? IABHELPER_VERIFICATION_FAILED : BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Adds the details of the products, asked 20 at a time as the service allows.
     */
    private int querySkuDetails(IInAppBillingService billing, IabInventory inventory, List<String> skus) throws RemoteException, JSONException {
        // For example, 45 skus are sent in three requests of 20, 20 and 5: start takes the values
        // 0, 20 and 40, and min caps the last slice at 45. An empty list sends nothing and returns
        // OK.
        for (int start = 0; start < skus.size(); start += 20) {
            Bundle request = new Bundle();
            // The slice is copied into a new ArrayList, because putStringArrayList takes an
            // ArrayList and subList only gives a view.
            request.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(start, Math.min(start + 20, skus.size()))));
            Bundle reply = billing.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, request);
            int response = responseCode(reply);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return response;
            }
            ArrayList<String> details = reply.getStringArrayList("DETAILS_LIST");
            if (details == null) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (String json : details) {
                inventory.addSkuDetails(new JSONObject(json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * The response code of a reply; a reply without one is OK, as the service leaves it out then.
     */
    private static int responseCode(Bundle reply) {
        if (reply == null) {
            return IABHELPER_BAD_RESPONSE;
        }
        Object code = reply.get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        }
        // Any Number is accepted, so an Integer or a Long code of 1 both give 1. A code of any
        // other type, such as a String, gives -1002.
        return code instanceof Number ? ((Number) code).intValue() : IABHELPER_BAD_RESPONSE;
    }

    private boolean verify(String data, String signature) {
        // An empty data string or signature fails before any key parsing or signature check is
        // attempted.
        if (TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(data) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded and parsed on every call. A malformed key throws
            // IllegalArgumentException from Base64 or a GeneralSecurityException, and both are
            // caught below as a failed check.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            // The signed bytes are the UTF-8 form of the JSON string exactly as received, so it
            // must not be reformatted before it is verified.
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.w("IabHelper", "Signature check failed: " + e);
            return false;
        }
    }
}
