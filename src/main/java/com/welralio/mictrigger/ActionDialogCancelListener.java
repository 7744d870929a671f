package com.welralio.mictrigger;

import android.content.DialogInterface;

// OnCancelListener for the rename-slot dialog: unless already handled, it
// dismisses the dialog, ends panel editing and refreshes the panels.
public final class ActionDialogCancelListener implements DialogInterface.OnCancelListener {
    public final MainFragment fragment;

    public ActionDialogCancelListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Shares dialogPending with LabelApplyListener, so one close is handled once; a touch
        // outside does not cancel this dialog.
        if (!fragment.dialogPending) {
            fragment.dialogPending = true;
            fragment.dismissDialog();
            fragment.editingPanel = 0;
            fragment.refreshPanels(fragment.getMainActivity());
        }
    }
}
