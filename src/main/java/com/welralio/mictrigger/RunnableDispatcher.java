package com.welralio.mictrigger;

/**
 * App runnables, one class for several kinds. The kind fixes the target's
 * class; a mismatched target throws ClassCastException.
 */
public final class RunnableDispatcher implements Runnable {
    public final int kind;
    public final Object target;

    public RunnableDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 5:
                // Hides the status bubble that showHint put up.
                ((MainFragment) target).showHint(0);
                return;
            case 7:
                // Consent is settled: the pages lay out their ad slots.
                new DeferredCleanupRunnable(1, (BaseActivity) target).run();
                return;
            default:
                // Hides the OBS action editor's warning bubble.
                ((ObsActionView) target).showWarning(0, null);
                return;
        }
    }
}
