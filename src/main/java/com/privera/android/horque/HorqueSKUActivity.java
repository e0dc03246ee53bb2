/*
 * Base activity that drives Google Play in-app billing, runtime permissions and Google Play Games
 * sign-in for the native game. Native code sends command Bundles; MessageHandler.dispatchMessage
 * switches on the "what" key and answers through NativeBindings, either at once with
 * PostNativeResult or later with SendNativeMessage. Billing state lives in iabHelper with the
 * iabSetupStarted and iabSetupDone flags. Every billing command checks that the helper exists and
 * is set up, and reports an error otherwise, while each onResume schedules VERIFY_GOOGLE_IABHELPER
 * to rebuild the helper. A purchase carries a UUID token kept in pendingPurchaseToken, which
 * isPendingPurchase later compares with the receipt's developer payload.
 */
package com.privera.android.horque;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.privera.android.horque.iab.IabHelper;
import com.privera.android.horque.iab.IabInventory;
import com.privera.android.horque.iab.IabPurchase;
import com.privera.android.horque.sdk.SdkAdapter;

import java.util.ArrayList;
import java.util.List;

public class HorqueSKUActivity extends BaseGameActivity {

    /**
     * Message handler for executing deferred operations
     */
    protected class MessageHandler extends android.os.Handler {

        /** Handle posted messages */
        protected boolean dispatchMessage(Bundle b) {
            // A bundle with no "what" key returns false, so the caller can tell it was not
            // handled.
            String what = b.getString("what");
            int argc = 0;

            if (what == null) {
                return false;
            }

            // Starts as true and is cleared only by the final else, so a recognized command counts
            // as handled even when its billing call failed.
            boolean messageHandled = true;
            if (what.equals("VERIFY_GOOGLE_IABHELPER")) {
                // Rebuilds only when the helper is missing or not fully set up; initIabHelper
                // itself also returns early while a setup is in progress.
                if((!isGoogleSignInPending() && (iabHelper == null || !iabSetupDone || !iabHelper.isSetupDone()))){
                    initIabHelper();
                }
            } else if (what.equals("COMMERCE_CHECK_AVAILABLE")) {
                // Reports availability from the helper's own isSetupDone alone, not from the
                // iabSetupDone flag that the other commands also check.
                NativeBindings.SendNativeMessage("COMMERCE_CHECK_AVAILABLE_COMPLETED", iabHelper != null && iabHelper.isSetupDone());
            }
            else if (what.equals("COMMERCE_PRODUCT_INFO_REQUEST")) {
                // arg0 holds the SKU count and the SKUs follow in arg1..argN. For example, arg0=2
                // with arg1="a" and arg2="b" gives a two-element list; null entries are skipped,
                // so the list can be shorter than the count.
                argc = b.getInt("arg0");
                if (iabHelper != null && iabSetupDone && iabHelper.isSetupDone()) {
                    if(!iabHelper.isAsyncInProgress()) {
                        List<String> skuList = new ArrayList<>(argc);
                        for(int i = 1; i <= argc; i++) {
                            String sku = b.getString("arg" + i);
                            if (sku != null) {
                                skuList.add(sku);
                            }
                        }
                        // The inventory result arrives later in setupListener, an
                        // InventoryResultHandler bound to this activity.
                        iabHelper.queryInventoryAsync(true, skuList, setupListener);
                    }
                    else{
                        // While another async operation is running, this request is only logged.
                        logMessage("Horque-IabHelper", "In-app billing already executing async operation.", true, false);
                    }
                }
                else{
                    // Asks for a helper re-check one second later, then logs and reports an
                    // analytic event; the product request itself is not retried.
                    delayMessage("VERIFY_GOOGLE_IABHELPER", 1000);
                    logMessage("Horque-IabHelper", "In-app billing inteface in bad state.", true, false);
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "product_request_bad_state");
                }
            } else if (what.equals("COMMERCE_PURCHASE")) {
                // The SKU and a fresh token are recorded, and the token is returned to native code
                // before any state check, so every later cancel message can be matched by that
                // token.
                String sku = b.getString("arg0");
                pendingSku = sku;
                String token = NativeBindings.GetUUID();
                pendingPurchaseToken = token;
                NativeBindings.PostNativeResult(token);

                if (iabHelper != null && iabSetupDone && iabHelper.isSetupDone()) {

                    if(iabHelper.isServiceConnected()) {

                        if (!iabHelper.isAsyncInProgress()) {
                            // Request code 10001 identifies the purchase flow's activity result,
                            // and the token is passed as the extra data that comes back as the
                            // developer payload checked by isPendingPurchase.
                            iabHelper.launchPurchaseFlow(HorqueSKUActivity.this, sku, 10001,
                                    purchaseListener, token);
                        } else {
                            logMessage("Horque-IabHelper", "In-app billing already executing async operation.", true, false);
                            // This cancel passes true as the last argument, while the two failure
                            // paths below pass false.
                            NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", token, true, true);
                        }
                    }
                    else{
                        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_service_not_connected");
                        logMessage("Horque-IabHelper", "In-app billing service not connected.", true, false);
                        NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", token, true, false);
                    }
                } else {
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_bad_state");
                    logMessage("Horque-IabHelper", "In-app billing inteface in bad state.", true, false);
                    NativeBindings.SendNativeMessage("COMMERCE_PURCHASE_CANCELED", token, true, false);
                }
            } else if (what.equals("COMMERCE_CONSUME_PURCHASE")) {
                String sku = b.getString("arg0");
                if (iabHelper != null && iabSetupDone && iabHelper.isSetupDone()) {
                    if(iabHelper.isServiceConnected()) {
                        if (!iabHelper.isAsyncInProgress()) {
                            // A purchase can be consumed only if purchaseMap holds it for this
                            // SKU.
                            IabPurchase purchase = purchaseMap.getPurchase(sku);
                            if(purchase != null){
                                iabHelper.consumeAsync(purchase, consumeListener);
                            }
                            else{
                                NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "purchase_not_in_mPurchasesToConsume");
                                logMessage("Horque-IabHelper", "In-app billing purchase not in consume map.", true, false);
                            }
                        } else {
                            logMessage("Horque-IabHelper", "In-app billing already executing async operation.", true, false);
                        }
                    }
                    else {
                        NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "consume_service_not_connected");
                        logMessage("Horque-IabHelper", "In-app billing service not connected.", true, false);
                    }
                } else {
                    NativeBindings.SendNativeMessage("ANALYTIC_EVENT", "iab_error", "type", "consume_bad_state");
                    logMessage("Horque-IabHelper", "In-app billing inteface in bad state.", true, false);
                }
            }
            else if(what.equals("GGS_HAS_PERMISSION")){
                // arg0 is an ordinal into HORQUE_PERMISSION_TYPE: 0 means ACCOUNTS and 1 means
                // COURSE_LOCATION, and any other index throws ArrayIndexOutOfBoundsException.
                int index = b.getInt("arg0");
                boolean permission = hasPermission(HORQUE_PERMISSION_TYPE.values()[index]);
                NativeBindings.PostNativeResult(permission);
            }
            else if(what.equals("GOTO_SETTINGS")){
                openAppSettings();
            }
            else if(what.equals("PERMISSION_REQUEST_IS_VISIBLE_AND_REPEATING")){
                // Reported through the rationale flag of the accounts permission
                boolean should = shouldShowRationale(Manifest.permission.GET_ACCOUNTS);
                NativeBindings.PostNativeResult(should);
            }
            else {
                messageHandled = false;
            }

            return messageHandled;
        }

        public void delayMessage(String what, long delay, Object... args) {
            // The command is wrapped in a Bundle and posted to run after delay milliseconds on the
            // Looper of the thread that created this handler.
            postDelayed(new NativeBindings.CommandRunnable(NativeBindings.makeBundle(what, args)), delay);
        }
    }


    /**
     * Work held in pendingAction and run once a permission result arrives.
     */
    abstract class DeferredAction implements Runnable {
    }

    private GoogleApiClient apiClient;
    /**
     * Native code selects these by ordinal through GGS_HAS_PERMISSION, so reordering the constants
     * changes what each index means.
     */
    public enum HORQUE_PERMISSION_TYPE {
        ACCOUNTS,
        COURSE_LOCATION,
    }

    // Is IAB starting?
    boolean iabSetupStarted = false;

    // Was a previous helper disposed of before this setup?
    boolean iabSetupFailed = false;

    // Is IAB ready for use?
    boolean iabSetupDone = false;

    int iabRetryCount = 0;

    // The helper object
    IabHelper iabHelper = null;

    // Token of the purchase currently in flight
    String pendingPurchaseToken = "";

    /**
     * Source of purchases for COMMERCE_CONSUME_PURCHASE, keyed by SKU.
     */
    IabInventory purchaseMap = new IabInventory();

    /**
     * Filled from a background thread started by fetchPlayerId; volatile makes that write visible
     * to the UI thread.
     */
    volatile String playerId = "";
    volatile boolean signedIn = true;
    private Bundle savedState = null;
    volatile String pendingSku = "";

    // Permissions Request Codes
    private final int REQUEST_CODE_ACCOUNTS = 200;
    private final int REQUEST_CODE_LOCATION = 201;
    protected final int REQUEST_CODE_SETTINGS = 202;
    /**
     * Set by requestPermission and run after every permission result while it is non-null.
     */
    private DeferredAction pendingAction = null;
    private SdkAdapter eventTracker = new SdkAdapter();

    /**
     * Callbacks for the three async billing operations, each constructed with this activity.
     */
    IabHelper.QueryInventoryListener setupListener = new InventoryResultHandler(this);
    IabHelper.PurchaseFinishedListener purchaseListener = new PurchaseResultHandler(this);
    IabHelper.ConsumeFinishedListener consumeListener = new ConsumeFinishedListener(this);

    private void openAppSettings() {
        // Opens this app's page in the system settings, requested with result code 666.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 666);
    }

    private void refreshFirebaseToken() {
        FirebaseInstanceId.getInstance().c().a(this, new TokenSuccessListener(this));
    }

    @Override
    public void onSignInSucceeded() {
        NativeBindings.GoogleGameServicesSignedIn(c(), d());
    }

    @Override
    public void onSignInFailed() {
        NativeBindings.GoogleGameServicesSignedOut();
    }

    /**
     * If the id is still empty this starts a fetch but returns at once, so the first call usually
     * returns "".
     */
    protected String getPlayerId(){
        if(this.playerId.isEmpty()) {
            fetchPlayerId();
        }
        return playerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception is logged and swallowed so activity creation continues.
        try {
            // Make sure Google Play services are up to date
            b.b.a.a.b.a_2.a(getApplicationContext());
        } catch (Exception ex) {
            logError(1, "Horque", "HorqueSKUActivity::onCreate -- failure updating play services.");
        }

        super.onCreate(savedInstanceState);

        // Billing setup begins here whatever GameConfig.iabEnabled says; the flag only gates the
        // re-check in onResume.
        initIabHelper();

        eventTracker.init(this);

        Games.GamesOptions gamesOptions = Games.GamesOptions.builder().build();

        // Create the Google Api Client with access to the Games API
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(this);
        apiClientBuilder.addApi(Games.API, gamesOptions);
        apiClientBuilder.a(Games.d);
        apiClient = apiClientBuilder.build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (iabHelper != null) {
            // Clearing the field makes every later billing command take its bad-state branch.
            iabHelper.dispose();
            iabHelper = null;
        }
        eventTracker.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty array skips the loop, but pendingAction still runs below.
        if(permissions.length > 0) {
            switch (requestCode) {
                case REQUEST_CODE_LOCATION:
                case REQUEST_CODE_ACCOUNTS: {
                    // grantResults is read in parallel with permissions. Each denial sends its own
                    // PERMISSION_REJECTED, so denying both accounts and phone state sends two.
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            logEvent(permission + "_permission", "granted");

                            // Phone state comes along with the accounts request, and only its
                            // grant refreshes deviceId and imei.
                            if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                                NativeBindings.deviceId = getPhoneDeviceId();
                                NativeBindings.imei = getSimSerial();
                            }
                        } else {
                            logError(1, "Horque", "User Denied permission: " + permission);
                            logEvent(permission + "_permission", "denied");
                            NativeBindings.SendNativeMessage("PERMISSION_REJECTED");
                        }
                    }
                    break;
                }

                default: {
                    Log.e("Horque", "ERROR: Uncaught permission callback response code!");
                }
            }
        }

        if(pendingAction != null){
            pendingAction.run();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-check the billing helper when billing is enabled
        if (GameConfig.iabEnabled == 1) {
            // The re-check runs one second after resume rather than during it.
            scheduleMessage("VERIFY_GOOGLE_IABHELPER", 1000);
        }
    }


    /**
     * True when the purchase's developer payload equals pendingPurchaseToken. A null purchase
     * never matches.
     */
    boolean isPendingPurchase(IabPurchase purchase) {

        if (purchase == null) {
            return false;
        }

        String receiptToken = purchase.getDeveloperPayload();

        // Called on pendingPurchaseToken, so a purchase without a payload compares as false.
        return pendingPurchaseToken.equals(receiptToken);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Same lazy fetch as getPlayerId; the flag returned can come before the fetch finishes.
     */
    protected Boolean getSignedInFlag(){
        if(this.playerId.isEmpty()) {
            fetchPlayerId();
        }
        return signedIn;
    }

    private boolean shouldShowRationale(String permission) {
        // Runtime permission rationale only exists from API 23; older versions always get false.
        if (Build.VERSION.SDK_INT >= 23) {
            return this.shouldShowRequestPermissionRationale(permission);
        } else {
            return false;
        }
    }

    /**
     * Returns "" for a type with no case; both current constants are covered.
     */
    private String getPermissionName(HORQUE_PERMISSION_TYPE type){
        String result = "";
        switch(type){
            case ACCOUNTS:{
                result = Manifest.permission.GET_ACCOUNTS;
                break;
            }
            case COURSE_LOCATION:{
                result = Manifest.permission.ACCESS_COARSE_LOCATION;
                break;
            }

        }
        return result;
    }

    public boolean hasPermission(HORQUE_PERMISSION_TYPE type) {
        String name = getPermissionName(type);
        return isPermissionGranted(name);
    }

    /**
     * getActiveNetworkInfo returns null when there is no network, which gives false here.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network != null && network.isConnected())
            return true;
        else return false;
    }

    /**
     * Each call starts a new thread, so repeated calls while playerId is empty start several
     * fetches.
     */
    protected void fetchPlayerId() {
        Runnable myRunnable = new AdvertisingIdRunnable(this);
        Thread thread = new Thread(myRunnable);
        thread.start();
    }

    protected void initIabHelper(){
        // iabSetupStarted is set before startSetup and is not reset in this class, so a second
        // call during setup returns here.
        if(iabSetupStarted){
            return;
        }

        iabSetupFailed = false;
        // A helper that exists but never finished setup is disposed of and replaced, and
        // iabSetupFailed records that.
        if (this.iabHelper != null ) {
            if (iabSetupDone) {
                return;
            }
            iabHelper.dispose();
            iabHelper = null;
            iabSetupFailed = true;
            iabSetupDone = false;
        }

        Log.d("Horque-Activity", "Creating IAB helper.");
        iabSetupStarted = true;
        String base64EncodedPublicKey = GameConfig.billingKey;
        iabHelper = new IabHelper(this, base64EncodedPublicKey);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d("Horque-Activity", "Starting setup.");
        iabHelper.startSetup(new SetupFinishedListener(this));

    }


    protected void restoreGoogleSignIn(){
        if (GameConfig.googlePlayEnabled == 1) {
            NativeBindings.fcmRegId = "";
            refreshFirebaseToken();
        }
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        // The helper sees the result only when it is fully set up, and the && chain stops at the
        // first false. Anything it does not take goes to eventTracker, and true is returned only
        // when billing handled it.
        boolean iabHandled = iabHelper != null && iabSetupDone && iabHelper.isSetupDone() && iabHelper.handleActivityResult(requestCode, resultCode, intent);
        if(!iabHandled){
            eventTracker.handleActivityResult(requestCode, resultCode, intent);
        }
        return iabHandled;
    }

    @Override
    public void j() {
    }

    public void logEvent(String title, String params){
        Log.i("Horque-Event", title + ": " + params);
    }

    public void logMessage(String tag, String message, boolean visible, boolean fatal){
        // fatal selects ERROR; otherwise visible selects INFO, else DEBUG. The billing logs above
        // pass (true, false) and so log at INFO.
        Log.println(fatal ? Log.ERROR : visible ? Log.INFO : Log.DEBUG, tag, message);
    }

    /**
     * severity is not used; every message is logged at error level.
     */
    public void logError(int severity, String tag, String message){
        Log.e(tag, message);
    }

    public String getPhoneDeviceId(){
        try {
            // Without READ_PHONE_STATE the SecurityException is caught and "" is returned, as it
            // is for a null id.
            String id = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return id != null ? id : "";
        } catch (SecurityException e) {
            return "";
        }
    }
    public boolean isPermissionGranted(String name){
        return ContextCompat.checkSelfPermission(this, name) == PackageManager.PERMISSION_GRANTED;
    }
    public String getSimSerial(){
        try {
            String serial = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            return serial != null ? serial : "";
        } catch (SecurityException e) {
            return "";
        }
    }
    protected void scheduleMessage(String what, long delay, Object... args){
        // Each call makes a new handler, so it must run on a thread that has a Looper.
        new MessageHandler().delayMessage(what, delay, args);
    }

    /**
     * Asks for the permissions of a type (accounts with the phone state, or location) under
     * request code 200 or 201. The action runs when the answer comes.
     */
    protected void requestPermission(HORQUE_PERMISSION_TYPE type, DeferredAction action){
        // Stored before the request so the result callback can run it.
        pendingAction = action;
        if (type == HORQUE_PERMISSION_TYPE.ACCOUNTS) {
            // The accounts request also asks for phone state in the same prompt, which is why
            // onRequestPermissionsResult checks for READ_PHONE_STATE under code 200.
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_ACCOUNTS);
        } else {
            ActivityCompat.requestPermissions(this, new String[] {getPermissionName(type)}, REQUEST_CODE_LOCATION);
        }
    }

    public boolean isGoogleSignInPending() {
        // Always false here, so the sign-in condition in VERIFY_GOOGLE_IABHELPER always passes.
        return false;
    }

    /**
     * Empty here: adding or removing a handler has no effect in this class.
     */
    public void addBundleHandler(BundleHandler bundleHandler) {
    }

    public void removeBundleHandler(BundleHandler bundleHandler) {
    }
}
