/*
 * Holds helpers the campaign fragments share: the activity they belong to, toolbar elevation, and
 * screen-size tests that choose between single and dual pane.
 */
package com.helpshift.campaigns.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.helpshift.R;

/**
 * The campaign screens' fragments. A tablet (smallest width 600dp) in landscape shows the inbox and
 * a campaign side by side (dual pane).
 */
public abstract class BaseCampaignFragment extends Fragment {

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    public Activity getActivity(Fragment fragment) {
        return fragment.getActivity();
    }

    /**
     * Raises the activity's toolbar (or action bar) above the content, or lays it flat.
     */
    public void showToolbarElevation(boolean show) {
        // Converts 4dp to pixels. Example: density 2.0 gives an 8px elevation, while false always
        // gives 0.
        float elevation = show ? 4 * getResources().getDisplayMetrics().density : 0;
        Activity activity = getActivity(this);
        // A toolbar view in the layout wins; the support action bar is used only when there is
        // none and the activity is an AppCompatActivity.
        View toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            ViewCompat.setElevation(toolbar, elevation);
        } else if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setElevation(elevation);
            }
        }
    }

    public boolean isTabletConfig() {
        // smallestScreenWidthDp does not change with rotation, so the tablet test gives the same
        // answer in both orientations.
        return getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public boolean isDualPane() {
        return isTabletConfig() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public FragmentManager getRetainedChildFragmentManager() {
        return getChildFragmentManager();
    }
}
