/*
 * On click, records tutorial flag 207 in the activity's preferences, disables the given view, and
 * dismisses the activity's loading dialog when one exists.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class HideAndDismissListener implements View.OnClickListener {
    public final MainActivityBase activity;
    public final View view;
    public HideAndDismissListener(final View view, final MainActivityBase activity) {
        this.activity = activity;
        this.view = view;
    } // HideAndDismissListener ()
    @Override
    public final void onClick(final View v) {
        AppSettings.setTutorialFlag(207, this.activity.prefs);
        MainActivityBase.setViewEnabled(this.view, false);
        // The loading dialog may be null, and then nothing is dismissed.
        if (this.activity.loadingDialog != null) {
            this.activity.loadingDialog.dismiss();
        }
    } // onClick ()
} // end OnClickListener
