/*
 * Menu listener whose item-click and dismiss callbacks do nothing, for a MenuPopup that needs a
 * listener but no reaction.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class NoOpHotkeyListListener implements MenuPopup.MenuListener {
    @Override
    public final void onItemClick(View view, int position) {
    }

    @Override
    public final void onDismiss() {
    }
}
