/*
 * When the dialog is cancelled, for example by the back key or a touch outside it, closes it
 * through the action view's own dismissDialog.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

public final class VtsCancelListener implements DialogInterface.OnCancelListener {

    public final VtsActionView vtsView;

    public VtsCancelListener(VtsActionView vts) {
        vtsView = vts;
    }

    @Override
    public final void onCancel(@NonNull final DialogInterface dialog) {
        vtsView.dismissDialog();
    }
}
