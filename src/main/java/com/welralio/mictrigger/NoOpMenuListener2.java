package com.welralio.mictrigger;

import android.view.View;

/**
 * Menu listener that ignores all events.
 */
public final class NoOpMenuListener2 implements MenuPopup.MenuListener {

    public NoOpMenuListener2() {
    }

    /**
     * Selecting any item does nothing, whatever its menuId.
     */
    @Override
    public void onItemClick(View v, int menuId) {
    }

    @Override
    public void onDismiss() {
    }
}
