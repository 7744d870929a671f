/*
 * Flips a flag on the action view's edited macro payload on each click, then repaints a label icon
 * and an optional detail line from the new state and asks the action view to refresh.
 */
package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

public final class ForceSendToggleListener implements View.OnClickListener {
	
    public final TextView label;
    public final TextView detailView;
    
    public final AnmActionView actionView;

    public ForceSendToggleListener(AnmActionView actionView, TextView label, TextView detailView) {
        this.actionView = actionView;
        this.label = label;
        this.detailView = detailView;
    }

    @Override
    public final void onClick(View v) {
        ActionMessage.MacroPayload edited = actionView.edited;
        // When isEnabled is false bit 0 is set, otherwise it is cleared with the mask -2; flags 6
        // becomes 7, and flags 7 becomes 6.
        edited.flags = !edited.isEnabled() ? edited.flags | 1 : edited.flags & -2;

        if (label != null) {
            label.setCompoundDrawablesWithIntrinsicBounds(
                    actionView.edited.isEnabled() ? R.drawable.ic_menu_hexagon_slice6 : R.drawable.ic_menu_hexagon_outline,
                    0, 0, 0);
        }
        // Read after the write, so both views show the state just set.
        boolean enabled = actionView.edited.isEnabled();
        if (detailView != null) {
            int res = !enabled ? R.drawable.ic_menu_hexagon_outline : R.drawable.ic_menu_hexagon_slice6;
            detailView.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
            int textRes = enabled ? R.string.s_dialog_anmforce_forcesend : R.string.s_dialog_anmforce_skipsend;
            detailView.setText(textRes);
            detailView.setVisibility(View.VISIBLE);
        }
        actionView.refreshViews();
    }
}
