/*
 * Sends a dialog cancel to one of three owners by casting target according to mode.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.content.DialogInterface;

import androidx.annotation.NonNull;

/**
 * Cancel handler chosen by mode: 0 for ActionHost, 1 for DVOBSws, and anything else for
 * MainFragment. target must match the mode.
 */
public final class CancelListener implements DialogInterface.OnCancelListener{
    public final int mode;
    public final Object target;

    public CancelListener(final int mode, @NonNull final Object target){
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {
        switch(this.mode){
            // If target is not an ActionHost, the cast throws ClassCastException; the same holds
            // for the other branches and their types.
            case 0:{
                ((ActionHost)target).dismissDialog();
                break;
            }
            case 1:{
                final DVOBSws view = (DVOBSws)target;
                final Dialog shown = view.dialog;
                // A dialog is dismissed only if it exists and is showing; a null or hidden dialog
                // is left alone.
                if(shown != null && shown.isShowing())
                    view.dialog.dismiss();
                break;
            }
            default:{
                final MainFragment fragment = (MainFragment)target;
                // dialogPending makes the dismissal happen once. The first cancel sets it, and
                // later cancels do nothing while it stays set.
                if(!fragment.dialogPending){
                    fragment.dialogPending = true;
                    fragment.dismissDialog();
                }
                break;
            }
        }
    }
}
