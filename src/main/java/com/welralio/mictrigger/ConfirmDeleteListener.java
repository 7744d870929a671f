/*
 * Deletes a command page after the user confirms. Pending label edits are saved first so they are
 * kept. The entry at position is then removed from commandIds, the ids and all commands are
 * written to preferences, and the activity's slot state and the page list are refreshed.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class ConfirmDeleteListener implements MenuPopup.MenuListener {
    public final SettingsFragment.PagesFragment.PageListener outer;
    public final int position;

    public ConfirmDeleteListener(SettingsFragment.PagesFragment.PageListener outer, int position) {
        this.outer = outer;
        this.position = position;
    }

    @Override
    public final void onItemClick(View v, int which) {
        SettingsFragment.PagesFragment f = this.outer.fragment;
        f.saveEditedLabels();
        AppSettings.CommandRegistry.commandIds.remove(position);
        AppSettings.CommandRegistry.saveCommandIds(f.prefs);
        AppSettings.CommandRegistry.saveAllCommands(f.prefs);
        BaseActivity activity = f.getMainActivity();
        if (activity != null) activity.refreshSlotState();
        f.rebuildPageList();
    }

    @Override
    public final void onDismiss() {
    }
}
