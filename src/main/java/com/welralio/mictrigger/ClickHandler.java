/*
 * Dispatches one View click to an action chosen by kind, which is fixed with its target at
 * construction: advancing an ActionHost step, closing a DVVTSws dialog that is showing, or closing
 * a main activity's loading dialog and then opening the privacy policy.
 */
package com.welralio.mictrigger;

import android.app.Dialog;
import android.view.View;



public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickHandler(final int kind, final Object target) {
        super();
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(final View view) {
        // kind decides the cast of target: 0 ActionHost, 1 DVVTSws, any other value
        // MainActivityBase. A mismatched target throws ClassCastException.
        switch (kind) {
          case 0:
            ((ActionHost) target).advanceStep();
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
            final Dialog dialog = mainActivity.loadingDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
            // The privacy policy opens whether or not there was a loading dialog to dismiss.
            mainActivity.openPrivacyPolicy();
        }
    }
}
