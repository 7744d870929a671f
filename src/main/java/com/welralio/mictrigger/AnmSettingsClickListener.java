package com.welralio.mictrigger;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class AnmSettingsClickListener implements View.OnClickListener {
    public final MainFragment owner;
    public final DVANMws wsHelper;
    public AnmSettingsClickListener(MainFragment owner, DVANMws wsHelper) {
        this.owner = owner;
        this.wsHelper = wsHelper;
    }

    @Override
    public final void onClick(View view) {
        MainFragment mainFragment = this.owner;
        DVANMws wsConnectionView = this.wsHelper;
        mainFragment.getClass();
        String urlHostName = wsConnectionView.getURLHostName();
        if (!DVANMws.isValidEndpoint(wsConnectionView.readPort(), urlHostName)) {
            Snackbar snackbar = Snackbar.make(wsConnectionView, mainFragment.getString(R.string.snackbar_invalidadress), 0);
            snackbar.show();
            return;
        }
        // This handler sets dialogPending but never clears it, so later clicks return early until
        // other code resets the flag.
        if (mainFragment.dialogPending) {
            return;
        }
        mainFragment.dialogPending = true;
        DVANMws.WsAddress anmWs = wsConnectionView.getAnmWs();
        MainActivityBase mainActivity = mainFragment.getMainActivity();
        if (mainActivity != null) {
            mainActivity.saveEncryptedPref("anmsettings", !DVANMws.isValidEndpoint(anmWs.port, anmWs.host) ? null : StringOutlines.newBuilder("ws://").append(anmWs.host).append(":").append(anmWs.port).toString());
        }
        mainFragment.dismissDialog();
    }
}
