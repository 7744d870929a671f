package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

// Deferred UI update on a fragment: kind 0 sets the step progress of an
// ActionHost, any other kind shows a string resource in the MainFragment's
// panel text.
public final class DeferredUpdateRunnable implements Runnable {
    public final int kind;
    public final BaseFragment owner;
    public final int value;

    /**
     * The value comes before the kind in the arguments, the opposite of the field order.
     */
    public DeferredUpdateRunnable(BaseFragment owner, int value, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (kind) {
        case KIND_STEP_PROGRESS:
            {
                // The owner's concrete type must match the kind, or the cast throws
                // ClassCastException.
                ActionHost host = (ActionHost) owner;
                host.setStepProgress(value, 100);
                break;
            }
        default:
            {
                MainFragment fragment = (MainFragment) owner;
                TextView textView = fragment.mTVFukidashiPanel;
                // If the panel text view does not exist yet, the update is dropped.
                if (textView != null) {
                    textView.setText(value);
                    fragment.mTVFukidashiPanel.setVisibility(View.VISIBLE);
                }
            }
            break;
        }
    }
    private static final int KIND_STEP_PROGRESS = 0;
}
