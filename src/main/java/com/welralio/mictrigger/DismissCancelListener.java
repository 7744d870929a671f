/*
 * Cancel handler that asks the MainFragment to dismiss its dialog only once, using dialogPending
 * the same way as CancelListener's default branch.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

import androidx.annotation.NonNull;

public final class DismissCancelListener implements DialogInterface.OnCancelListener{
    public final MainFragment activity;

    public DismissCancelListener(@NonNull final MainFragment activity){
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if(!this.activity.dialogPending){
            this.activity.dialogPending = true;
            this.activity.dismissDialog();
        }
    }
}
