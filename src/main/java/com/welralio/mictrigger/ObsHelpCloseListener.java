package com.welralio.mictrigger;

import android.view.View;

/**
 * App click listener, kind 3 (the only one): a tap on the OBS action help closes it.
 */
public final class ObsHelpCloseListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ObsHelpCloseListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        ((ObsActionView) target).dismissDialog();
    }
}
