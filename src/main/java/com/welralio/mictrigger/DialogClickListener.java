/*
 * Handles two kinds of click on a MainFragment's tutorial dialogs, chosen by kind. Kind 0 replaces
 * the current tutorial dialog with one built from initial_vts, wiring its next/back control and
 * its cancel to step 1. Any other kind closes the fragment's dialog, using dialogPending to ignore
 * repeated clicks.
 */
package com.welralio.mictrigger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertController;

public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final MainFragment fragment;

    public DialogClickListener(MainFragment f, int kind) {
        this.kind = kind;
        this.fragment = f;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                MainFragment f = this.fragment;
                f.dismissTutorialDialog();
                f.dismissTutorialDialog();
                LinearLayout layout = (LinearLayout) LayoutInflater.from(f.getContext()).inflate(R.layout.initial_vts, null);
                layout.findViewById(R.id.tv_nextback).setOnClickListener(new LayoutClickListener(f, layout, 1));
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(f.getContext(),
                        R.style.Theme_TutorialDialog_Wrap);
                // Sets the view and the cancelable flag directly on the builder's AlertParams, the
                // same fields that setView and setCancelable fill.
                AlertController.AlertParams params = builder.P;
                params.mView = layout;
                params.mCancelable = true;
                (f.mTutorialDialog = builder.create()).setCanceledOnTouchOutside(true);
                f.mTutorialDialog.setOnCancelListener(new TutorialDialogCancelListener(f, layout, 1));
                f.mTutorialDialog.show();
                MainFragment.toggleAnimation((ImageView) layout.findViewById(R.id.iv_anim), true);
                MainFragment.applyDialogInsets(f.mTutorialDialog, layout);
                return;
            }
            default: {
                MainFragment f = this.fragment;
                // dialogPending stays true after the first click, so later clicks do nothing until
                // something else resets it.
                if (!f.dialogPending) {
                    f.dialogPending = true;
                    f.dismissDialog();
                }
                return;
            }
        }
    }
}
