/*
 * Drives the user setup screen from the setup manager's state. It builds the two widget models and
 * a presenter bound to the given view, then registers for setup-state changes and auth failures.
 * initialize() redraws the current widgets, then either reports completion at once or starts
 * setup. Later state changes arrive through onUserSetupStateChanged and become widget visibility,
 * with an offline device taking priority over every state.
 */
package com.helpshift.conversation.usersetup;

import com.helpshift.account.domainmodel.Account;
import com.helpshift.account.domainmodel.UserSetupManager;
import com.helpshift.account.domainmodel.UserSetupState;
import com.helpshift.auth.AuthFailureNotifier;
import com.helpshift.common.domain.Domain;
import com.helpshift.common.platform.Platform;
import com.helpshift.conversation.controller.renderer.UserSetupRenderer;
import com.helpshift.widget.ProgressBarWidget;
import com.helpshift.widget.ProgressDescriptionWidget;

public class UserSetupController implements UserSetupManager.StateListener, AuthFailureNotifier.Listener {
    private SetupProgressPresenter presenter;

    private Platform platform;

    private final ProgressBarWidget progressModel;

    private final ProgressDescriptionWidget descriptionModel;

    private UserSetupManager userState;

    public UserSetupController(Platform platform, Domain executor,
                               UserSetupManager userState, UserSetupRenderer view) {

        this.platform = platform;
        this.userState = userState;

        // Starts visible only if setup is already IN_PROGRESS when the controller is built.
        this.progressModel = createProgressModel();
        this.descriptionModel = new ProgressDescriptionWidget();

        this.presenter = new SetupProgressPresenter(
                executor,
                this.progressModel,
                this.descriptionModel
        );

        this.presenter.setView(view);

        this.userState.addListener(this);

        // Both registrations stay in place after detachView(), which only clears the presenter's
        // view.
        executor.getAuthFailureNotifier().addListener(this);
    }

    private ProgressBarWidget createProgressModel() {
        ProgressBarWidget progressBar = new ProgressBarWidget();
        progressBar.setVisible(userState.getState() == UserSetupState.IN_PROGRESS);
        return progressBar;
    }

    public void detachView() {
        presenter.detachView();
    }

    public void showProgress() {
        progressModel.setVisible(true);
    }

    public void showNoInternet() {
        presenter.showNoInternet();
    }

    public void initialize() {
        presenter.refreshProgress();
        UserSetupState state = userState.getState();
        // A completed setup is reported straight away, and startSetup is not called.
        if (state == UserSetupState.COMPLETED) {
            presenter.notifySetupComplete();
        } else {
            userState.startSetup();
        }
    }

    @Override
    public void onAuthenticationFailure() {
        presenter.notifyAuthFailure();
    }

    private void applySetupState(UserSetupState state) {
        // Checked before the state, so even COMPLETED shows the no-internet view while offline.
        if (!platform.isOnline()) {
            showNoInternet();
            return;
        }
        switch (state) {
            // NON_STARTED and FAILED both show the description; when the presenter next updates
            // the description, it also forces the progress bar visible.
            case NON_STARTED:
                descriptionModel.setVisible(true);
                break;
            case IN_PROGRESS:
                progressModel.setVisible(true);
                break;
            case FAILED:
                descriptionModel.setVisible(true);
                break;
            case COMPLETED:
                presenter.notifySetupComplete();
                break;
        }
    }

    @Override
    public void onUserSetupStateChanged(Account user, UserSetupState state) {
        applySetupState(state);
    }
}
