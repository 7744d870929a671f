/*
 * Runs one of two deferred steps on the host: kind 0 starts the billing connection when an
 * application object exists, is not unlocked and has billing, and every other kind fires hotkey
 * 65539.
 */
package com.welralio.mictrigger;

/**
 * Task run later on a {@link MainActivityBase}, selected by kind.
 */
public final class DeferredAction implements Runnable {

    public final int kind;
    public final MainActivityBase host;

    public DeferredAction(int kind, MainActivityBase host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                final StrApplication app = host.getStrApplication();
                if (app != null && !app.unlocked) {
                    if (app.billing != null) app.billing.startConnection(false);
                }
                break;
            }
            default: {
                host.fireHotkey(65539);
            }
            break;
        }
    }
}
