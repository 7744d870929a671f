/*
 * Supplies MenuPopup with a listener whose two callbacks are empty, so no event leads to further
 * work.
 */
package com.welralio.mictrigger;

import android.view.View;

/**
 * Menu listener that ignores all events.
 */
public final class NoOpSpecialActionMenuListener implements MenuPopup.MenuListener {

    public NoOpSpecialActionMenuListener() {
    }

    /**
     * Position is ignored, so every item click behaves the same.
     */
    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    public void onDismiss() {
    }
}
