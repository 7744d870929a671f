package com.welralio.mictrigger;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/**
 * Test button of the VTube Studio settings: checks the address, marks the view as testing and
 * starts a plugin connection on the fragment's handler.
 */
public final class VtsTestClickListener implements View.OnClickListener {
    public final MainFragment owner;
    public final DVVTSws view;

    public VtsTestClickListener(MainFragment owner, DVVTSws view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void onClick(View v) {
        MainFragment fragment = this.owner;
        DVVTSws settings = this.view;
        if (!DVVTSws.isValidEndpoint(settings.parsePort(), settings.getURLHostName())) {
            Snackbar.make(settings, fragment.getString(R.string.snackbar_invalidadress), 0).show();
            return;
        }
        DVVTSws.VtsEndpoint endpoint = settings.getVtsWs();
        settings.scheduleRefresh(true);
        // Reset before the test, so a result from an earlier test is not read.
        fragment.testSucceeded = false;
        fragment.handler.post(new PluginSetupRunnable(fragment, endpoint, settings, 0));
    }
}
