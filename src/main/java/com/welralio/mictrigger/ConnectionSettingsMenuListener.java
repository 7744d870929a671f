package com.welralio.mictrigger;

import android.view.View;

// ViewCallback for a settings menu: item 3 opens the VTS settings, anything
// else opens the OBS settings.
public final class ConnectionSettingsMenuListener implements MenuPopup.MenuListener {
    public final MainFragment fragment;

    public ConnectionSettingsMenuListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onItemClick(View view, int menuId) {
        // Only menu id 3 is special; ids 1, 2 and any other value open OBS settings.
        if (menuId == 3) {
            fragment.showVtsSettings();
        } else {
            fragment.showObsSettings();
        }
    }

    /**
     * Dismissal changes nothing.
     */
    @Override
    public final void onDismiss() {
    }
}
