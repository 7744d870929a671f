package com.welralio.mictrigger;

import android.view.View;

/**
 * Used for dialogs whose buttons need no action. Both callbacks ignore their input.
 */
public final class NoOpDialogListener implements MenuPopup.MenuListener {
    @Override
    public final void onItemClick(View v, int which) {
    }

    @Override
    public final void onDismiss() {
    }
}
