package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

/**
 * Click handler that flips the force-send state of the action being edited, then redraws the icon
 * and label to match.
 */
public final class ForceSendToggleListener2 implements View.OnClickListener {
    public final ObsActionView actionView;
    public final TextView iconView;
    public final TextView labelView;

    public ForceSendToggleListener2(ObsActionView actionView, TextView iconView, TextView labelView) {
        this.actionView = actionView;
        this.iconView = iconView;
        this.labelView = labelView;
    }

    @Override
    public final void onClick(View clicked) {
        ObsActionView view = actionView;
        TextView icon = iconView;
        TextView label = labelView;
        int flags = view.currentAction.flags;
        boolean isPressed = view.currentAction.isPressed();
        // Bit 0 is set when the action was not pressed and cleared when it was, so each click
        // inverts it. 0xFFFFFFFE clears only that bit.
        view.currentAction.flags = !isPressed ? flags | 0x1 : flags & 0xFFFFFFFE;

        if (icon != null) {
            icon.setCompoundDrawablesWithIntrinsicBounds(
                    view.currentAction.isPressed()
                            ? R.drawable.ic_menu_hexagon_slice6
                            : R.drawable.ic_menu_hexagon_outline,
                    0, 0, 0);
        }

        // Read after the flip, so the icon and label show the new state.
        boolean pressed = view.currentAction.isPressed();
        if (label != null) {
            label.setCompoundDrawablesWithIntrinsicBounds(
                    !pressed ? R.drawable.ic_menu_hexagon_outline : R.drawable.ic_menu_hexagon_slice6,
                    0, 0, 0);
            label.setText(pressed
                    ? R.string.s_dialog_obsforce_forcesend
                    : R.string.s_dialog_obsforce_skipsend);
            // 0 is View.VISIBLE. The label is hidden until the first toggle.
            label.setVisibility(0);
        }
        view.refreshUi();
    }
}
