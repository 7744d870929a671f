package com.welralio.mictrigger;

import android.content.DialogInterface;

// OnCancelListener for an ActionPanelHelper popup: clears the helper's current
// dialog and forwards the dismissal to the callback.
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final MenuPopup.MenuListener listener;

    public DialogCancelListener(MenuPopup.MenuListener callback) {
        this.listener = callback;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MenuPopup.MenuListener callback = this.listener;
        // Cleared so the helper no longer treats the cancelled popup as open.
        if (MenuPopup.currentDialog != null) {
            MenuPopup.currentDialog = null;
        }
        // A null callback is allowed here; only the field is cleared.
        if (callback != null) {
            callback.onDismiss();
        }
    }
}
