/*
 * MenuPopup listener with empty onItemClick and onDismiss bodies, so selecting an item or closing
 * the popup triggers no further action.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class NoOpPanelCallback implements MenuPopup.MenuListener {
    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onItemClick(View view, int position) {
    }

    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onDismiss() {
    }
}
