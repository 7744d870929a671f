package app.runnables;

import com.welralio.mictrigger.MainFragment;

/**
 * App runnable chosen by kind (kind 2: opens the VTube Studio settings after the
 * hint that they are missing).
 */
public final class VtsRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public VtsRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((MainFragment) target).showVtsSettings();
    }
}
