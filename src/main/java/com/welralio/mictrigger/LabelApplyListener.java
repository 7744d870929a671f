package com.welralio.mictrigger;

import android.view.View;

// Apply button of the rename-slot dialog: stores the entered label on the
// slot's ActionMessage, ends panel editing and refreshes the panels. The
// dialogPending flag keeps the dialog from being handled twice.
public final class LabelApplyListener implements View.OnClickListener {
    public final MainFragment host;
    public final int actionId;
    public final DVEditName editor;

    public LabelApplyListener(MainFragment host, int actionId, DVEditName editor) {
        this.host = host;
        this.actionId = actionId;
        this.editor = editor;
    }

    @Override
    public final void onClick(View view) {
        // dialogPending is shared with ActionDialogCancelListener; whichever runs first sets it,
        // so apply and cancel never both act.
        if (!host.dialogPending) {
            host.dialogPending = true;
            // The dialog closes before the label is saved.
            host.dismissDialog();
            BaseActivity mainActivity = host.getMainActivity();
            ActionMessage action = mainActivity.getPageItem(actionId);
            // If the slot is gone, no label is stored but editing still ends.
            if (action != null) {
                action.label = editor.getLabel();
                mainActivity.putPage(actionId, action);
            }
            host.editingPanel = 0;
            host.refreshPanels(mainActivity);
        }
    }
}
