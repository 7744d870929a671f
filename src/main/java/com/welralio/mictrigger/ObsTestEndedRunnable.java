package com.welralio.mictrigger;

/**
 * App runnable, kind 4 (the only one): an OBS connection test ended, so the settings view takes
 * input again.
 */
public final class ObsTestEndedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ObsTestEndedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((DVOBSws) target).setEditing(false);
    }
}
