/*
 * Menu callback that, on any item click, clears the keys and modifiers of the action view's
 * current hotkey payload and redraws the view. Dismissing does nothing.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class ActionViewResetListener implements MenuPopup.MenuListener {
   public final ObsActionView view;

   public ActionViewResetListener(ObsActionView view) {
      this.view = view;
   }

   @Override
   public final void onDismiss() {
   }

   @Override
   public final void onItemClick(View clicked, int position) {
      ActionMessage.HotkeyPayload payload = this.view.currentAction;
      // With no current payload the click changes nothing and the view is not redrawn.
      if (payload != null) {
         payload.keys = null;
         payload.modifiers = null;
         this.view.refreshUi();
      }

   }
}
