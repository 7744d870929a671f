package com.welralio.mictrigger;

import android.view.View;
import android.widget.AdapterView;

/**
 * Picks a hotkey label from the popup list for the OBS action being edited.
 */
public final class ObsItemClickListener2 implements AdapterView.OnItemClickListener {
    public final ObsActionView actionView;

    public ObsItemClickListener2(ObsActionView actionView) {
        this.actionView = actionView;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ObsActionView owner = this.actionView;
        int zeroLiteral = ObsActionView.DEFAULT_VALUE;

        Object item = parent.getItemAtPosition(position);
        // A non-string item leaves the popup open. An empty string closes it with no change.
        if (item instanceof String) {
            String value = (String) item;
            if (value.length() > 0) {
                owner.currentAction.label = value;
                // Default keys force flags to 4. Other keys set 2 unless the action is already a
                // toggle, which keeps its flags.
                if (KeyHotkeyManager.defaultKeys.contains(value)) {
                    owner.currentAction.flags = 4;
                } else if (!owner.currentAction.isToggle()) {
                    owner.currentAction.flags = 2;
                }
                owner.refreshUi();
            }
            MenuPopup.dismiss();
        }
    }
}
