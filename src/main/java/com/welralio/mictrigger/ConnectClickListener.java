package com.welralio.mictrigger;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class ConnectClickListener implements View.OnClickListener {
    public final MainFragment activity;
    public final DVOBSws obsPanel;
    public ConnectClickListener(MainFragment a, DVOBSws o) { activity=a; obsPanel=o; }
    @Override
    public final void onClick(View v) {
        MainFragment self = activity;
        DVOBSws settingsView = obsPanel;
        String ip = settingsView.getURLHostName();
        int port = settingsView.readPort();
        // An invalid host or port only shows the snackbar and leaves the editing state and
        // pendingFlag untouched.
        if (!DVOBSws.isValidEndpoint(port, ip)) {
            Snackbar.make(settingsView, self.getString(R.string.snackbar_invalidadress), Snackbar.LENGTH_LONG).show();
            return;
        }
        DVOBSws.ObsAddress addr = settingsView.getObsWs();
        settingsView.setEditing(true);
        self.pendingFlag = false;
        // Connecting is posted to the handler, so it runs after this click returns.
        self.handler.post(new ObsConnectRunnable(self, addr, settingsView));
    }
}
