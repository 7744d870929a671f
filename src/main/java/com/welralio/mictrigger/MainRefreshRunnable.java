package com.welralio.mictrigger;

/**
 * The main fragment's refresh, posted when the request comes from another thread (kind 3, the
 * only one).
 */
public final class MainRefreshRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public MainRefreshRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        MainFragment fragment = (MainFragment) target;
        fragment.refreshAll(fragment.getMainActivity());
    }
}
