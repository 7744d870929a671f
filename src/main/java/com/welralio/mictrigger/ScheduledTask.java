/*
 * Runnable that calls host.startSilentStep for mode 0 and host.refreshUi for any other mode, on
 * whatever thread runs it.
 */
package com.welralio.mictrigger;

public final class ScheduledTask implements Runnable {

    public final int mode;
    public final ActionHost host;

    public ScheduledTask(ActionHost host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run() {
        switch ( mode ) {
        case 0:
            host.startSilentStep();
            break;

        default:
            host.refreshUi();
            break;
        }
    }
}
