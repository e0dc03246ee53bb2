/*
 * Hosts the campaign inbox and a campaign's detail as child fragments, for both single-pane and
 * dual-pane layouts. onViewCreated reads launch_source from the arguments. It either opens the
 * passed campaign at once or makes sure the inbox is present. After that, selectCampaign and
 * closeCampaign, called through CampaignFragmentListener, add or remove the detail.
 * campaignSelected and campaignId are shared by these paths. They decide what showCampaign opens
 * and whether the dual-pane "select campaign" placeholder is shown. onBackPressed pops the child
 * back stack, so a detail opened with a back stack entry returns to the inbox.
 */
package com.helpshift.campaigns.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.helpshift.R;
import com.helpshift.campaigns.delegates.CampaignFragmentListener;
import com.helpshift.campaigns.utils.FragmentTransactionHelper;
import com.helpshift.config.ConfigProvider;

public class CampaignFragment extends BaseCampaignFragment implements CampaignFragmentListener {

    /**
     * The toolbar is looked up in the host activity, so it may be null. When it is, setTitle falls
     * back to the support action bar.
     */
    private Toolbar toolbar;

    // true once a campaign has been selected
    private boolean campaignSelected;
    /**
     * This id is passed to the detail fragment by showCampaign. closeCampaign compares against it
     * before removing the detail.
     */
    private String campaignId;

    public static CampaignFragment newInstance(Bundle bundle) {
        CampaignFragment fragment = new CampaignFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__campaign_inbox_fragment, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showToolbarElevation(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Activity activity = getActivity(this);

        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);

        // With no arguments the source stays 0 and the else branch runs. That means arguments is
        // non-null whenever the campaignId is read below.
        int launchSource = 0;

        Bundle arguments = getArguments();
        if (arguments != null) {
            launchSource = arguments.getInt("launch_source", 0);
        }

        // launch sources 1 and 3 open the campaign passed in the arguments directly
        if (launchSource == 1 ||
                launchSource == 3) {

            // In dual pane the inbox stays next to the directly opened campaign.
            if (isDualPane()) {
                //show campaign list
                ensureInboxShown();
            }

            // The detail is opened without a back stack entry here. Back then finds an empty child
            // stack, and onBackPressed returns true.
            campaignId = arguments.getString("campaignId");
            campaignSelected = true;

            // show the selected campaign
            showCampaign(false);
        } else {
            ensureInboxShown();
            // The field outlives the view. If this instance already had a campaign selected when
            // its view is built again, the detail is shown again, this time with a back stack
            // entry.
            if (campaignSelected) {
                showCampaign(true);
            }
        }

        updateSelectCampaignView();

        // hide logo if configured
        Boolean hideLogo = ConfigProvider.getInstance().settings.hideLogo;
        // hideLogo is a Boolean that may be null, and null is treated as "show the logo".
        if (hideLogo != null && hideLogo) {
            ImageView imageView = (ImageView) view.findViewById(R.id.hs_logo);
            imageView.setVisibility(View.GONE);
        }
    }

    public void addMenuItems(Menu menu) {
        // The menu is only extended when the inbox container holds the inbox (in single pane it
        // holds the detail while a campaign is open).
        Fragment campaignInboxFragment = getRetainedChildFragmentManager().findFragmentById(R.id.inbox_fragment_container);
        if (campaignInboxFragment instanceof CampaignInboxFragment) {
            ((CampaignInboxFragment) campaignInboxFragment).addMenuItems(menu);
        }
    }

    /**
     * A hidden view is set to GONE, so it takes no layout space. A null view is ignored.
     */
    public void setViewVisibility(boolean visible, View view) {
        if (view != null) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public boolean getCampaignSelected() {
        return campaignSelected;
    }

    public void updateSelectCampaignView() {
        // set the visibility of "select campaign" view
        View view = getView();
        View selectCampaignView = null;
        if (view != null) {
            selectCampaignView = view.findViewById(R.id.select_campaign_view);
        }

        // The placeholder is only managed in dual pane. There it is visible while nothing is
        // selected and hidden once a campaign is. In single pane it is left untouched.
        if (isDualPane() && selectCampaignView != null) {
            if (campaignSelected) {
                setViewVisibility(false, selectCampaignView);
            } else {
                setViewVisibility(true, selectCampaignView);
            }
        }
    }

    /*
        This method is used to handle action on android back button
        It returns true if activity can be killed at this point of time else false
        */
    public boolean onBackPressed() {
        // Pops one child entry when there is one. For example, a detail opened by selectCampaign
        // on a phone goes back to the inbox and the call returns false. It returns true only when
        // the child back stack is empty.
        boolean activityCanBeKilled = false;
        FragmentManager fm = getRetainedChildFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();
        if (backStackEntryCount > 0) {
            fm.popBackStack();
        } else {
            activityCanBeKilled = true;
        }
        return activityCanBeKilled;

    }

    // This method guarantees that inbox fragment is added.
    private void ensureInboxShown() {

        FragmentManager fm = getRetainedChildFragmentManager();
        Fragment inboxFragment = fm.findFragmentById(R.id.inbox_fragment_container);
        // On tablet config the inbox container can hold a detail. In that case the top entry is
        // popped and a fresh inbox is added.
        if (inboxFragment == null) {
            showInbox();
        } else if (isTabletConfig()) {
            // pop the top of the stack if it is not inbox.
            if (!(inboxFragment instanceof CampaignInboxFragment)) {
                onBackPressed();
                showInbox();
            }
        }
    }

    private void showInbox() {
        final String tag = CampaignInboxFragment.class.getName();

        CampaignInboxFragment campaignInboxFragment = CampaignInboxFragment.newInstance();

        // The inbox is added with no back stack tag, so it stays the base of the child stack.
        FragmentTransactionHelper.startFragment(getRetainedChildFragmentManager(),
                R.id.inbox_fragment_container,
                campaignInboxFragment,
                tag,
                null,
                false);
    }

    private void showCampaign(boolean addToBackstack) {
        Bundle args = new Bundle();
        args.putString("campaignId", campaignId);

        final String tag = CampaignDetailFragment.class.getName();
        Fragment existingFragment = getRetainedChildFragmentManager().findFragmentByTag(tag);

        // On non-tablet config an existing detail with this tag is kept and nothing is added. On
        // tablet config a new detail is always started.
        if (existingFragment == null || isTabletConfig()) {

            CampaignDetailFragment campaignDetailFragment = CampaignDetailFragment.newInstance(args);
            // in dual pane mode the detail goes into its own container
            if (isDualPane()) {
                FragmentTransactionHelper.startFragment(getRetainedChildFragmentManager(),
                    R.id.detail_fragment_container, campaignDetailFragment, tag, null, false);
            } else {
                // Example: in single pane, selectCampaign passes true, so the detail gets this
                // class name as its back stack tag. onBackPressed can then pop back to the inbox.
                String backStackTag = null;
                if (addToBackstack) {
                    backStackTag = CampaignFragment.class.getName();
                }
                FragmentTransactionHelper.startFragment(getRetainedChildFragmentManager(),
                        R.id.inbox_fragment_container, campaignDetailFragment, tag, backStackTag, false);
            }
        }
    }

    public void setCampaignSelected(boolean campaignSelected) {
        this.campaignSelected = campaignSelected;
    }

    //region CampaignFragmentListener
    @Override
    public void selectCampaign(String campaignId) {
        // The fields are set before showCampaign because it reads campaignId. The placeholder is
        // updated afterwards, once campaignSelected is true.
        this.campaignSelected = true;
        this.campaignId = campaignId;
        showCampaign(true);
        updateSelectCampaignView();
    }

    @Override
    public void closeCampaign(String campaignId) {
        // Only a dual-pane detail for the currently stored, non-empty id is removed. Single pane
        // leaves closing to the back stack.
        if (isDualPane() && !TextUtils.isEmpty(campaignId) && campaignId.equals(this.campaignId)) {
            CampaignDetailFragment campaignDetailFragment =
                    (CampaignDetailFragment) getRetainedChildFragmentManager().findFragmentById(R.id.detail_fragment_container);
            if (campaignDetailFragment != null) {
                FragmentTransactionHelper.removeFragment(getRetainedChildFragmentManager(), campaignDetailFragment);
                // The selection is cleared only when a detail was actually found and removed.
                this.campaignSelected = false;
                updateSelectCampaignView();
            }
        }
    }
    //endregion

    public void setTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
        } else {
            // This fallback casts the host activity to AppCompatActivity. The title is set only if
            // that activity has a support action bar.
            ActionBar actionBar = ((AppCompatActivity) getActivity(this)).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }
    }
}
