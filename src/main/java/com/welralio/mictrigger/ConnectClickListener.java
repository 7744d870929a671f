/*
 * Handles a tap on the connect button of the OBS settings panel: it checks the host and port typed
 * there, marks the panel as editing, clears the fragment's testSucceeded flag and posts an
 * ObsConnectRunnable with the panel's address to the fragment's handler.
 */
package com.welralio.mictrigger;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class ConnectClickListener implements View.OnClickListener {
    public final MainFragment fragment;
    public final DVOBSws obsPanel;
    public ConnectClickListener(MainFragment fragment, DVOBSws obsPanel) { this.fragment=fragment; this.obsPanel=obsPanel; }
    @Override
    public final void onClick(View v) {
        DVOBSws settingsView = obsPanel;
        String ip = settingsView.getURLHostName();
        int port = settingsView.readPort();
        // An invalid host or port only shows the snackbar and leaves the editing state and
        // testSucceeded untouched.
        if (!DVOBSws.isValidEndpoint(port, ip)) {
            Snackbar.make(settingsView, fragment.getString(R.string.snackbar_invalidadress), Snackbar.LENGTH_LONG).show();
            return;
        }
        DVOBSws.ObsAddress addr = settingsView.getObsWs();
        // testSucceeded is reset before posting so a result from an earlier attempt is not taken
        // as the outcome of this one.
        settingsView.setEditing(true);
        fragment.testSucceeded = false;
        fragment.handler.post(new ObsConnectRunnable(fragment, addr, settingsView));
    }
}
