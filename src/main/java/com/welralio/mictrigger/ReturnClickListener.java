package com.welralio.mictrigger;

import android.view.View;

/**
 * App click listener, kind 1 (the only one): the calibration's return button goes back to the main
 * page.
 */
public final class ReturnClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ReturnClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = ((ActionHost) target).getMainActivity();
        if (activity != null) {
            activity.getSupportFragmentManager().popBackStack(null, 1);
        }
    }
}
