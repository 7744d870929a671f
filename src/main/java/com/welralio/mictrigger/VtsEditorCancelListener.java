/*
 * On a dialog cancel, closes the fragment's dialog and drops its reference, then detaches the held
 * VtsActionView from its parent. It then sets editingPanel to 0 and refreshes the panels with the
 * fragment's activity, in that order.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;

public final class VtsEditorCancelListener implements DialogInterface.OnCancelListener {
    public final MainFragment fragment;
    public final VtsActionView actionView;
    public VtsEditorCancelListener(MainFragment fragment, VtsActionView actionView) {
        this.fragment = fragment;
        this.actionView = actionView;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        this.fragment.dismissDialog();
        this.fragment.dialog = null;
        // Runs the same teardown as VtsResultHandler.onResult, but stores no page and no preset.
        MainFragment.detachFromParent(this.actionView);
        this.fragment.editingPanel = 0;
        this.fragment.refreshPanels(this.fragment.getMainActivity());
    }
}
