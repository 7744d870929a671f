package com.welralio.mictrigger;

/**
 * Mode 0 starts the silent step; any other mode refreshes the UI.
 */
public final class ScheduledTask implements Runnable {

    public final int mode;
    public final ActionHost obj;

    public ScheduledTask(ActionHost host, int mode) {
        this.mode = mode;
        this.obj = host;
    }

    @Override
    public void run() {
        switch ( mode ) {
        case 0:
            obj.startSilentStep();
            break;

        default:
            obj.refreshUi();
            break;
        }
    }
}
