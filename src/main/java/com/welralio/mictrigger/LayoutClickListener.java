/*
 * Click handler for MainFragment's tutorial layouts, with two behaviors picked by mode. Mode 0
 * stops the tutorial animations, records tutorial step 128, closes the dialog and switches the
 * fragment into edit mode. Any other mode stops the single animation view, closes the dialog and
 * refreshes the content.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class LayoutClickListener implements View.OnClickListener {
   public final int mode;
   public final MainFragment owner;
   public final LinearLayout layout;

   public LayoutClickListener(MainFragment owner, LinearLayout layout, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.layout = layout;
   }

   @Override
   public final void onClick(View view) {
      switch(this.mode) {
      case 0: {
         MainFragment owner = this.owner;
         LinearLayout layout = this.layout;
         MainFragment.toggleTutorialAnimations(layout, false);
         MainActivity activity = owner.getMainActivity();
         // setTutorialStep runs even with a null activity, but edit mode needs a non-null one.
         owner.setTutorialStep(128, activity);
         owner.dismissTutorialDialog();
         if (activity != null) {
            owner.setEditMode(activity, true);
         }
         break;
      }
      default: {
         MainFragment owner = this.owner;
         View layout = this.layout;
         // The layout may be null; then only the animation stop is skipped, and the dialog still
         // closes and the content still refreshes.
         if (layout != null) {
            MainFragment.toggleAnimation((ImageView)layout.findViewById(R.id.iv_anim), false);
         }
         owner.dismissTutorialDialog();
         owner.refreshContent();
      }
      }

   }
}
