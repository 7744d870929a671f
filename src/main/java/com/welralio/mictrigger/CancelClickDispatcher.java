package com.welralio.mictrigger;

import android.content.DialogInterface;
import android.view.View;

/**
 * Cancel listener whose owner is a click listener: kind 0 cancels the
 * AnmActionView, any other kind dismisses the MainFragment tutorial dialog.
 */
public final class CancelClickDispatcher implements DialogInterface.OnCancelListener {
	
    public final int kind;
    public final View.OnClickListener listener;

    public CancelClickDispatcher(int argKind, View.OnClickListener argListener) {
        this.kind = argKind;
        this.listener = argListener;
    }

	@Override
    public final void onCancel(DialogInterface dialog) {
        // kind picks the cast, so the listener must be an AnmActionView for 0 and a MainFragment
        // otherwise; a mismatch throws ClassCastException.
        switch (kind) {
            case 0:
                AnmActionView actionView = (AnmActionView) listener;
                actionView.dismissDialog();
                return;
            default:
                MainFragment fragment = (MainFragment) listener;
                fragment.dismissTutorialDialog();
                return;
        }
    }
}
