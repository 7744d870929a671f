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
    public final void onItemClick(View view, int menuId) {
        // Only menu id 3 opens ANM settings; every other id opens OBS settings.
        if (menuId == 3) {
            fragment.showAnmSettings();
        } else {
            fragment.showObsSettings();
        }
    }

    /**
     * Dismissal changes nothing.
     */
    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onDismiss() {
    }
}
