package com.welralio.mictrigger;

import android.view.View;

/**
 * Callback that ignores both the item click and the dismiss.
 */
public final class NoOpPageListener implements MenuPopup.MenuListener {
    /**
     * Both callbacks are empty, so a click or a dismiss changes nothing.
     */
    @Override public void onItemClick(View view, int type) {}
    @Override public void onDismiss() {}
}
