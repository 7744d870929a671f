/*
 * When the dialog is cancelled, for example by back press or an outside touch, delegates to the
 * action view to dismiss its dialog.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

public final class ObsCancelListener implements DialogInterface.OnCancelListener {
    public final ObsActionView actionView;

    public ObsCancelListener(ObsActionView actionView) {
        this.actionView = actionView;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        actionView.dismissDialog();
    }
}
