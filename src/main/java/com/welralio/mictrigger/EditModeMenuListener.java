/*
 * Menu callback that, on any item click, turns on edit mode in every MainFragment the activity's
 * fragment manager holds at that moment, passing the activity along; dismissing does nothing.
 */
package com.welralio.mictrigger;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.Iterator;

public final class EditModeMenuListener implements MenuPopup.MenuListener {
   public final MainActivityBase activity;

   public EditModeMenuListener(MainActivityBase activity) {
      this.activity = activity;
   }

   @Override
   public final void onDismiss() {
   }

   @Override
   public final void onItemClick(View view, int position) {
      Iterator iterator = this.activity.getSupportFragmentManager().getFragments().iterator();

      while(iterator.hasNext()) {
         Fragment fragment = (Fragment)iterator.next();
         // Null entries and fragments of other types in the list are skipped.
         if (fragment != null && fragment instanceof MainFragment) {
            ((MainFragment)fragment).setEditMode(this.activity, true);
         }
      }

   }
}
