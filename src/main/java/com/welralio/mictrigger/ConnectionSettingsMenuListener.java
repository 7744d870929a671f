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
    public final void onItemClick(View view, int i) {
        // Only menu id 3 is special; ids 1, 2 and any other value open OBS settings.
        if (i == 3) {
            MainFragment available = fragment;
            available.showVtsSettings();
        } else {
            MainFragment available = fragment;
            available.showObsSettings();
        }
    }

    /**
     * Dismissal changes nothing.
     */
    @Override
    public final void onDismiss() {
    }
}
