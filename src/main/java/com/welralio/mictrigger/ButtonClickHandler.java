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
                MainFragment frg1 = this.owner;
                LinearLayout lay = this.layout;
                MainActivity ma = frg1.getMainActivity();
                if (ma != null) {
                    // The tutorial step is recorded even when the connected check below refuses to
                    // open the settings.
                    frg1.setTutorialStep(32, ma);
                    if (ma.isAnimazeConnected()) {
                        // -1 is Snackbar.LENGTH_SHORT; the 0 used below is LENGTH_LONG.
                        Snackbar.make(lay, R.string.snackbar_obsretryafterdisconnected, -1).show();
                    } else {
                        frg1.showObsSettings();
                    }
                }
                return;
            default:
                MainFragment frg = this.owner;
                // For other kinds the layout must be a DVVTSws, or the cast throws.
                DVVTSws child = (DVVTSws) this.layout;
                String host = child.getURLHostName();
                // Validation runs before the pending check, so an invalid address is reported even
                // while a dismiss is pending.
                if (!DVVTSws.isValidEndpoint(child.parsePort(), host)) {
                    Snackbar.make(child, frg.H(R.string.snackbar_invalidadress), 0).show();
                    return;
                }
                // dialogPending makes the save and dismiss run once; later clicks return without
                // saving.
                if (frg.dialogPending) return;
                frg.dialogPending = true;
                DVVTSws.VtsEndpoint endpoint = child.getVtsWs();
                BaseActivity host2 = frg.getMainActivity();
                // The endpoint is saved only when an activity exists, yet the dialog is dismissed
                // either way.
                if (host2 != null) {
                    host2.saveEncryptedPref("vtssettings", endpoint.toUrl());
                }
                frg.dismissDialog();
                return;
        }
    }
}
