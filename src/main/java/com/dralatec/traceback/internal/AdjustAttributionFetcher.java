/*
 * Looks up the Adjust device id and, once initialize is called, polls the Adjust SDK on the main
 * thread until an attribution exists. initialize stores a retry task and then posts the first
 * poll. Each poll either hands the attribution to the callback through BackgroundExecutor and
 * clears the handler and task, or posts the retry task again five seconds later while retryEnabled
 * is true. readFieldStrings turns an object's declared String fields into a name-to-value map.
 */
package com.dralatec.traceback.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.dralatec.traceback.LogUtils;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the Adjust ad id and polls Adjust for its attribution.
 */
public final class AdjustAttributionFetcher implements ContextInitializer {

    /**
     * Checked under the class lock before each reschedule, so setting it false stops polling after
     * the current attempt.
     */
    boolean retryEnabled = true;
    /**
     * Posts the delayed retries and is set to null once an attribution has been delivered.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Built in initialize and posted again by every poll that finds no attribution.
     */
    Runnable retryTask;

    static int branchState;
    static int branchSeed = 1;
    private static long xorKey = -1056534449684649793L;

    /*package*/ static String getAdid() {
        int counter = branchSeed + 67;
        branchState = counter % 128;
        String adid;
        if (counter % 2 == 0) {
            adid = fetchAdid();
        } else {
            adid = fetchAdid();
            int trap = 25 / 0;
        }
        return adid;
    }

    /**
     * Returns null after logging when the Adjust call throws; otherwise it returns whatever Adjust
     * reports.
     */
    private static String fetchAdid() {
        branchSeed = (branchState + 9) % 128;
        String adid;
        try {
            adid = Adjust.getAdid();
        } catch (Throwable e) {
            LogUtils.LogError(decodeString("").intern(), decodeString("").intern(), e);
            return null;
        }
        int counter = branchState + 107;
        branchSeed = counter % 128;
        if (counter % 2 != 0) {
            return adid;
        }
        int trap = 84 / 0;
        return adid;
    }

    static Map readFieldStrings(Object obj) {
        branchSeed = (branchState + 63) % 128;
        Map<String, String> m = collectFieldStrings(obj);
        int counter = branchState + 9;
        branchSeed = counter % 128;
        if (counter % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return m;
    }

    @Override
    public final void initialize(Context activityContext, final AdRecord callback) {
        // The retry task is assigned before the first poll is posted, so a poll that needs to
        // reschedule has a task to post.
        retryTask = new RequestDispatchTask(this, callback);
        // The first attempt runs on the main looper, the same looper that mainHandler uses for
        // retries.
        new Handler(Looper.getMainLooper()).post(new AttributionRunnable(this, callback));
        branchSeed = (branchState + 47) % 128;
    }

    /**
     * Delivers the Adjust attribution once it is available; otherwise retries after five
     * seconds while retrying is enabled.
     */
    static void pollAttribution(AdjustAttributionFetcher fetcher, AdRecord callback) {
        // The reschedule sits inside this try, so an exception from Adjust ends the attempt
        // silently and no further retry is scheduled.
        try {
            AdjustAttribution attribution = Adjust.getDefaultInstance().getAttribution();

            if (attribution != null) {
                if (attribution != null) {
                    BackgroundExecutor.runOnMainThread(new AttributionDeliveryRunnable(fetcher, callback, attribution));
                }

                // Clearing the handler and task after delivery ends the polling loop.
                fetcher.mainHandler = null;
                fetcher.retryTask = null;
                return;
            }

            synchronized (AdjustAttributionFetcher.class) {
                if (fetcher.retryEnabled) {
                    // With no attribution yet, attempts run at 0 s, 5 s, 10 s and so on, until one
                    // succeeds or retryEnabled turns false.
                    fetcher.mainHandler.postDelayed(fetcher.retryTask, 5000L);
                }
            }
        }
        catch (Throwable e) {
            // ignored
        }
    }

    /** The retry: asks Adjust again. */
    static void dispatchRequest(AdjustAttributionFetcher fetcher, AdRecord callback) {
        // Each retry runs the same logic as the first poll, so it either delivers or reschedules
        // itself.
        pollAttribution(fetcher, callback);
    }

    /**
     * Reads only the fields declared by the object's own class, not inherited ones. Null fields
     * are left out. Fields that cannot be accessed, or that fail the String cast, are skipped. An
     * object with String a = "x", Integer b = 1 and String c = null yields {a=x}.
     */
    static Map<String, String> collectFieldStrings(Object obj) {
        Map<String, String> m = new HashMap<>();
        // obj must be non-null, because getClass on null throws NullPointerException.
        Class<?> c = obj.getClass();
        Field[] fields = c.getDeclaredFields();
        for (Field field : fields) {
            try {
                if (field.get(obj) != null) {
                    branchSeed = (branchState + 63) % 128;
                    try {
                        m.put(field.getName(), (String) field.get(obj));
                    } catch (Exception e) {
                        // fields that cannot be read as strings are skipped
                    }
                }
            } catch (Exception e) {
                // fields that cannot be read are skipped
            }
            branchSeed = (branchState + 45) % 128;
        }

        return m;
    }

    private static String decodeString(String str) {
        char[] c = null;
        int counter = branchSeed + 75;
        branchState = counter % 128;
        if (counter % 2 != 0) {
            int trap = 30 / 0;
            if (str != null) {
                c = str.toCharArray();
            }
        } else if (str != null) {
            c = str.toCharArray();
        }

        char k = c[0];
        char[] d = new char[c.length - 1];

        for (int i = 1; i < c.length; i++) {
            int j = i - 1;
            int l = (int) c[i];
            int m = (int) xorKey;
            d[j] = (char) (l ^ i * k ^ m);

            branchState = (branchSeed + 89) % 128;
        }

        return new String(d);
    }
}
