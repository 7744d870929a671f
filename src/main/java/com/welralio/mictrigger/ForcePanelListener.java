/*
 * A menu listener that does nothing on an item click or on dismissal.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class ForcePanelListener implements MenuPopup.MenuListener {
    @Override
    public final void onItemClick(View v, int id) {
    }

    @Override
    public final void onDismiss() {
    }
}
