package timers;

import com.welralio.mictrigger.ActionHost;

/**
 * App runnable that R8 merged into this class (kind 3: after the start message the calibration
 * views are shown again for the current state).
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public DelayedRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ((ActionHost) target).refreshUi();
    }
}
