package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

/**
 * Shows the message in the status text with the refresh icon placed at its start.
 */
public final class ShowIconMessageTask implements Runnable {
    public final MainFragment owner;
    public final int iconRes;
    public final String message;
    public ShowIconMessageTask(MainFragment owner, String message) {
        this.owner = owner;
        this.iconRes = R.drawable.ic_refresh_white_24dp;
        this.message = message;
    }
    @Override
    public final void run() {
        MainFragment f = owner;
        int res = iconRes;
        String msg = message;
        // Does nothing while the status view is null.
        if (f.fukidashiStatusText != null) {
            f.fukidashiStatusText.setCompoundDrawablesWithIntrinsicBounds(
                res, 0, 0, 0);
            f.fukidashiStatusText.setText(msg);
            f.fukidashiStatusText.setVisibility(View.VISIBLE);
        }
    }
}
