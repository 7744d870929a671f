/*
 * Runnable that shows a message in the owner fragment's status text view, with the refresh icon
 * drawn at its start, and makes that view visible.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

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
        // The whole update is skipped when the status text view is null, so running this before
        // that view exists does nothing.
        if (owner.fukidashiStatusText != null) {
            owner.fukidashiStatusText.setCompoundDrawablesWithIntrinsicBounds(
                iconRes, 0, 0, 0);
            owner.fukidashiStatusText.setText(message);
            owner.fukidashiStatusText.setVisibility(View.VISIBLE);
        }
    }
}
