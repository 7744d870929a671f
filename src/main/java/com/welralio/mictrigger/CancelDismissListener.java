package com.welralio.mictrigger;

import android.content.DialogInterface;

/**
 * Closes the ANM action editor when its dialog is cancelled: clears the
 * dialog state, detaches the {@code AnmActionView} from its parent and
 * refreshes the panels.
 */
public final class CancelDismissListener implements DialogInterface.OnCancelListener {

    public final MainFragment owner;
    public final AnmActionView actionView;

    public CancelDismissListener(MainFragment owner, AnmActionView actionView) {
        this.owner = owner;
        this.actionView = actionView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This is the same teardown as the result path, so cancelling and confirming leave the
        // fragment in the same state. editingPanel is reset before refreshPanels so the refresh
        // reads 0.
        owner.dismissDialog();
        owner.dialog = null;
        MainFragment.detachFromParent(actionView);
        owner.editingPanel = 0;
        owner.refreshPanels(owner.getMainActivity());
    }
}
