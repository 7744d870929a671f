/*
 * Click handler that flips the pressed bit of the action being edited and then redraws two text
 * views to match. The icon view shows a filled or outline hexagon. The label view shows the same
 * icon plus a force-send or skip-send caption. The action view then refreshes the rest of its UI.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

public final class ObsForceSendToggleListener implements View.OnClickListener {
    public final ObsActionView actionView;
    public final TextView iconView;
    public final TextView labelView;

    public ObsForceSendToggleListener(ObsActionView actionView, TextView iconView, TextView labelView) {
        this.actionView = actionView;
        this.iconView = iconView;
        this.labelView = labelView;
    }

    @Override
    public final void onClick(View clicked) {
        int flags = actionView.currentAction.flags;
        boolean isPressed = actionView.currentAction.isPressed();
        // Sets bit 0x1 when the action is not pressed and clears it otherwise, leaving the other
        // bits alone; for example, flags 6 becomes 7, and 7 becomes 6.
        actionView.currentAction.flags = !isPressed ? flags | 0x1 : flags & 0xFFFFFFFE;

        if (iconView != null) {
            iconView.setCompoundDrawablesWithIntrinsicBounds(
                    actionView.currentAction.isPressed()
                            ? R.drawable.ic_menu_hexagon_slice6
                            : R.drawable.ic_menu_hexagon_outline,
                    0, 0, 0);
        }

        boolean pressed = actionView.currentAction.isPressed();
        if (labelView != null) {
            labelView.setCompoundDrawablesWithIntrinsicBounds(
                    !pressed ? R.drawable.ic_menu_hexagon_outline : R.drawable.ic_menu_hexagon_slice6,
                    0, 0, 0);
            labelView.setText(pressed
                    ? R.string.s_dialog_obsforce_forcesend
                    : R.string.s_dialog_obsforce_skipsend);
            // The label is hidden until the first toggle.
            labelView.setVisibility(View.VISIBLE);
        }
        actionView.refreshUi();
    }
}
