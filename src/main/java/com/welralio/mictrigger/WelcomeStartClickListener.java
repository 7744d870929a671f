/*
 * On the welcome screen's start click, records tutorial flag 1, disables the view, clears the
 * activity's resetPending flag, requests audio permission with argument 0, and dismisses the
 * loading dialog if there is one.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class WelcomeStartClickListener implements View.OnClickListener {
    public final MainActivityBase activity;
    public final View view;
    public WelcomeStartClickListener(final View view, final MainActivityBase activity) {
        this.activity = activity;
        this.view = view;
    } // WelcomeStartClickListener()
    @Override
    public final void onClick(final View v) {
        final MainActivityBase ma = this.activity;
        final View av = this.view;
        AppSettings.setTutorialFlag(1, ma.prefs);
        MainActivityBase.setViewEnabled(av, false);
        ma.resetPending = false;
        ma.requestAudioPermission(0);
        // The dialog is dismissed after the permission request has been made, and skipped when
        // none exists.
        if (ma.loadingDialog != null) {
            ma.loadingDialog.dismiss();
        }
    } // onClick ()
} // OnClickListener WelcomeStartClickListener
