package tasks;

import android.view.View;

import bindings.StatusBinding;

import com.welralio.mictrigger.ActionHost;

/**
 * App runnable that R8 merged into this class (kind 1: hides the calibration's sound hint that
 * showStepHint put up).
 */
public final class HideRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public HideRunnable(int kind, Object target) {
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
