package com.welralio.mictrigger;

/**
 * App runnable, kind 4 (the only one): refreshes the OBS action editor on the UI thread after its
 * source names changed.
 */
public final class ObsActionRefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ObsActionRefreshRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((ObsActionView) target).refreshUi();
    }
}
