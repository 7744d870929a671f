/*
 * Reacts to Animaze client events by updating connection state on the shared BaseActivity and
 * refreshing its fragments. The activity's anmConnecting flag marks a connection attempt in
 * progress. Errors and closes clear it, and a close that arrives while it is still set is reported
 * as a failed connection rather than a normal disconnect. Server error messages appear as a
 * temporary message on every MainFragment. A new connection fires hotkey 65539 when the activity
 * reports Animaze ready.
 */
package com.welralio.mictrigger;

import android.view.View;

import com.x0.welralio.mictrigger.animazeplugin.AnimazeClient;

import app.runnables.AnmRunnable;

public final class AnimazeCallback implements AnimazeClient.Listener {
    public final BaseActivity controller;

    public AnimazeCallback(BaseActivity controller) {
        this.controller = controller;
    }

    @Override
    public final void onError(AnimazeClient client, String error, Throwable cause) {
        controller.anmConnecting = false;
        // The failure snackbar appears only when the client is absent or not open, so an error on
        // a live connection leaves the UI as it is.
        if (client == null || !client.isOpen()) {
            controller.showSnackbarToFragments(R.string.snackbar_animazefailedtoconnect);
            controller.refreshFragments();
        }
    }

    @Override
    public final void onServerError(String message) {
        if (message != null && message.length() > 0) {
            for (androidx.fragment.app.Fragment h : controller.getSupportFragmentManager().getFragments()) {
                if (h == null || !(h instanceof MainFragment)) continue;
                MainFragment fragment = (MainFragment) h;
                if (message.length() <= 0) {
                    if (fragment.fukidashiStatusText != null) fragment.fukidashiStatusText.setVisibility(View.GONE);
                } else {
                    // Removing the pending hide task first restarts the delay, so the hide runs
                    // 2750 ms after the newest message rather than on an earlier message's timer.
                    fragment.handler.removeCallbacks(fragment.mTaskHideContext);
                    fragment.handler.post(new ShowIconMessageTask(fragment, message));
                    fragment.handler.postDelayed(fragment.mTaskHideContext, 2750L);
                }
            }
        }
    }

    @Override
    public final void onConnectionChanged(boolean connected) {
        if (connected) {
            if (controller.isAnimazeReady()) controller.fireHotkey(65539);
        }
        controller.refreshFragments();
    }

    @Override
    public final void onClosed() {
        // A close during a pending connection attempt is reported as a failed connection and
        // returns early, so no AnmRunnable is posted.
        if (controller.anmConnecting) {
            controller.anmConnecting = false;
            controller.refreshFragments();
            controller.showSnackbarToFragments(R.string.snackbar_animazefailedtoconnect);
            return;
        }
        if (controller.anmConnecting) controller.anmConnecting = false;
        // After a normal close, AnmRunnable with code 2 is posted to the page handler, but only
        // while a client object still exists.
        if (controller.animazeClient != null) {
            controller.pageHandler.post(new AnmRunnable(2, controller));
        }
        controller.refreshFragments();
    }
}
