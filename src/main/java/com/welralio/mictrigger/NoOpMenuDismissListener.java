package com.welralio.mictrigger;

import android.view.View;

// ViewCallback that ignores both the item click and the dismissal.
public final class NoOpMenuDismissListener implements MenuPopup.MenuListener {

    /**
     * MenuItemClickListener calls onItemClick unchecked, so this no-op stands in for null.
     */
    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onItemClick(View view, int i) {
    }

    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onDismiss() {
    }
}
