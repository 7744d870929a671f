/*
 * Menu listener whose click and dismiss callbacks both do nothing, for menus that need no
 * response.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class NoOpPoseListListener implements MenuPopup.MenuListener {
    @Override
    public final void onItemClick(View itemView, int id) {
    }
    @Override
    public final void onDismiss() {
    }
}
