package com.welralio.mictrigger;

import android.view.View;

/**
 * App runnable, kind 1 (the only one): hides the calibration's sound hint that showStepHint put up.
 */
public final class StepHintHideRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public StepHintHideRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        ActionHost host = (ActionHost) target;
        if (host.binding != null) {
            ((StatusBinding) host.binding.statusBinding).testText.setVisibility(View.GONE);
        }
    }
}
