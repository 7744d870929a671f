package com.welralio.mictrigger;

import android.view.View;

/**
 * Menu listener that ignores all events.
 */
public final class NoOpMenuListener3 implements MenuPopup.MenuListener {

    public NoOpMenuListener3() {
    }

    @Override
    public void onItemClick(View v, int position) {
    }

    @Override
    public void onDismiss() {
    }
}
