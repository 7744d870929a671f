package com.welralio.mictrigger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertController;

/**
 * Click listeners in one class, chosen by kind. The kind fixes the target's class; a mismatched
 * target throws ClassCastException.
 */
public final class TutorialNavListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TutorialNavListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 1:
                // The one-page calibration tutorial closes like a tap on its page.
                ((LinearLayout) target).performClick();
                return;
            case 2: {
                // VTube Studio settings help, closed by a tap or a cancel.
                DVVTSws parent = (DVVTSws) target;
                View panel = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_vtshelp, null);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(parent.getContext(), R.style.Theme_FloatingAlertDialog);
                AlertController.AlertParams params = builder.P;
                params.mView = panel;
                params.mCancelable = true;
                parent.dialog = builder.create();
                parent.dialog.setCanceledOnTouchOutside(true);
                parent.dialog.setOnCancelListener(new DialogCancelHandler(0, parent));
                panel.setOnClickListener(new ClickHandler(1, parent));
                parent.dialog.show();
                MainFragment.applyDialogInsets(parent.dialog, panel);
                return;
            }
            case 3: {
                // Close of the Animaze settings; dialogPending lets repeated taps close it once.
                MainFragment fragment = (MainFragment) target;
                if (!fragment.dialogPending) {
                    fragment.dialogPending = true;
                    fragment.dismissDialog();
                }
                return;
            }
            default:
                // A tap on the VTS action help closes it.
                ((VtsActionView) target).dismissDialog();
                return;
        }
    }
}
