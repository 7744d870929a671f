package com.welralio.mictrigger;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertController;

/**
 * App click listeners that open or close a popup, one class for several kinds. The kind fixes the
 * target's class; a mismatched target throws ClassCastException.
 */
public final class PopupClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public PopupClickDispatcher(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 2: {
                // The calibration's volume heading offers the volumes' hard defaults; recording
                // stops first, as for the reset icon.
                ActionHost host = (ActionHost) target;
                BaseActivity activity = host.getMainActivity();
                if (activity != null && activity.isRecording()) {
                    activity.stopRecording();
                    host.updateViews(activity);
                }
                MenuPopup.showMenuAnchored(view.getContext(), view, host.rootLayout, MenuPopup.singleItemList(host.getString(R.string.confirm_defaultvol), R.drawable.ic_menu_reset, 0), new SlotResetPopupListener(host), Gravity.TOP | Gravity.LEFT);
                return;
            }
            case 3: {
                // Animaze settings help, closed by a tap or a cancel.
                DVANMws parent = (DVANMws) target;
                View panel = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_anmhelp, null);
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(parent.getContext(), R.style.Theme_FloatingAlertDialog);
                AlertController.AlertParams params = builder.P;
                params.mView = panel;
                params.mCancelable = true;
                parent.dialog = builder.create();
                parent.dialog.setCanceledOnTouchOutside(true);
                parent.dialog.setOnCancelListener(new AnmDialogCancelListener(parent));
                panel.setOnClickListener(new ActionClickListener(0, parent));
                parent.dialog.show();
                MainFragment.applyDialogInsets(parent.dialog, panel);
                return;
            }
            default:
                // Cancel on the preference label dialog.
                SettingsFragment.dismissLabelDialog();
                return;
        }
    }
}
