package com.welralio.mictrigger;

import android.view.View;

// ViewCallback that ignores both the item click and the dismissal.
public final class NoOpMenuSelectListener implements MenuPopup.MenuListener {

    /**
     * Passed where a callback must be non-null but menu choices do nothing.
     */
    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onItemClick(View view, int i) {
    }

    @Override // com.welralio.mictrigger.MenuPopup.MenuListener
    public final void onDismiss() {
    }
}
