/*
 * Lets one listener class serve several unrelated buttons, each created with its own kind and
 * target. Kind 1 closes an OBS connection dialog. Kind 2 sends the user to the system's
 * app-details screen for this package.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Click handler whose action depends on kind; the target's type must match it: ActionHost
 * for 0, DVOBSws for 1, MainActivityBase for 2, LinearLayout otherwise.
 */
public final class StepCloseSettingsPrevClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public StepCloseSettingsPrevClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                ActionHost.onStepClicked((ActionHost) this.target, view);
                return;
            case 1:
                DVOBSws obsWsView = (DVOBSws) this.target;
                Dialog dialog = obsWsView.dialog;
                // A null or already-closed dialog is left untouched.
                if ((dialog != null) && (dialog.isShowing())) {
                    obsWsView.dialog.dismiss();
                }
                return;
            case 2:
                MainActivityBase mainActivity = (MainActivityBase) this.target;
                // The action string equals Settings.ACTION_APPLICATION_DETAILS_SETTINGS, and the
                // package: URI from getPackageName makes the screen open on this app's own details
                // page.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
                mainActivity.startActivity(intent);
                return;
            default:
                // The clicked view and the target layout are passed to showHelpStep along with
                // false as its last argument.
                MainFragment.showHelpStep(view, (LinearLayout) this.target, false);
                return;
        }
    }
}
