/*
 * When a String item in a list is tapped, stores it as value 4 of the AnmActionView's edited
 * MacroPayload if that changes the value, refreshes the views, and always dismisses the menu popup
 * afterward.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;

public final class SpecialActionItemClickListener implements AdapterView.OnItemClickListener
{
  public final AnmActionView view;

  public SpecialActionItemClickListener(AnmActionView view) {
    this.view = view;
  }

  @Override
  public final void onItemClick(
      AdapterView<?> parent, View v, int index, long id
  ) {
    Object item = parent.getItemAtPosition(index);
    if (item instanceof String) {
      String text = (String)item;
      boolean canEdit = false;
      // An empty choice counts as a change only when value 4 is non-empty, and a non-empty choice
      // only when it differs. With a null payload nothing is written, but the popup is still
      // dismissed.
      if (text.length() <= 0) {
        ActionMessage.MacroPayload payload = view.edited;
        if (payload != null
              && payload.valueAt(4)
                    .length() > 0) {
          canEdit = true;
        }
      } else {
        ActionMessage.MacroPayload payload = view.edited;
        if (payload != null
              && !payload.valueAt(4)
                        .equals(text)) {
          canEdit = true;
        }
      }
      if (canEdit) {
        view.edited.values[4] = text;
        view.refreshViews();
      }
      MenuPopup.dismiss();
    }
  }

}
