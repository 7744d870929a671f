/*
 * When a dialog is cancelled, resets the owner fragment's dialog state: it dismisses and forgets
 * the dialog, detaches the anchor view from its parent, sets editingPanel back to 0 and redraws
 * the panels through the main activity.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

public final class SceneCancelListener implements DialogInterface.OnCancelListener {
    public final MainFragment owner;
    public final ObsActionView anchor;
    public SceneCancelListener(MainFragment owner, ObsActionView anchor) {
        this.owner = owner;
        this.anchor = anchor;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.dismissDialog();
        owner.dialog = null;
        MainFragment.detachFromParent(anchor);
        owner.editingPanel = 0;
        owner.refreshPanels(owner.getMainActivity());
    }
}
