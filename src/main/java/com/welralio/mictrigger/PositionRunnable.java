/*
 * Defers a progress update: when run, it passes the current and bottom positions captured at
 * construction to the host's setStepProgress.
 */
package com.welralio.mictrigger;

import androidx.annotation.NonNull;

public final class PositionRunnable implements Runnable {
    public final ActionHost fragment;
    public final int currentPos;
    public final int bottomPos;

    public PositionRunnable(@NonNull ActionHost host, final int current, final int bottom) {
        fragment = host;
        currentPos = current;
        bottomPos = bottom;
    }

    @Override
    public final void run() {
        fragment.setStepProgress(currentPos, bottomPos);
    }
}
