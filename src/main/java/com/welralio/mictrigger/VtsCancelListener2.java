package com.welralio.mictrigger;

import android.content.DialogInterface;

public final class VtsCancelListener2 implements DialogInterface.OnCancelListener {
    public final MainFragment controller;
    public final VtsActionView actionView;
    public VtsCancelListener2(MainFragment c, VtsActionView actionView) {
        this.controller = c;
        this.actionView = actionView;
    }
    @Override
    public final void onCancel(DialogInterface dialog) {
        (this.controller).dismissDialog();
        (this.controller).dialog = null;
        // Runs the same teardown as VtsResultHandler.onResult, but stores no page and no preset.
        MainFragment.detachFromParent(this.actionView);
        (this.controller).editingPanel = 0;
        (this.controller).refreshPanels((this.controller).getMainActivity());
    }
}
