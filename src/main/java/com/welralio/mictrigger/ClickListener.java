/*
 * Handles a click in one of four ways, chosen by the mode given at construction; obj must have the
 * type that mode expects, or the cast throws ClassCastException. Mode 0 dismisses the dialog of an
 * AnmActionView. Mode 1 shows a reset confirmation menu anchored to the clicked view. Mode 2 binds
 * the application's connection with the activity's handler.
 */
package com.welralio.mictrigger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import androidx.constraintlayout.widget.ConstraintLayout;

public final class ClickListener implements View.OnClickListener {
    public final int mode;
    public final Object obj;

    public ClickListener(int mode, Object obj) {
        this.mode = mode;
        this.obj = obj;
    }

    @Override
    public void onClick(View v) {
        switch ( this.mode ) {
        case 0:  {
            AnmActionView dv = (AnmActionView)obj;
            dv.dismissDialog();
            break; }

        case 1: {
            ActionHost host = (ActionHost)obj;

            if ( v == null ) break;

            BaseActivity activity = host.getMainActivity();

            // A recording in progress is stopped, and the host's views updated, before the reset
            // menu appears.
            if ( activity != null && activity.isRecording() ) {
                activity.stopRecording();
                host.updateViews(activity);
            }

            Context context 
                = v.getContext();

            MenuPopup.showMenuAnchored
                (context,v,host.rootLayout
                 ,MenuPopup.singleItemList
                 (host.getString(R.string.confirm_resetvol)
                  ,R.drawable.ic_menu_reset,0)
                 ,new SlotClearPopupListener(host)
                 ,Gravity.TOP|Gravity.RIGHT);

            break; }

        case 2: {
            BaseActivity activity = (BaseActivity)obj;
            activity.getStrApplication().bind(activity,activity.handler);
            break; }

        // Any mode other than 0, 1 and 2 treats obj as a layout holding et_label and clears its
        // text. A missing field is ignored.
        default: {
            ConstraintLayout rl = (ConstraintLayout)obj;

            EditText et
                = (EditText)rl
                .findViewById(R.id.et_label);

            if ( et != null  ) {
                et.setText("");
            }

            break; }
        }
    }
}
