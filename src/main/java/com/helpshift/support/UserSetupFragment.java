/*
 * Runs the user-setup step of the support screen. Once the view exists, the view references are
 * looked up and a UserSetupController is built from the installed Core's platform, domain and
 * setup manager, with this fragment as its renderer, and then initialized. From then on the
 * controller drives the screen through the renderer methods: it toggles the progress bar, its
 * description and the no-internet view, and finally reports completion or an authentication
 * failure. When the view is destroyed, the controller is detached.
 */
package com.helpshift.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.helpshift.Core;
import com.helpshift.R;
import com.helpshift.conversation.controller.renderer.UserSetupRenderer;
import com.helpshift.conversation.usersetup.UserSetupController;

/**
 * The user-setup step of the support screen: progress while the user is set up with the
 * backend, the no-internet view while offline. An authentication failure closes the screen.
 */
public class UserSetupFragment extends Fragment implements UserSetupRenderer {
    private UserSetupController controller;
    private View progressBar;
    private View progressDescription;
    private View noInternetView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hs__user_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressBar = view.findViewById(R.id.hs__progress_bar);
        progressDescription = view.findViewById(R.id.hs__progress_description);
        noInternetView = view.findViewById(R.id.hs__no_internet_view);
        Core core = Core.get();
        controller = new UserSetupController(core.platform, core.domain, core.userSetupManager, this);
        // initialize() comes last so that the three view fields and the controller reference are
        // set before any renderer call can reach them.
        controller.initialize();
    }

    @Override
    public void onDestroyView() {
        // controller was set in onViewCreated, which always runs after a view is created, so it is
        // not null here; detaching comes before super.onDestroyView().
        controller.detachView();
        super.onDestroyView();
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showProgressDescription() {
        progressDescription.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressDescription() {
        progressDescription.setVisibility(View.GONE);
    }

    @Override
    public void showNoInternetView() {
        noInternetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideNoInternetView() {
        noInternetView.setVisibility(View.GONE);
    }

    /**
     * getActivity() is cast to SupportActivity, so this fragment must be hosted by that activity
     * or the cast throws ClassCastException.
     */
    @Override
    public void onUserSetupComplete() {
        ((SupportActivity) getActivity()).onUserSetupComplete();
    }

    @Override
    public void onAuthenticationFailure() {
        Toast.makeText(getActivity(), R.string.hs__authentication_failed, Toast.LENGTH_LONG).show();
        // The toast is shown first; finish() then closes the whole support screen, not just this
        // fragment.
        getActivity().finish();
    }
}
