/*
 * Wraps the fragment transactions the campaign screens use to swap or remove fragments.
 */
package com.helpshift.campaigns.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Puts fragments into and out of containers.
 */
public class FragmentTransactionHelper {
    /**
     * Shows the fragment in the container in place of what it held; with a back-stack name, back
     * returns to that.
     */
    public static void startFragment(FragmentManager fragmentManager, int containerId, Fragment fragment, String tag,
                                     String backStackName, boolean allowStateLoss) {
        // replace removes every fragment the container held before adding this one under the tag.
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, tag);
        if (backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        if (allowStateLoss) {
            // Also commits after the activity has saved its state, at the cost of this change
            // being lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public static void removeFragment(FragmentManager fragmentManager, Fragment fragment) {
        // A plain commit, which throws IllegalStateException if called after the activity has
        // saved its state.
        fragmentManager.beginTransaction().remove(fragment).commit();
    }
}
