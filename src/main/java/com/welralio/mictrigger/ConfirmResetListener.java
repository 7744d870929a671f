/*
 * On confirmation, copies targets 6 and 7 to current and clears steps 4 and 5. currentStep then
 * moves to the first step not marked in doneSteps, and the views are redrawn.
 */
package com.welralio.mictrigger;

import android.view.View;

public final class ConfirmResetListener implements MenuPopup.MenuListener {
    public final ActionHost controller;

    public ConfirmResetListener(ActionHost controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemClick(View v, int which) {
        ActionHost c = this.controller;
        c.copyTargetToCurrent(6);
        c.copyTargetToCurrent(7);
        c.clearStep(4);
        c.clearStep(5);
        // nextClearBit(0) returns the lowest unset index, e.g. 3 when bits 0 to 2 are set.
        c.currentStep = c.doneSteps.nextClearBit(0);
        c.updateViews(c.getMainActivity());
    }

    @Override
    public final void onDismiss() {
    }
}
