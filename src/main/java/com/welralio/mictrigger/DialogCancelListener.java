package com.welralio.mictrigger;

import android.content.DialogInterface;

// OnCancelListener for an ActionPanelHelper popup: clears the helper's current
// dialog and forwards the dismissal to the callback.
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final ActionPanelHelper.ViewCallback listener;

    public DialogCancelListener(ActionPanelHelper.ViewCallback callback) {
        this.listener = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        ActionPanelHelper.ViewCallback callback = this.listener;
        // Cleared so the helper no longer treats the cancelled popup as open.
        if (ActionPanelHelper.currentDialog != null) {
            ActionPanelHelper.currentDialog = null;
        }
        // A null callback is allowed here; only the field is cleared.
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
