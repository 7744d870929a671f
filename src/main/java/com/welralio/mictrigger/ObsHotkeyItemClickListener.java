/*
 * Handles picking a string from a hotkey list. A non-empty choice becomes the current action's
 * label and sets its flags. The popup is dismissed for any string item, even an empty one.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;

public final class ObsHotkeyItemClickListener implements AdapterView.OnItemClickListener {
    public final ObsActionView actionView;

    public ObsHotkeyItemClickListener(ObsActionView actionView) {
        this.actionView = actionView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof String) {
            String value = (String) item;
            if (value.length() > 0) {
                actionView.currentAction.label = value;
                // A name in the default key set forces flags to 4. Otherwise flags become 2,
                // unless the action is already a toggle, in which case they are kept.
                if (KeyHotkeyManager.defaultKeys.contains(value)) {
                    actionView.currentAction.flags = 4;
                } else if (!actionView.currentAction.isToggle()) {
                    actionView.currentAction.flags = 2;
                }
                actionView.refreshUi();
            }
            MenuPopup.dismiss();
        }
    }
}
