package com.welralio.mictrigger;

import android.view.View;

// ViewCallback for a settings menu: item 3 opens the ANM settings, anything
// else opens the OBS settings.
public final class ActionMenuSelectListener implements MenuPopup.MenuListener {
    public final MainFragment fragment;

    public ActionMenuSelectListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onItemClick(View view, int i) {
        // Only menu id 3 opens ANM settings; every other id opens OBS settings.
        if (i == 3) {
            MainFragment available = fragment;
            available.showAnmSettings();
        } else {
            MainFragment available = fragment;
            available.showObsSettings();
        }
    }

    /**
     * Dismissal changes nothing.
     */
    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onDismiss() {
    }
}
