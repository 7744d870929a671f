/*
 * Menu listener that ignores item clicks and calls the static MenuPopup.dismiss when the menu is
 * dismissed.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class NoOpPatternGridListenerWithDismiss implements MenuPopup.MenuListener {

    @Override
    public final void onItemClick(View itemView, int id) {
    }

    @Override
    public final void onDismiss() {
        MenuPopup.dismiss();
    }
}
