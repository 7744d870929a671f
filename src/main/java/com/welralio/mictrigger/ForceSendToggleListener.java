package com.welralio.mictrigger;

import android.view.View;
import android.widget.TextView;

/**
 * Toggles bit 0 of the slot flags and redraws the label and detail indicators from the new state.
 */
public final class ForceSendToggleListener implements View.OnClickListener {
	
    public final TextView label;
    public final TextView detailView;
    
    public final AnmActionView actionView;

    public ForceSendToggleListener(AnmActionView argActionView, TextView argLabel, TextView argDetail) {
        this.actionView = argActionView;
        this.label = argLabel;
        this.detailView = argDetail;
    }

    @Override
    public final void onClick(View v) {
        AnmActionView av = actionView;
        TextView lbl = label;
        TextView det = detailView;

        ActionMessage.MacroPayload asl = av.edited;
        // -2 has every bit set but bit 0, so the AND clears only that bit, while the OR sets it.
        asl.flags = !asl.isEnabled() ? asl.flags | 1 : asl.flags & -2;

        // Either view may be null; each is updated only when present, and only after the flag
        // change so it shows the new state.
        if (lbl != null) {
            lbl.setCompoundDrawablesWithIntrinsicBounds(
                    av.edited.isEnabled() ? R.drawable.ic_menu_hexagon_slice6 : R.drawable.ic_menu_hexagon_outline,
                    0, 0, 0);
        }
        boolean enabled = av.edited.isEnabled();
        if (det != null) {
            int res = !enabled ? R.drawable.ic_menu_hexagon_outline : R.drawable.ic_menu_hexagon_slice6;
            det.setCompoundDrawablesWithIntrinsicBounds(res, 0, 0, 0);
            int textRes = enabled ? R.string.s_dialog_anmforce_forcesend : R.string.s_dialog_anmforce_skipsend;
            det.setText(textRes);
            det.setVisibility(View.VISIBLE);
        }
        av.refreshViews();
    }
}
