/*
 * Empty MenuListener for popups whose item clicks and dismissal need no response.
 */
package com.welralio.mictrigger;

import android.view.View;

/**
 * Menu listener that ignores all events.
 */
public final class NoOpPageTypeMenuListener implements MenuPopup.MenuListener {

    public NoOpPageTypeMenuListener() {
    }

    @Override
    public void onItemClick(View v, int menuId) {
    }

    @Override
    public void onDismiss() {
    }
}
