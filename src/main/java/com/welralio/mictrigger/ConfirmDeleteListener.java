package com.welralio.mictrigger;

import android.view.View;

public final class ConfirmDeleteListener implements ActionPanelHelper.ViewCallback {
    public final PagesFragment.RowListener outer;
    public final int position;

    public ConfirmDeleteListener(PagesFragment.RowListener outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    /**
     * Removes the command id by index, then saves both the id list and the commands, before the
     * slots and page list are rebuilt.
     */
    @Override
    public final void onItemClick(View v, int which) {
        PagesFragment f = this.outer.fragment;
        f.refreshContent();
        AppSettings.PageRegistry.commandIds.remove(position);
        AppSettings.PageRegistry.saveCommandIds(f.mainActivity);
        AppSettings.PageRegistry.saveAllCommands(f.mainActivity);
        BaseActivity activity = f.getMainActivity();
        if (activity != null) activity.refreshSlotState();
        f.rebuildPageList();
    }

    @Override
    public final void onDismiss() {
    }
}
