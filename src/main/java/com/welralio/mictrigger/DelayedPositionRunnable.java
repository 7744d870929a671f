package com.welralio.mictrigger;

public final class DelayedPositionRunnable implements Runnable {
    public final ActionHost controller;
    public final int index;
    /**
     * Hands the index given here to setStepProgress, always with 100 as the second argument.
     */
    public DelayedPositionRunnable(final ActionHost controller, final int index) {
        this.controller = controller;
        this.index = index;
    } // DelayedPositionRunnable
    @Override
    public final void run() {
        controller.setStepProgress(index, 100);
    } // run
} // DelayedPositionRunnable
