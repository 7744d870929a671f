package com.welralio.mictrigger;

/**
 * App runnable, kind 3 (the only one): after the start message the calibration views are shown
 * again for the current state.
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
