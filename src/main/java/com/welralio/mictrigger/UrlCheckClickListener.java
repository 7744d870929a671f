/*
 * Checks the host and port typed into a DVANMws view. When they form a valid endpoint, it puts the
 * view into editing mode and queues a plugin setup run for that address on the fragment's handler.
 * An invalid entry only shows the invalid-address snackbar.
 */
package com.welralio.mictrigger;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public final class UrlCheckClickListener implements View.OnClickListener {
    public final MainFragment owner;
    public final DVANMws wsHelper;
    public UrlCheckClickListener(MainFragment owner, DVANMws wsHelper) {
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
        } else {
            DVANMws.WsAddress anmWs = wsConnectionView.getAnmWs();
            wsConnectionView.setEditing(true);
            // testSucceeded is reset before the test is queued, so an earlier result is not read
            // while this one runs.
            mainFragment.testSucceeded = false;
            // The setup is posted rather than run directly, so this click returns before it
            // starts, and PluginSetupRunnable receives the fragment, the address, the view and the
            // argument 1.
            mainFragment.handler.post(new PluginSetupRunnable(mainFragment, anmWs, wsConnectionView, 1));
        }
    }
}
