/*
 * Handles two kinds of click on an ActionHost. Kind 0 inflates the calibration tutorial layout,
 * wires its next/back text to TutorialNavListener, and shows it in a dialog stored in the host's
 * calibDialog field. Other kinds stop any recording in progress and refresh the host views. They
 * then show a one-item reset confirmation anchored to the clicked view, whose choice goes to
 * ConfirmResetListener.
 */
package com.welralio.mictrigger;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;

// Click handler for ActionHost: kind 0 opens the calibration tutorial dialog;
// any other kind stops a running recording and asks to confirm the length reset.
public final class TutorialClickListener implements View.OnClickListener {
    public final int kind;
    public final ActionHost fragment;

    public TutorialClickListener(ActionHost actionHost, int kind) {
        this.kind = kind;
        this.fragment = actionHost;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case KIND_SHOW_CALIB_TUTORIAL:
                LayoutInflater inflater = LayoutInflater.from(fragment.requireContext());
                LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.tutorial_calib, null);
                TextView textView = (TextView) linearLayout.findViewById(R.id.tv_nextback);
                if (textView != null) {
                    textView.setOnClickListener(new com.welralio.mictrigger.TutorialNavListener(1, linearLayout));
                }
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(fragment.requireContext(),
                        R.style.Theme_TutorialDialog_Wrap);
                AlertController.AlertParams params = builder.P;
                params.mView = linearLayout;
                params.mCancelable = true;
                // Stored on the host, replacing any earlier dialog reference; back or an outside
                // touch cancels it and runs CancelDispatcher kind 0.
                fragment.calibDialog = builder.create();
                fragment.calibDialog.setCanceledOnTouchOutside(true);
                fragment.calibDialog.setOnCancelListener(new CancelDispatcher(0, fragment));
                linearLayout.setOnClickListener(new ClickDispatcher(fragment, 1));
                fragment.calibDialog.show();
                MainFragment.applyDialogInsets(fragment.calibDialog, linearLayout);
                break;
            default:
                // The confirmation popup needs the clicked view as its anchor, so a null view ends
                // the click without stopping a recording.
                if (view == null) {
                    return;
                }
                BaseActivity mainActivity = fragment.getMainActivity();
                // Recording is stopped and the views updated before the popup appears, so the
                // popup opens over views that already show the stopped state.
                if (mainActivity != null && mainActivity.isRecording()) {
                    mainActivity.stopRecording();
                    fragment.updateViews(mainActivity);
                }
                MenuPopup.showMenuAnchored(view.getContext(), view, fragment.rootLayout, MenuPopup.singleItemList(fragment.getString(R.string.confirm_resetlen), R.drawable.ic_menu_reset, 0), new ConfirmResetListener(fragment), 53);
                break;
        }
    }

    private static final int KIND_SHOW_CALIB_TUTORIAL = 0;
}
