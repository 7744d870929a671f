/*
 * One click listener with two roles picked by kind: kind 0 stops the animation on an ImageView and
 * dismisses a MainFragment's dialog, and any other kind flips the integer "obsactionflag" in an
 * ObsActionView's preferences and updates a TextView to match. delegate and target are cast by
 * kind, so a pairing that does not match throws ClassCastException.
 */
package com.welralio.mictrigger;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class ClickDelegate implements View.OnClickListener
{
  public final View.OnClickListener delegate;
  public final View target;
  public final int kind;

  public ClickDelegate(View.OnClickListener delegate, View target, int kind) {
    this.delegate = delegate;
    this.target = target;
    this.kind = kind;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0: {
        MainFragment fragment = ((MainFragment)delegate);
        ImageView indicator = ((ImageView)target);
        MainFragment.toggleAnimation(indicator, false);
        fragment.dismissDialog();
        break;
      }
      default: {
        ObsActionView panel = ((ObsActionView)delegate);
        TextView tv = ((TextView)target);
        // A null preference store counts as 0, so the view still shows the flipped value 1, but
        // nothing is saved and the next click shows 1 again.
        int flag = 0;
        SharedPreferences prefs = panel.preferences;
        if (prefs != null
              && prefs.getInt("obsactionflag", 0) != 0) {
          flag = 1;
        }
        // Toggle the stored flag.
        flag ^= 1;
        ObsActionView.updateTargetView(tv, flag != 0);
        SharedPreferences prefsToSave = panel.preferences;
        if (prefsToSave != null) {
          // apply() writes the new value asynchronously.
          prefsToSave.edit()
              .putInt("obsactionflag", flag)
              .apply();
        }
      }
    }
  }

}
