package com.welralio.mictrigger;

/**
 * App runnable that R8 merged into this class (kind 3: after the start message the calibration
 * views are shown again for the current state).
 */
public final class CalibrationRefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public CalibrationRefreshRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((ActionHost) target).refreshUi();
    }
}
