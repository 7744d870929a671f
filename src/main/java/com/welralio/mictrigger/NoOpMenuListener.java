package com.welralio.mictrigger;

import android.view.View;

// ViewCallback that ignores both the item click and the dismissal.
public final class NoOpMenuListener
        implements MenuPopup.MenuListener {

    /**
     * MenuItemClickListener calls onItemClick without a null check, so a no-op is passed instead
     * of null.
     */
    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onItemClick(View view, int i) {
    }

    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onDismiss() {
    }

}
