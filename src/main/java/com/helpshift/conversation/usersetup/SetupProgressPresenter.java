/*
 * Keeps the user-setup screen in step with two widget models, a progress bar and a description.
 * The presenter observes both widgets and turns each change into a ProgressUpdateTask posted with
 * runOnUI, which calls back into the matching update method. Completion, auth failure and
 * no-internet notices are posted the same way. The view can be set or detached at any time, and
 * each call on it is guarded by a null check.
 */
package com.helpshift.conversation.usersetup;

import com.helpshift.common.domain.Domain;
import com.helpshift.conversation.controller.renderer.UserSetupRenderer;
import com.helpshift.widget.ProgressBarWidget;
import com.helpshift.widget.ProgressDescriptionWidget;
import com.helpshift.widget.Widget;
import com.helpshift.widget.WidgetObserver;

public class SetupProgressPresenter implements WidgetObserver {
    /**
     * Package-private so the task classes read these directly.
     */
    ProgressBarWidget progressModel;
    ProgressDescriptionWidget descriptionModel;
    
    private Domain executor;
    UserSetupRenderer view;
    
    SetupProgressPresenter(Domain executor,
                           ProgressBarWidget progressModel,
                           ProgressDescriptionWidget descriptionModel) {
        this.executor = executor;
        this.progressModel = progressModel;
        this.descriptionModel = descriptionModel;
        // Registers this presenter on both widgets so their changes reach onWidgetChanged.
        this.progressModel.addListener(this);
        this.descriptionModel.addListener(this);
    }
    
    final void updateProgressBar() {
        if (view == null) {
            return;
        }
        
        // Showing the bar also hides the no-internet view, so a visible bar replaces it.
        if (progressModel.isVisible()) {
            view.showProgressBar();
            view.hideNoInternetView();
        } else {
            view.hideProgressBar();
        }
    }
    
    final void updateProgressDescription() {
        if (view == null) {
            return;
        }
        
        if (descriptionModel.isVisible()) {
            // A visible description forces the bar visible as well.
            progressModel.setVisible(true);
            view.showProgressDescription();
        } else {
            view.hideProgressDescription();
        }
    }
    
    synchronized void setView(UserSetupRenderer view) {
        this.view = view;
    }

    synchronized void detachView() {
        this.view = null;
    }

    @Override
    public void onWidgetChanged(Widget widget) {
        executor.runOnUI(new ProgressUpdateTask(this, widget));
    }
    
    void notifySetupComplete() {
        executor.runOnUI(new SetupCompleteTask(this));
    }

    void notifyAuthFailure() {
        executor.runOnUI(new AuthFailureTask(this));
    }
    
    void showNoInternet() {
        executor.runOnUI(new NoInternetTask(this));
    }
    
    /**
     * Runs both updates directly on the calling thread, unlike widget changes, which go through
     * runOnUI.
     */
    void refreshProgress() {
        updateProgressBar();
        updateProgressDescription();
    }
}
