package com.welralio.mictrigger;

/**
 * App runnable, kind 3 (the only one): an OBS connection test reported its result, so the settings
 * view takes input again.
 */
public final class ObsTestResultRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ObsTestResultRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((DVOBSws) target).setEditing(false);
    }
}
