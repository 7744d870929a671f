package com.welralio.mictrigger;

/**
 * Applies the system bars again, posted by updateSystemBars on API 30 and later (kind 2, the only
 * one).
 */
public final class SystemBarsRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public SystemBarsRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((ThemedMainActivity) target).updateSystemBars();
    }
}
