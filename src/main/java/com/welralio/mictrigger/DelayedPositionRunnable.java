package com.welralio.mictrigger;

public final class DelayedPositionRunnable implements Runnable {
    public final ActionHost controller;
    public final int deltaP;
    /**
     * Hands the delta given here to setStepProgress, always with 100 as the second argument.
     */
    public DelayedPositionRunnable(final ActionHost controller, final int delta) {
        this.controller = controller;
        this.deltaP = delta;
    } // DelayedPositionRunnable
    @Override
    public final void run() {
        ((ActionHost) controller).setStepProgress(deltaP, 100);
    } // run
} // DelayedPositionRunnable
