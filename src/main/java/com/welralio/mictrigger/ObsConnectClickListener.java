/*
 * Handles the buttons of the OBS connection tutorial on a MainFragment. Kind 0 stops the tutorial
 * animations, sets tutorial flag 207, resets the step and closes the tutorial dialog. Any other
 * kind treats the layout as the DVOBSws form and validates its host and port. On success it saves
 * an obsws URL under "obssettings", sets flag 32 and closes the dialog.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;



public final class ObsConnectClickListener implements View.OnClickListener {
    public final int kind;
    public final MainFragment fragment;
    public final LinearLayout layout;

    public ObsConnectClickListener(MainFragment fragment, LinearLayout layout, int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                MainFragment.toggleTutorialAnimations(layout, false);
                MainActivity activity = fragment.getMainActivity();
                if (activity != null) AppSettings.setTutorialFlag(207, activity.prefs);
                fragment.mTutorialStep = 0;
                fragment.dismissTutorialDialog();
                fragment.refreshAll(activity);
                return;
            }
            default: {
                // For this kind the layout passed in must be a DVOBSws, or the cast throws
                // ClassCastException.
                DVOBSws ws = (DVOBSws) this.layout;
                String urlHostName = ws.getURLHostName();
                if (!DVOBSws.isValidEndpoint(ws.readPort(), urlHostName)) {
                    // Duration 0 is Snackbar.LENGTH_LONG.
                    Snackbar.make(ws, fragment.getString(R.string.snackbar_invalidadress), 0).show();
                } else if (!fragment.dialogPending) {
                    fragment.dialogPending = true;
                    DVOBSws.ObsAddress obsWs = ws.getObsWs();
                    MainActivity activity = fragment.getMainActivity();
                    // Without an activity nothing is saved, but the dialog still closes.
                    if (activity != null) {
                        String host = obsWs.host;
                        String url;
                        // obsws://host:port[/password], or null when the address is invalid.
                        if (!DVOBSws.isValidEndpoint(obsWs.port, host)) {
                            url = null;
                        } else {
                            String base = StringOutlines.newBuilder("obsws://").append(obsWs.host).append(":")
                                    .append(obsWs.port).toString();
                            String password = obsWs.password;
                            url = password != null && password.length() > 0
                                    ? base + "/" + obsWs.password
                                    : base;
                        }
                        activity.saveStringSetting("obssettings", url);
                        AppSettings.setTutorialFlag(32, activity.prefs);
                    }
                    fragment.dismissDialog();
                }
                return;
            }
        }
    }
}
