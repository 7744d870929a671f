/*
 * Closes out the welcome flow when its dialog is cancelled: records tutorial flag 1 in the
 * activity's preferences, stops the animation on the given view and dismisses the loading dialog
 * if one is set.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;
import android.view.View;

public final class WelcomeCancelListener implements DialogInterface.OnCancelListener {

    public final BaseActivity owner;
	public final View view;

    public WelcomeCancelListener(View argView, BaseActivity argOwner) {
        this.owner = argOwner;
        this.view = argView;
    }

	@Override
    public final void onCancel(DialogInterface dlg) {
        BaseActivity activity = this.owner;
        View view = this.view;
        AppSettings.setTutorialFlag(1, activity.prefs);
        BaseActivity.setAnimationRunning(view, false);
        if (activity.loadingDialog != null) {
            activity.loadingDialog.dismiss();
        }
    }
}
