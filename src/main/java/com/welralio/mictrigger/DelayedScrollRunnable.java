package com.welralio.mictrigger;

// Deferred setStepProgress(index, 100) call on an ActionHost.
public final class DelayedScrollRunnable implements Runnable {
    public final ActionHost owner;
    public final int index;

    public DelayedScrollRunnable(ActionHost mainFragment, int i) {
        this.owner = mainFragment;
        this.index = i;
    }

    @Override
    public final void run() {
        ActionHost actionHost = this.owner;
        int groupIndex = this.index;
        // The index selects the group; 100 is always the progress value.
        actionHost.setStepProgress(groupIndex, 100);
    }
}
