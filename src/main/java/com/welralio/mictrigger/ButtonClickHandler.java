/*
 * Serves one click listener for two settings dialogs, chosen by a kind fixed at construction. Kind
 * 0 opens OBS settings through the owning fragment unless the activity's isAnimazeConnected
 * reports true. Other kinds treat the layout as a DVVTSws form, validate its host and port, save
 * the endpoint URL and close the dialog.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.snackbar.Snackbar;

/**
 * Shared button click listener.
 * Kind 0 = OBS settings (refused while connected, else showObsSettings).
 * Other kinds = VTS settings (validate host/port, save and dismiss the dialog).
 */
public final class ButtonClickHandler implements View.OnClickListener {
	
    public final MainFragment owner;
	public final LinearLayout layout;
    /**
     * Selects the flow in onClick; any value other than 0 requires layout to be a DVVTSws, or the
     * cast in onClick throws.
     */
    public final int kind;

    public ButtonClickHandler(MainFragment argOwner, LinearLayout argLayout, int argKind) {
        this.kind = argKind;
        this.owner = argOwner;
        this.layout = argLayout;
    }

	@Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MainActivity activity = owner.getMainActivity();
                if (activity != null) {
                    // The tutorial step is recorded before the connection check, so it advances
                    // even when the settings are refused.
                    owner.setTutorialStep(32, activity);
                    if (activity.isAnimazeConnected()) {
                        Snackbar.make(layout, R.string.snackbar_obsretryafterdisconnected, Snackbar.LENGTH_SHORT).show();
                    } else {
                        owner.showObsSettings();
                    }
                }
                return;
            default:
                DVVTSws vtsSettings = (DVVTSws) this.layout;
                String host = vtsSettings.getURLHostName();
                if (!DVVTSws.isValidEndpoint(vtsSettings.parsePort(), host)) {
                    Snackbar.make(vtsSettings, owner.getString(R.string.snackbar_invalidadress), Snackbar.LENGTH_LONG).show();
                    return;
                }
                // Once set, dialogPending makes later clicks return early, so a double tap cannot
                // save or dismiss twice; nothing in this class clears it again.
                if (owner.dialogPending) return;
                owner.dialogPending = true;
                DVVTSws.VtsEndpoint endpoint = vtsSettings.getVtsWs();
                BaseActivity mainActivity = owner.getMainActivity();
                if (mainActivity != null) {
                    mainActivity.saveEncryptedPref("vtssettings", endpoint.toUrl());
                }
                owner.dismissDialog();
                return;
        }
    }
}
