/*
 * Menu listener that ignores both item clicks and dismissal, doing nothing on either event.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class BlankPopupListener implements MenuPopup.MenuListener {
    @Override
    public final void onItemClick(View view, int position) {
    }

    @Override
    public final void onDismiss() {
    }
}
