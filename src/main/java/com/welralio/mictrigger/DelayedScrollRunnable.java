/*
 * Captures an ActionHost and an index at construction and applies them later, always passing 100
 * as the second argument.
 */
package com.welralio.mictrigger;

// Deferred setStepProgress(index, 100) call on an ActionHost.
public final class DelayedScrollRunnable implements Runnable {
    public final ActionHost owner;
    public final int index;

    public DelayedScrollRunnable(ActionHost owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        owner.setStepProgress(index, 100);
    }
}
