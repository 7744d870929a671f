/*
 * Cancel handler for MainFragment's tutorial dialog, with two modes. Mode 0 stops the tutorial
 * animations, records tutorial step 128 and closes the dialog, like LayoutClickListener but
 * without entering edit mode. Other modes stop the single animation view, close the dialog and
 * refresh the content.
 */
package com.welralio.mictrigger;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class TutorialDialogCancelListener implements DialogInterface.OnCancelListener {
   public final int mode;
   public final MainFragment owner;
   public final LinearLayout layout;

   public TutorialDialogCancelListener(MainFragment owner, LinearLayout layout, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.layout = layout;
   }

   @Override
   public final void onCancel(DialogInterface dialog) {
      switch(this.mode) {
      case 0: {
         MainFragment owner = this.owner;
         LinearLayout layout = this.layout;
         MainFragment.toggleTutorialAnimations(layout, false);
         // setTutorialStep runs even when getMainActivity returns null.
         owner.setTutorialStep(128, owner.getMainActivity());
         owner.dismissTutorialDialog();
         break;
      }
      default: {
         MainFragment owner = this.owner;
         View layout = this.layout;
         // A null layout skips only the animation stop.
         if (layout != null) {
            MainFragment.toggleAnimation((ImageView)layout.findViewById(R.id.iv_anim), false);
         }
         owner.dismissTutorialDialog();
         owner.refreshContent();
      }
      }

   }
}
