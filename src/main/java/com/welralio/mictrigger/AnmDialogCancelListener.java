/*
 * Dismisses the owning DVANMws view's dialog when that dialog is cancelled, provided a dialog is
 * set and still showing.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.DialogInterface;

public final class AnmDialogCancelListener implements DialogInterface.OnCancelListener {
    public final DVANMws owner;
    public AnmDialogCancelListener(DVANMws owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        DVANMws wsConnectionView = this.owner;
        Dialog dialog = wsConnectionView.dialog;
        // The null and isShowing checks mean a cancel that arrives after the dialog was cleared or
        // already closed does nothing.
        if ((dialog != null) && (dialog.isShowing())) {
            wsConnectionView.dialog.dismiss();
        }
    }
}
