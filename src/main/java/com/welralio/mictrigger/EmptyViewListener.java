/*
 * Menu callback whose dismiss and item-click handlers both do nothing.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class EmptyViewListener implements MenuPopup.MenuListener {
   @Override
   public final void onDismiss() {
   }

   @Override
   public final void onItemClick(View view, int position) {
   }
}
