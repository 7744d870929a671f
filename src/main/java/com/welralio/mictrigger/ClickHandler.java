package com.welralio.mictrigger;

import android.app.Dialog;
import android.view.View;

import dialogs.LoadingDialog;

public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(final int kind_, final Object target_) {
        super();
        kind = kind_;
        target = target_;
    }

    @Override
    public final void onClick(final View view) {
        // kind decides the cast of target: 0 CalibrationFragment, 1 DVVTSws, any other value
        // MainActivityBase. A mismatched target throws ClassCastException.
        switch (kind) {
          case 0:
            ((CalibrationFragment) target).advanceStep();
            return;
          case 1: {
            final DVVTSws settings = (DVVTSws) target;
            final Dialog dialog = settings.dialog;
            if (dialog != null && dialog.isShowing()) {
                settings.dialog.dismiss();
            }
            return;
          }
          default:
            final MainActivityBase mainActivity = (MainActivityBase) target;
            final LoadingDialog dialog = mainActivity.loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            mainActivity.openPrivacyPolicy();
        }
    }
}
